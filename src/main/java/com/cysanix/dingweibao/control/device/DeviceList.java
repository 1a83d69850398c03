package com.cysanix.dingweibao.control.device;

import com.cysanix.dingweibao.model.DeviceInfo;

import java.util.ArrayList;

/**
 * The family devices of the account, in the order the list shows them.
 */
public class DeviceList extends ArrayList<DeviceInfo> {
	private static final long serialVersionUID = 1L;

	public int getListSize() {
		return size();
	}

	public boolean isDeviceInList(String phone) {
		for (DeviceInfo deviceInfo : this) {
			if (deviceInfo.getPhone().equals(phone)) {
				return true;
			}
		}
		return false;
	}
}
