package com.cysanix.dingweibao.control.location;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.ado.LocalCfgDBManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.TimeFactory;

/**
 * The positions of the family devices. mHistoryInfoList holds the current device's fixes for
 * this account, newest first. The handler "LocationManager" takes 208 (the history from this
 * phone's table), 210 {"phone"} (the device's new fixes brought from the server first) and 211
 * (the next, older page appended); each ends with 207 to "FeatureActivity".
 *
 * A phone is asked for its position with the chat body ACTION_DW. It answers
 * ACTION_DWACK#coorType#latitude,longitude#radius#phoneTime#address (phoneTime as
 * "yyyy-MM-dd HH:mm:ss"), or ACTION_DWACK alone when it refuses. A tracker is asked by its
 * model's SMS command (DwCmd). This phone answers a family phone's ACTION_DW the same way.
 */
public class LocationManager {
	private MainApp mContext = null;
	public List<LocationInfo> mHistoryInfoList = new ArrayList<LocationInfo>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String phone = msg.getData().getString("phone", mContext.mDeviceManager.getDevicePhone());
			switch (msg.what) {
			case MessageCode.MSG_LOCATION_LOCAL_GETLIST:
				refreshHistoryInfoList(phone);
				break;
			case MessageCode.MSG_LOCATION_GETLATESTLIST:
				syncHistoryInfoList(phone);
				break;
			case MessageCode.MSG_LOCATION_GETNEXTLIST:
				if (phone != null) {
					getLocalCfg().getLocationInfoFromLocalCfgByNext(phone, getAccountPhone(),
							mHistoryInfoList);
				}
				mContext.mHandlerManager.sendMessage("FeatureActivity",
						MessageCode.MSG_LOCATION_HISTORY_REFRESH, null);
				break;
			}
		}
	};

	/**
	 * The timed locate that the Settings tab sets for a device: it is asked once its next time
	 * has come, and the next time moves on by its period
	 */
	private Runnable mTimingRunnable = new Runnable() {
		@Override
		public void run() {
			for (DeviceInfo deviceInfo : mContext.mDeviceManager.mDeviceList) {
				if (deviceInfo.isTimingLocate() && deviceInfo.getPeriod() > 0
						&& !TimeFactory.getCurrentTime().before(deviceInfo.getNextTime())) {
					sendDWRequest(deviceInfo);
					deviceInfo.refeshNextTime();
				}
			}
			// the timed locates are looked at every minute
			mHandler.postDelayed(this, 60000);
		}
	};

	public LocationManager(MainApp context) {
		mContext = context;
		mContext.mHandlerManager.put("LocationManager", mHandler);
		mHandler.postDelayed(mTimingRunnable, 60000);
		mContext.mXmppConnectManager.addMessageListener(new XmppConnectManager.XmppMessageListener() {
			@Override
			public void onMessage(String phone, String body) {
				if (body.equals(MessageCode.ACTION_DWACK)
						|| body.startsWith(MessageCode.ACTION_DWACK + MessageCode.ATTRIBUTE_POUND)) {
					onDWAck(phone, body);
				} else if (body.equals(MessageCode.ACTION_DW)) {
					answerDW(phone);
				}
			}
		});
	}

	/**
	 * Asks every family device for its position; each answer is stored and announced with 206
	 */
	public void sendAllDWMessageForMap() {
		for (DeviceInfo deviceInfo : mContext.mDeviceManager.mDeviceList) {
			sendDWRequest(deviceInfo);
		}
	}

	/**
	 * Locates one device now for "FeatureActivity": 11 {"EstimatedSeconds"} while it waits, 206
	 * with the answer, or 3 {"attention","info","visibility"} when the device cannot answer or
	 * refuses
	 */
	public void sendDWMessage(String phone) {
		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo(phone);
		if (deviceInfo == null) {
			return;
		}
		if (deviceInfo.isPhoneModel() && deviceInfo.getStatus() != DeviceInfo.STATUS_ONLINE) {
			sendInfo(R.string.msg_locate_offline, R.string.msg_locate_offline_info);
			return;
		}
		// The wait is told before the request goes, so that a quick answer cannot come before it
		Bundle bundle = new Bundle();
		// A tracker answers by SMS, which takes longer than a phone online
		bundle.putInt("EstimatedSeconds", deviceInfo.isPhoneModel() ? 30 : 60);
		mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_WAITING_START, bundle);
		if (!sendDWRequest(deviceInfo)) {
			sendInfo(R.string.msg_locate_offline, R.string.msg_locate_offline_info);
		}
	}

	/**
	 * Sends the request; false when it cannot be sent
	 */
	private boolean sendDWRequest(DeviceInfo deviceInfo) {
		if (deviceInfo.isPhoneModel()) {
			return mContext.mXmppConnectManager.sendChatMessage(deviceInfo.getPhone(), MessageCode.ACTION_DW);
		}
		if (deviceInfo.getDwCmd() == null || deviceInfo.getDwCmd().length() == 0) {
			return false;
		}
		SmsManager.getDefault().sendTextMessage(deviceInfo.getPhone(), null, deviceInfo.getDwCmd(), null, null);
		return true;
	}

	/**
	 * A phone's answer to ACTION_DW. The fix goes to the server, and the sync brings it to this
	 * phone's table with the server's index, so later syncs start after it.
	 */
	private void onDWAck(final String phone, String body) {
		final String[] fields = body.split(MessageCode.ATTRIBUTE_POUND, 6);
		if (fields.length < 6) {
			sendInfo(R.string.msg_locate_refuse, R.string.msg_locate_refuse_info);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] position = fields[2].split(MessageCode.ATTRIBUTE_COMMA);
					LocationInfo locationInfo = new LocationInfo(0, phone, getAccountPhone(),
							fields[5], fields[1], Double.parseDouble(position[0]),
							Double.parseDouble(position[1]), 0, TimeFactory.getCurrentTime(),
							Timestamp.valueOf(fields[4]), true, 0, Integer.parseInt(fields[3]), 0);
					if (mContext.mDataBaseManager.getServerCfgDBManager().addItem2Server(locationInfo)) {
						syncFromServer(phone);
					}
				} catch (RuntimeException e) {
					new DebugFactory().error("LOCATION", "A locate answer that cannot be read", e);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (phone.equals(mContext.mDeviceManager.getDevicePhone())) {
							refreshHistoryInfoList(phone);
						}
						mContext.mHandlerManager.sendMessage("MapActivity",
								MessageCode.MSG_LOCATION_LOCATOR_REFRESH, null);
						mContext.mHandlerManager.sendMessage("FeatureActivity",
								MessageCode.MSG_LOCATION_LOCATOR_REFRESH, null);
					}
				});
			}
		}).start();
	}

	/**
	 * A family phone's ACTION_DW, answered as the user chose for that phone in
	 * LocalSettingsActivity: refused, this phone's last fix, or only its region (the fix to two
	 * decimals, within 1000 metres, without the address). A phone that is not on the
	 * device list gets no answer; with no fix yet the answer is a refusal.
	 */
	private void answerDW(String phone) {
		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo(phone);
		if (deviceInfo == null) {
			return;
		}
		Location location = mContext.mLocationService.getCurrentLocation();
		int privacy = deviceInfo.getLocationPrivacy();
		String body = MessageCode.ACTION_DWACK;
		if (location != null && privacy != DeviceInfo.PRIVACY_LOCATION_DENY) {
			boolean isRegion = privacy == DeviceInfo.PRIVACY_LOCATION_REGION;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			String[] fields = {"gcj02", latitude + MessageCode.ATTRIBUTE_COMMA + longitude,
					String.valueOf((int) location.getAccuracy()),
					TimeFactory.TimestampToString(new Timestamp(location.getTime()), "yyyy-MM-dd HH:mm:ss"),
					mContext.mLocationService.getCurrentAddress()};
			if (isRegion) {
				fields[1] = Math.round(latitude * 100) / 100.0 + MessageCode.ATTRIBUTE_COMMA
						+ Math.round(longitude * 100) / 100.0;
				fields[2] = "1000";
				fields[4] = "";
			}
			for (String field : fields) {
				body += MessageCode.ATTRIBUTE_POUND + field;
			}
		}
		mContext.mXmppConnectManager.sendChatMessage(phone, body);
	}

	private void sendInfo(int attention, int info) {
		Bundle bundle = new Bundle();
		bundle.putString("attention", mContext.getString(attention));
		bundle.putString("info", mContext.getString(info));
		bundle.putInt("visibility", View.VISIBLE);
		mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_INFO, bundle);
	}

	/**
	 * The newest page of the device's fixes from this phone's table, then 207
	 */
	private void refreshHistoryInfoList(String phone) {
		mHistoryInfoList.clear();
		if (phone != null) {
			mHistoryInfoList.addAll(getLocalCfg().getListFromLocationTBL(phone, getAccountPhone()));
		}
		mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_LOCATION_HISTORY_REFRESH, null);
	}

	/**
	 * Brings the device's new fixes from the server into this phone's table. One sync runs at a
	 * time: two at once would both store the rows newer than the same local index.
	 */
	public synchronized void syncFromServer(String phone) {
		mContext.mDataBaseManager.syncLocationInfoFromServerCfgToLocalCfg(phone, getAccountPhone());
	}

	private void syncHistoryInfoList(final String phone) {
		mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_REFRESH_START, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (phone != null) {
					syncFromServer(phone);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshHistoryInfoList(phone);
						mContext.mHandlerManager.sendMessage("FeatureActivity",
								MessageCode.MSG_REFRESH_FINISH, null);
					}
				});
			}
		}).start();
	}

	private LocalCfgDBManager getLocalCfg() {
		return mContext.mDataBaseManager.getLocalCfgDBManager();
	}

	private String getAccountPhone() {
		return mContext.mAccountManager.getAccountInfo().getPhone();
	}
}
