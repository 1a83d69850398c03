package com.cysanix.dingweibao.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's own identifiers. Each is null when the phone has none or refuses to give it.
 */
public class DeviceFactory {
	//获取IMEI
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			new DebugFactory().error(DebugFactory.MODULE_NAME_OS, "IMEI refused.", e);
			return null;
		}
	}

	//获取SIM卡序列号
	public static String getSimSerialNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSimSerialNumber();
		} catch (Exception e) {
			new DebugFactory().error(DebugFactory.MODULE_NAME_OS, "SIM serial number refused.", e);
			return null;
		}
	}
}
