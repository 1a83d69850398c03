package com.cysanix.dingweibao.control.device;

import android.graphics.drawable.Drawable;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;

/**
 * The family devices of the account and the one the user has opened (the current device). The
 * list starts with the devices kept on this phone.
 */
public class DeviceManager {
	private MainApp mContext = null;
	public DeviceList mDeviceList = new DeviceList();
	private DeviceDBManager mDeviceDBManager = null;
	private int mDeviceIndex = -1;

	public DeviceManager(MainApp context) {
		mContext = context;
		mDeviceDBManager = new DeviceDBManager(context, this);
		mContext.mDataBaseManager.getLocalCfgDBManager().getListFromDeviceTBL(mDeviceList);
	}

	/**
	 * The account's own phone is special: a request from it is accepted in every subscription mode
	 */
	public boolean isSpecialPhone(String phone) {
		return phone != null && phone.equals(mContext.mAccountManager.getAccountInfo().getPhone());
	}

	public DeviceDBManager getDeviceDB() {
		return mDeviceDBManager;
	}

	/**
	 * Makes the device at the index of the list the current one; -1 leaves none
	 */
	public void setDeviceIndex(int index) {
		mDeviceIndex = index;
	}

	/**
	 * The index of the current device in the list, or -1 when there is none
	 */
	public int getDeviceIndex() {
		if (mDeviceIndex >= mDeviceList.getListSize())
			return -1;
		return mDeviceIndex;
	}

	/**
	 * The current device, or null when there is none
	 */
	public DeviceInfo getDeviceInfo() {
		int index = getDeviceIndex();
		if (index < 0)
			return null;
		return mDeviceList.get(index);
	}

	/**
	 * The device of the list with the phone, or null when the list has none
	 */
	public DeviceInfo getDeviceInfo(String phone) {
		for (DeviceInfo deviceInfo : mDeviceList) {
			if (deviceInfo.getPhone().equals(phone))
				return deviceInfo;
		}
		return null;
	}

	public String getDevicePhone() {
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo == null)
			return null;
		return deviceInfo.getPhone();
	}

	/**
	 * The status of the current device, one of DeviceInfo's STATUS_ values
	 */
	public int getDeviceStatus() {
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo == null)
			return DeviceInfo.STATUS_UNKNOWN;
		return deviceInfo.getStatus();
	}

	/**
	 * The head picture of the device at the index: one for a device that is online, one for the
	 * others
	 */
	public Drawable getHeadDrawable(int index) {
		boolean isOnline = index >= 0 && index < mDeviceList.getListSize()
				&& mDeviceList.get(index).getStatus() == DeviceInfo.STATUS_ONLINE;
		return mContext.getResources().getDrawable(
				isOnline ? R.drawable.icon_head_online : R.drawable.icon_head_offline);
	}
}
