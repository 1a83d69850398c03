package com.cysanix.dingweibao.control.location;

import static com.cysanix.dingweibao.view.MapScreensTest.ACCOUNT;
import static com.cysanix.dingweibao.view.MapScreensTest.PHONE;
import static com.cysanix.dingweibao.view.MapScreensTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.os.Message;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.ado.ServerCfgDBManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.model.LocationInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.peers.FamilyPhone;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.view.MapScreensTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
	private ConfigServer mServer;
	private MainApp mApp;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mApp = MapScreensTest.withDevice();
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	@Test
	public void locateNowWaitsThenShowsTheAnswerOrTellsWhyNot() throws Exception {
		FamilyPhone mother = MapScreensTest.loginWithFamilyPhone(mApp);
		List<Message> feature = TestServer.listen(mApp, "FeatureActivity");
		mApp.mLocationManager.sendDWMessage(PHONE);
		assertEquals(30, TestServer.await(feature, MessageCode.MSG_WAITING_START).getData().getInt("EstimatedSeconds"));
		assertEquals(mApp.getString(R.string.msg_locate_refuse),
				TestServer.await(feature, MessageCode.MSG_INFO).getData().getString("attention"));

		feature.clear();
		mother.setLocation("gcj02", 31.2500, 121.4900, "人民广场");
		mApp.mLocationManager.sendDWMessage(PHONE);
		assertNotNull(TestServer.await(feature, MessageCode.MSG_LOCATION_LOCATOR_REFRESH));
		LocationInfo answer = mApp.mLocationManager.mHistoryInfoList.get(0);
		assertEquals("人民广场", answer.getAddress());
		assertEquals(31.2500, answer.getLatitude(), 0);
		assertEquals(30, answer.getRadius());

		feature.clear();
		mother.goOffline();
		mApp.mDeviceManager.getDeviceInfo(PHONE).setStatus(DeviceInfo.STATUS_OFFLINE);
		mApp.mLocationManager.sendDWMessage(PHONE);
		assertEquals(mApp.getString(R.string.msg_locate_offline),
				TestServer.await(feature, MessageCode.MSG_INFO).getData().getString("attention"));
		assertEquals("no waiting for a phone that is away", 1, feature.size());
	}

	@Test
	public void latestPageComesFromTheServerAndTheNextPageAppendsTheOlderFixes() throws Exception {
		ServerCfgDBManager server = mApp.mDataBaseManager.getServerCfgDBManager();
		for (int i = 0; i < 25; i++) {
			server.addItem2Server(fix(31.23, 121.47, String.format("2024-05-01 10:%02d:00", i)));
		}
		List<Message> feature = TestServer.listen(mApp, "FeatureActivity");
		Bundle bundle = new Bundle();
		bundle.putString("phone", PHONE);
		mApp.mHandlerManager.sendMessage("LocationManager", MessageCode.MSG_LOCATION_GETLATESTLIST, bundle);
		assertNotNull(TestServer.await(feature, MessageCode.MSG_LOCATION_HISTORY_REFRESH));
		List<LocationInfo> history = mApp.mLocationManager.mHistoryInfoList;
		assertEquals(20, history.size());
		assertEquals("2024-05-01 10:24:00.0", history.get(0).getPhoneTime().toString());
		assertEquals("2024-05-01 10:05:00.0", history.get(19).getPhoneTime().toString());

		feature.clear();
		mApp.mHandlerManager.sendMessage("LocationManager", MessageCode.MSG_LOCATION_GETNEXTLIST, null);
		assertNotNull(TestServer.await(feature, MessageCode.MSG_LOCATION_HISTORY_REFRESH));
		assertEquals(25, history.size());
		assertEquals("2024-05-01 10:00:00.0", history.get(24).getPhoneTime().toString());

		// A second sync brings only what the server got since
		server.addItem2Server(fix(31.23, 121.47, "2024-05-01 11:00:00"));
		feature.clear();
		mApp.mHandlerManager.sendMessage("LocationManager", MessageCode.MSG_LOCATION_GETLATESTLIST, bundle);
		assertNotNull(TestServer.await(feature, MessageCode.MSG_LOCATION_HISTORY_REFRESH));
		assertEquals("2024-05-01 11:00:00.0", history.get(0).getPhoneTime().toString());
		assertEquals(26, mApp.mDataBaseManager.getLocalCfgDBManager()
				.getLocationInfoFromLocalCfgByLatest(PHONE, ACCOUNT, 100).size());
	}
}
