package com.cysanix.dingweibao.control.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.model.LatLng;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.MessageCode;

@RunWith(RobolectricTestRunner.class)
public class MapServiceTest {
	private final List<String> mReceived = new ArrayList<String>();
	private MapService mMapService;

	@Before
	public void registerTheLocationScreen() {
		mMapService = ((MainApp) RuntimeEnvironment.getApplication()).mMapService;
		mMapService.getHandlerManager().put("MapLocationActivity", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mReceived.add(String.valueOf(msg.what));
			}
		});
	}

	@Test
	public void drivingRouteFromMeToTheDeviceAnnounces203() {
		LatLng me = new LatLng(39.915, 116.404);
		LatLng device = new LatLng(39.925, 116.404);
		mMapService.requestDrivingRoute(me, device);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + MessageCode.MSG_DRIVINGROUTE + "]", mReceived.toString());

		// Without my own fix there is no route and nothing to draw
		mMapService.requestDrivingRoute(null, device);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + MessageCode.MSG_DRIVINGROUTE + "]", mReceived.toString());
	}
}
