package com.cysanix.dingweibao.control.device;

import android.os.Looper;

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
	 * Stores the device record of the phone; the list takes it when the store succeeds. A screen
	 * that calls from its own thread, where Android allows no network, has the store run in the
	 * device queue and learns only that it was handed on.
	 */
	public boolean modify(final String phone, final DeviceInfo deviceInfo) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mDeviceManager.execute(new Runnable() {
				@Override
				public void run() {
					store(phone, deviceInfo);
				}
			});
			return true;
		}
		return store(phone, deviceInfo);
	}

	private boolean store(String phone, DeviceInfo deviceInfo) {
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
