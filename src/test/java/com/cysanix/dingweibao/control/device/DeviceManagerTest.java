package com.cysanix.dingweibao.control.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.cysanix.dingweibao.TestContacts;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppRosterManager;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.peers.FamilyPhone;
import com.cysanix.dingweibao.utility.MessageCode;

import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	private final String mAccount = TestServer.newPhone();
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	private DeviceManager mDeviceManager = mApp.mDeviceManager;
	private ConfigServer mServer;
	private List<Message> mMessages;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mMessages = TestServer.listen(mApp, "MainActivity");
		TestServer.login(mApp, mAccount);
		// the merge after the login prunes the roster to the server's list
		assertNotNull(TestServer.await(mMessages, MessageCode.MSG_REFRESH_FINISH));
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	private FamilyPhone login(String phone) throws Exception {
		FamilyPhone familyPhone = new FamilyPhone(phone);
		familyPhone.login();
		return familyPhone;
	}

	/**
	 * Takes the first message of what about the phone that reaches the screens, within ten seconds
	 */
	private Message await(int what, String phone) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message message : mMessages) {
				if (message.what == what && phone.equals(message.getData().getString("phone"))) {
					mMessages.remove(message);
					return message;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * Whether the server keeps the phone, once it does or does not within ten seconds
	 */
	private boolean isOnServer(String phone, boolean isExpected) throws InterruptedException {
		for (int i = 0; i < 100 && (TestServer.getDevice(mApp, mAccount, phone) != null) != isExpected; i++) {
			Thread.sleep(100);
		}
		return TestServer.getDevice(mApp, mAccount, phone) != null;
	}

	@Test
	public void anAddedPhoneShowsOnlineWithBatteryAndNetworkOnceItAccepts() throws Exception {
		String phone = TestServer.newPhone();
		FamilyPhone mother = login(phone);
		assertFalse("not a phone number", mDeviceManager.add("mother", "12345"));
		assertTrue(mDeviceManager.add("mother", phone));
		assertNotNull(await(MessageCode.MSG_DEVICE_ADD, phone));
		assertNotNull(TestServer.await(mMessages, MessageCode.MSG_WAITING_FINISH));
		assertTrue(isOnServer(phone, true));
		assertTrue(mApp.mDataBaseManager.getLocalCfgDBManager().isExistDevice(mAccount, phone));
		assertEquals(Presence.Type.subscribed, mother.awaitAnswer(mAccount));
		assertFalse("on the list already", mDeviceManager.add("mother", phone));

		mother.publish(ConnectivityManager.TYPE_WIFI, 0, "home", 85);
		while (!"dwb#1#0#home#85".equals(await(MessageCode.MSG_DEVICE_STATUS, phone).getData().getString("entrynetwork")));
		DeviceInfo deviceInfo = mDeviceManager.getDeviceInfo(phone);
		assertEquals("mother", deviceInfo.getName());
		assertEquals(DeviceInfo.STATUS_ONLINE, deviceInfo.getStatus());
		assertEquals("85", mApp.mXmppRosterManager.getBatteryFromPresence(deviceInfo.getNetwork()));
		assertEquals("WiFi-home", mApp.mXmppRosterManager.getNetworkFromPresence(deviceInfo.getNetwork()));

		mMessages.clear();
		mDeviceManager.refresh();
		assertNotNull(TestServer.await(mMessages, MessageCode.MSG_REFRESH_START));
		assertNotNull(TestServer.await(mMessages, MessageCode.MSG_REFRESH_FINISH));
		assertEquals("the roster keeps it on the merged list", DeviceInfo.STATUS_ONLINE,
				mDeviceManager.getDeviceInfo(phone).getStatus());
	}

	@Test
	public void requestsFollowTheAuthMode() throws Exception {
		String friend = TestServer.newPhone();
		TestContacts.put("friend", friend);
		XmppRosterManager roster = mApp.mXmppRosterManager;
		String[] phones = new String[6];
		FamilyPhone[] familyPhones = new FamilyPhone[6];
		for (int i = 0; i < phones.length; i++) {
			phones[i] = i == 1 ? friend : TestServer.newPhone();
			familyPhones[i] = login(phones[i]);
		}

		// auto (the default); then contacts only: a contact is accepted, another phone waits
		familyPhones[0].requestSubscription(mAccount);
		assertEquals(Presence.Type.subscribed, familyPhones[0].awaitAnswer(mAccount));
		assertNotNull(await(MessageCode.MSG_DEVICE_ADD, phones[0]));
		roster.setSubscriptionMode(XmppRosterManager.SUBSCRIPTION_MODE_CONTACT);
		familyPhones[1].requestSubscription(mAccount);
		assertEquals(Presence.Type.subscribed, familyPhones[1].awaitAnswer(mAccount));
		familyPhones[2].requestSubscription(mAccount);
		assertNotNull(await(MessageCode.MSG_DEVICE_WAITLIST_ADD, phones[2]));
		assertTrue(mDeviceManager.mDeviceList.isDeviceInList(phones[1]));
		assertTrue(isOnServer(phones[1], true));
		assertTrue(mDeviceManager.mDeviceWaitList.isDeviceInList(phones[2]));

		// manual: each waits until the user accepts or refuses it
		roster.setSubscriptionMode(XmppRosterManager.SUBSCRIPTION_MODE_MANUAL);
		familyPhones[3].requestSubscription(mAccount);
		familyPhones[4].requestSubscription(mAccount);
		assertNotNull(await(MessageCode.MSG_DEVICE_WAITLIST_ADD, phones[3]));
		assertNotNull(await(MessageCode.MSG_DEVICE_WAITLIST_ADD, phones[4]));
		mDeviceManager.procWaitDevice(phones[3], true);
		mDeviceManager.procWaitDevice(phones[4], false);
		assertEquals(Presence.Type.subscribed, familyPhones[3].awaitAnswer(mAccount));
		assertEquals(Presence.Type.unsubscribed, familyPhones[4].awaitAnswer(mAccount));
		assertNotNull(await(MessageCode.MSG_DEVICE_MOVE, phones[3]));
		assertNotNull(await(MessageCode.MSG_DEVICE_WAITLIST_DELETE, phones[4]));
		assertTrue(mDeviceManager.mDeviceList.isDeviceInList(phones[3]));
		assertFalse(mDeviceManager.mDeviceWaitList.isDeviceInList(phones[3]));
		assertFalse(mDeviceManager.mDeviceWaitList.isDeviceInList(phones[4]));
		assertFalse(mDeviceManager.mDeviceList.isDeviceInList(phones[4]));

		roster.setSubscriptionMode(XmppRosterManager.SUBSCRIPTION_MODE_REFUSE);
		familyPhones[5].requestSubscription(mAccount);
		assertEquals(Presence.Type.unsubscribed, familyPhones[5].awaitAnswer(mAccount));
		assertFalse(mDeviceManager.mDeviceList.isDeviceInList(phones[5]));
	}

	@Test
	public void aPhoneOfflineShowsOfflineAndOneThatRemovesUsLeavesTheList() throws Exception {
		String phone = TestServer.newPhone();
		FamilyPhone father = login(phone);
		father.requestSubscription(mAccount);
		assertNotNull(await(MessageCode.MSG_DEVICE_ADD, phone));
		father.publish(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, null, 40);
		while (!"dwb#0#13#null#40".equals(await(MessageCode.MSG_DEVICE_STATUS, phone).getData().getString("entrynetwork")));
		assertEquals(DeviceInfo.STATUS_ONLINE, mDeviceManager.getDeviceInfo(phone).getStatus());

		father.goOffline();
		while (!"".equals(await(MessageCode.MSG_DEVICE_STATUS, phone).getData().getString("entrynetwork")));
		assertEquals(DeviceInfo.STATUS_OFFLINE, mDeviceManager.getDeviceInfo(phone).getStatus());
		assertEquals("", mApp.mXmppRosterManager.getBatteryFromPresence(
				mDeviceManager.getDeviceInfo(phone).getNetwork()));

		father.login();
		father.remove(mAccount);
		assertNotNull(await(MessageCode.MSG_DEVICE_DELETE, phone));
		assertNull(mDeviceManager.getDeviceInfo(phone));
		assertFalse(isOnServer(phone, false));
	}
}
