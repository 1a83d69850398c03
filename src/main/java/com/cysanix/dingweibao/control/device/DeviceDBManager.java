package com.cysanix.dingweibao.control.device;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;

/**
 * Keeps changes of a family device on the server and on this phone, and in the device list.
 */
public class DeviceDBManager {
	private MainApp mContext = null;
	private DeviceManager mDeviceManager = null;

	public DeviceDBManager(MainApp context, DeviceManager deviceManager) {
		mContext = context;
		mDeviceManager = deviceManager;
	}

	/**
	 * Stores the device record of the phone; the list takes it when the store succeeds
	 */
	public boolean modify(String phone, DeviceInfo deviceInfo) {
		DeviceInfo oldInfo = mDeviceManager.getDeviceInfo(phone);
		if (oldInfo == null)
			return false;
		if (!mContext.mDataBaseManager.modifyItem(oldInfo.getLocalIndex(), deviceInfo, true))
			return false;
		DeviceList deviceList = mDeviceManager.mDeviceList;
		deviceList.set(deviceList.indexOf(oldInfo), deviceInfo);
		return true;
	}
}
