package com.cysanix.dingweibao.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

public class NetworkFactory {
	//判断网络是否连接
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The status that presence carries to the family: "dwb#net#subnet#wifi#battery". net is the
	 * connection type (1 WiFi, 0 mobile, -1 none), subnet the telephony network type (13 is LTE),
	 * wifi the network's name and battery the percent left; an unknown name or battery is "null".
	 * For example "dwb#1#0#home#85" or "dwb#0#13#null#40".
	 */
	public static String getActiveNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int net = -1;
		int subnet = -1;
		String wifiName = null;
		if (info != null && info.isConnected()) {
			net = info.getType();
			subnet = info.getSubtype();
			if (net == ConnectivityManager.TYPE_WIFI) {
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wm.getConnectionInfo();
				// The name comes in quotes, e.g. "\"home\"".
				if (wifiInfo != null && wifiInfo.getSSID() != null)
					wifiName = wifiInfo.getSSID().replace("\"", "");
			}
		}

		String battery = null;
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level >= 0 && scale > 0)
				battery = String.valueOf(level * 100 / scale);
		}
		return "dwb#" + net + "#" + subnet + "#" + wifiName + "#" + battery;
	}
}
