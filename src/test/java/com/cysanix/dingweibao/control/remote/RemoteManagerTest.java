package com.cysanix.dingweibao.control.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;

import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.ado.ServerCfgDBManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.peers.FamilyPhone;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.TimeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteManagerTest {
	private final String mAccount = TestServer.newPhone();
	private final String mPhone = TestServer.newPhone();
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	private ServerCfgDBManager mStorage = mApp.mDataBaseManager.getServerCfgDBManager();
	private ConfigServer mServer;
	private FamilyPhone mFamilyPhone;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mFamilyPhone = joinFamilyPhone(mApp, mAccount, mPhone);
	}

	/**
	 * Logs the account in, then the family phone, which asks to join the account's list and is on it
	 */
	public static FamilyPhone joinFamilyPhone(MainApp app, String account, String phone) throws Exception {
		List<Message> messages = TestServer.listen(app, "MainActivity");
		TestServer.login(app, account);
		// the merge after the login, before the phone joins the list
		assertNotNull(TestServer.await(messages, MessageCode.MSG_REFRESH_FINISH));
		FamilyPhone familyPhone = new FamilyPhone(phone);
		familyPhone.login();
		familyPhone.requestSubscription(account);
		assertNotNull(TestServer.await(messages, MessageCode.MSG_DEVICE_ADD));
		return familyPhone;
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	/**
	 * The family phone's request and the answer's fields
	 */
	private String[] ask(String body) throws Exception {
		mFamilyPhone.sendChat(mAccount, body);
		return mFamilyPhone.awaitChat(mAccount).split("#");
	}

	@Test
	public void aFamilyPhoneGetsWhatItsPrivacyAllows() throws Exception {
		String[] answer = ask("RC#1");
		assertEquals(2, answer.length);
		assertNotNull("the clip is kept by the storage", mStorage.downloadFileFromServer(answer[1]));
		assertEquals(2, ask("CM#1").length);
		answer = ask("PC#2");
		assertEquals("PA", answer[0]);
		assertEquals(3, answer.length);
		assertArrayEquals(new String[] {"HBACK", mPhone}, ask("HB#0"));
		Intent call = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + mPhone, call.getDataString());

		// the choices of LocalSettingsActivity; listening in follows the record choice
		mApp.mSharedPreferences.putInt(mPhone, "FriendRecordPref", 0);
		mApp.mSharedPreferences.putInt(mPhone, "FriendCameraPref", 0);
		assertArrayEquals(new String[] {"RA"}, ask("RC#1"));
		assertArrayEquals(new String[] {"CA"}, ask("CM#1"));
		assertArrayEquals(new String[] {"HBACK"}, ask("HB#0"));
		assertEquals(3, ask("PC#2").length);
	}

	@Test
	public void aLocateRequestGetsTheFixItsRegionOrARefusal() throws Exception {
		assertArrayEquals("no fix yet", new String[] {"DA"}, ask("DW"));
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(31.2456);
		gps.setLongitude(121.4876);
		gps.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = mApp.mLocationService.getCurrentLocation();
		String[] answer = ask("DW");
		assertEquals("gcj02", answer[1]);
		assertEquals(fix.getLatitude() + "," + fix.getLongitude(), answer[2]);

		DeviceInfo deviceInfo = mApp.mDeviceManager.getDeviceInfo(mPhone);
		deviceInfo.setLocationPrivacy(DeviceInfo.PRIVACY_LOCATION_REGION);
		answer = ask("DW");
		String[] region = answer[2].split(",");
		assertEquals(fix.getLatitude(), Double.parseDouble(region[0]), 0.005);
		assertEquals(fix.getLongitude(), Double.parseDouble(region[1]), 0.005);
		assertTrue(answer[2].matches("[0-9]+\\.[0-9]{1,2},[0-9]+\\.[0-9]{1,2}"));
		assertEquals("1000", answer[3]);
		deviceInfo.setLocationPrivacy(DeviceInfo.PRIVACY_LOCATION_DENY);
		assertArrayEquals(new String[] {"DA"}, ask("DW"));
	}

	@Test
	public void aCaptureAskedForIsFetchedAndDroppedOrEndsInNoReply() throws Exception {
		List<Message> messages = TestServer.listen(mApp, "FeatureRecordView");
		mFamilyPhone.setCapture(mStorage);
		mApp.mRemoteManager.sendRequest(RemoteManager.REMOTE_RECORD, mPhone, 5);
		assertNotNull(TestServer.await(messages, MessageCode.MSG_RECORD_PREPARE));
		String path = TestServer.await(messages, MessageCode.MSG_RECORD_GETFILEFINISH).getData().getString("recordpath");
		assertEquals("record of " + mPhone, new String(Files.readAllBytes(new File(path).toPath())));
		assertNull("the storage drops it once fetched", mStorage.downloadFileFromServer(new File(path).getName()));

		mApp.mRemoteManager.sendRequest(RemoteManager.REMOTE_RECORD, TestServer.newPhone(), 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		assertNotNull("a phone that does not answer", TestServer.await(messages, MessageCode.MSG_RECORD_STARTNOREPLY));
	}

	@Test
	public void aDeviceWithTimedLocateIsAskedOnceItsTimeComes() throws Exception {
		List<Message> messages = TestServer.listen(mApp, "FeatureActivity");
		mFamilyPhone.setLocation("gcj02", 31.25, 121.49, "人民广场");
		DeviceInfo deviceInfo = mApp.mDeviceManager.getDeviceInfo(mPhone);
		deviceInfo.setTimingLocate(true);
		deviceInfo.setPeriod(5);
		deviceInfo.setNextTime(TimeFactory.getCurrentTime());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertNotNull(TestServer.await(messages, MessageCode.MSG_LOCATION_LOCATOR_REFRESH));
		assertEquals("人民广场", mApp.mDataBaseManager.getLocalCfgDBManager()
				.getListFromLocationTBL(mPhone, mAccount).get(0).getAddress());
		assertTrue("the next time moves on by the period",
				deviceInfo.getNextTime().after(TimeFactory.getCurrentTime()));
	}
}
