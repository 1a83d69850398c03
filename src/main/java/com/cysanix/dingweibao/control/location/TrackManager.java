package com.cysanix.dingweibao.control.location;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.utility.MessageCode;

/**
 * The track of one device on one day: mTrackInfoList holds that day's fixes for this account,
 * oldest first, as the track map draws and plays them.
 */
public class TrackManager {
	private MainApp mContext = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	public List<LocationInfo> mTrackInfoList = new ArrayList<LocationInfo>();

	public TrackManager(MainApp context) {
		mContext = context;
	}

	/**
	 * Brings the device's new fixes from the server, loads the day's track and sends 220 to
	 * "FeatureActivity"
	 */
	public void getTrackList(final String phone, final Date day) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String account = mContext.mAccountManager.getAccountInfo().getPhone();
				mContext.mLocationManager.syncFromServer(phone);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(day);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				Timestamp start = new Timestamp(calendar.getTimeInMillis());
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				// The table keeps times with their fraction ("... 00:00:00.0"), which sorts after the
				// bound's text: the next day's midnight stays out and the day's last second is in
				final List<LocationInfo> trackList = mContext.mDataBaseManager.getLocalCfgDBManager()
						.getLocationInfoFromLocalCfgByTrack(phone, account, start,
								new Timestamp(calendar.getTimeInMillis()));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTrackInfoList.clear();
						if (trackList != null) {
							mTrackInfoList.addAll(trackList);
						}
						mContext.mHandlerManager.sendMessage("FeatureActivity",
								MessageCode.MSG_LOCATION_TRACK_REFRESH, null);
					}
				});
			}
		}).start();
	}
}
