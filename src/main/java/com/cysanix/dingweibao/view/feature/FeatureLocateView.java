package com.cysanix.dingweibao.view.feature;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.TimeFactory;
import com.cysanix.dingweibao.view.MapLocationActivity;

import java.util.List;

/**
 * The Locate tab: the current device's latest position, its address and time, from the location
 * manager's history. "Locate now" asks the device through the location manager, which tells
 * FeatureActivity how it goes; the position opens on the map and can be shared.
 */
public class FeatureLocateView {
	private MainApp mContext = null;
	private TextView mAddressTextView = null;
	private TextView mTimeTextView = null;
	private Button mMapButton = null;
	private Button mShareButton = null;

	public FeatureLocateView(MainApp context, View view) {
		mContext = context;
		mAddressTextView = (TextView) view.findViewById(R.id.id_address);
		mTimeTextView = (TextView) view.findViewById(R.id.id_time);
		mMapButton = (Button) view.findViewById(R.id.id_map);
		mShareButton = (Button) view.findViewById(R.id.id_share);
		view.findViewById(R.id.id_locate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.mLocationManager.sendDWMessage(mContext.mDeviceManager.getDevicePhone());
			}
		});
		mMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				mContext.startActivity(MapLocationActivity.class, bundle);
			}
		});
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("address", getDetail());
				mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_SHARE, bundle);
			}
		});
		refreshView();
	}

	public void refreshView() {
		LocationInfo locationInfo = getLastLocation();
		mMapButton.setEnabled(locationInfo != null);
		mShareButton.setEnabled(locationInfo != null);
		if (locationInfo == null) {
			mAddressTextView.setText(R.string.locate_none);
			mTimeTextView.setText("");
			return;
		}
		mAddressTextView.setText(getAddress(mContext, locationInfo));
		mTimeTextView.setText(TimeFactory.TimestampToString(locationInfo.getPhoneTime(), "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Tells the newest position once a locate request has been answered; one without an address
	 * (the device shows only its region, or none was found) is told by its coordinates
	 */
	public void showLastLocationDetail() {
		if (getLastLocation() != null)
			Toast.makeText(mContext, getDetail(), Toast.LENGTH_LONG).show();
	}

	private LocationInfo getLastLocation() {
		List<LocationInfo> historyInfoList = mContext.mLocationManager.mHistoryInfoList;
		return historyInfoList.size() == 0 ? null : historyInfoList.get(0);
	}

	/**
	 * The position's address, or its coordinates when it has none
	 */
	static String getAddress(MainApp context, LocationInfo locationInfo) {
		String address = locationInfo.getAddress();
		if (address != null && address.length() > 0)
			return address;
		return context.getString(R.string.locate_position, locationInfo.getLatitude(),
				locationInfo.getLongitude(), locationInfo.getRadius());
	}

	/**
	 * The device's name, the newest position and its time
	 */
	private String getDetail() {
		LocationInfo locationInfo = getLastLocation();
		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo();
		return mContext.getString(R.string.locate_detail, deviceInfo == null ? "" : deviceInfo.getName(),
				getAddress(mContext, locationInfo), mTimeTextView.getText());
	}
}
