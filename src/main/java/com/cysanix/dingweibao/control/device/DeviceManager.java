package com.cysanix.dingweibao.control.device;

import com.cysanix.dingweibao.control.main.MainApp;

/**
 * The family devices of the account. The list starts with the devices kept on this phone.
 */
public class DeviceManager {
	private MainApp mContext = null;
	public DeviceList mDeviceList = new DeviceList();

	public DeviceManager(MainApp context) {
		mContext = context;
		mContext.mDataBaseManager.getLocalCfgDBManager().getListFromDeviceTBL(mDeviceList);
	}

	/**
	 * The account's own phone is special: a request from it is accepted in every subscription mode
	 */
	public boolean isSpecialPhone(String phone) {
		return phone != null && phone.equals(mContext.mAccountManager.getAccountInfo().getPhone());
	}
}
