package com.cysanix.dingweibao.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The presence status "dwb#net#subnet#wifi#battery", read back field by field as the roster
 * reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkFactoryTest {
	private Application mApp = RuntimeEnvironment.getApplication();

	private void setNetwork(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void statusOnWifiCarriesTheNetworkNameAndBatteryPercent() {
		setNetwork(ConnectivityManager.TYPE_WIFI, 0);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID("home");
		shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 17);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 20);
		mApp.sendStickyBroadcast(battery);

		assertTrue(NetworkFactory.isNetworkConnected(mApp));
		String[] fields = NetworkFactory.getActiveNetworkStatus(mApp).split("#");
		assertEquals("dwb", fields[0]);
		assertEquals(ConnectivityManager.TYPE_WIFI, Integer.valueOf(fields[1]).intValue());
		assertEquals("home", fields[3]);
		assertEquals("85", fields[4]);
	}

	@Test
	public void statusOnMobileOrOfflineKeepsNumbersWhereTheRosterParsesThem() {
		setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("dwb#0#13#null#null", NetworkFactory.getActiveNetworkStatus(mApp));

		setNetwork(-1, 0);
		assertFalse(NetworkFactory.isNetworkConnected(mApp));
		assertEquals("dwb#-1#-1#null#null", NetworkFactory.getActiveNetworkStatus(mApp));
	}
}
