package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestContacts;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.contact.ContactManager;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.utility.MessageCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
	private final String mAccount = TestServer.newPhone();
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	private ConfigServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mApp.mAccountManager.getAccountInfo().setPhone(mAccount);
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	/**
	 * Runs the main looper until the adapter shows the count, for up to ten seconds
	 */
	private static void awaitCount(Adapter adapter, int count) throws InterruptedException {
		for (int i = 0; i < 1000 && adapter.getCount() != count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, adapter.getCount());
	}

	private DeviceInfo getServerDevice(String phone) {
		return TestServer.getDevice(mApp, mAccount, phone);
	}

	private static void change(Preference preference, String value) {
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void theContactListFiltersAndReturnsThePick() throws Exception {
		ContactManager contactManager = mApp.mContactManager;
		TestContacts.put("Mother", "13900000001", "Father", "+86 139-0000-0002");
		contactManager.load();
		assertEquals("13900000002", contactManager.mContactList.get(1).getPhone());

		ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		AutoCompleteTextView search = (AutoCompleteTextView) menu.getItem(0).getActionView()
				.findViewById(R.id.id_autoComplete);
		search.setText("13900000002");
		awaitCount(search.getAdapter(), 1);
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals(1, contactManager.getFirstContactPosition());

		// a row of the list, filtered by a part of the name
		activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		assertEquals(-1, contactManager.getFirstContactPosition());
		ListView listView = (ListView) activity.findViewById(R.id.id_list);
		assertEquals(2, listView.getAdapter().getCount());
		((Filterable) listView.getAdapter()).getFilter().filter("Moth");
		awaitCount(listView.getAdapter(), 1);
		listView.getAdapter().getView(0, null, listView).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(0, contactManager.getFirstContactPosition());
	}

	@Test
	public void deviceChangeRenamesOneDeviceAndDeletesAnother() throws Exception {
		List<Message> messages = TestServer.listen(mApp, "MainActivity");
		TestServer.login(mApp, mAccount);
		assertNotNull(TestServer.await(messages, MessageCode.MSG_REFRESH_FINISH));
		String first = TestServer.newPhone();
		String second = TestServer.newPhone();
		mApp.mDeviceManager.add("mother", first);
		mApp.mDeviceManager.add("father", second);
		while (mApp.mDeviceManager.mDeviceList.size() < 2) {
			messages.remove(TestServer.await(messages, MessageCode.MSG_DEVICE_ADD));
		}

		DeviceChangeActivity activity = Robolectric.buildActivity(DeviceChangeActivity.class).setup().get();
		activity.getListView().performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("grandma");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("grandma", getServerDevice(first).getName());
		List<DeviceInfo> localList = new ArrayList<DeviceInfo>();
		mApp.mDataBaseManager.getLocalCfgDBManager().getListFromDeviceTBL(localList);
		assertEquals("grandma", localList.get(0).getName());

		activity.getListView().performItemClick(null, 1, 1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(TestServer.await(messages, MessageCode.MSG_DEVICE_DELETE));
		assertEquals(1, activity.getListView().getAdapter().getCount());
		assertEquals(null, getServerDevice(second));
		assertFalse(mApp.mDataBaseManager.getLocalCfgDBManager().isExistDevice(mAccount, second));
		assertEquals(1, mApp.mXmppRosterManager.getEntries().size());
		assertEquals(first, mApp.mXmppRosterManager.getEntries().get(0).getPhone());
	}

	@Test
	public void localSettingsKeepTheLocationInTheRecordAndTheOthersPerPhone() throws Exception {
		String phone = TestServer.newPhone();
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setAccount(mAccount);
		deviceInfo.setPhone(phone);
		assertTrue(mApp.mDataBaseManager.addItem(deviceInfo, true));
		mApp.mDeviceManager.mDeviceList.add(deviceInfo);
		mApp.mDeviceManager.setDeviceIndex(0);

		LocalSettingsActivity activity = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
		ListPreference locate = (ListPreference) activity.findPreference("appPrivacyLocatePref");
		assertEquals(mApp.getResources().getStringArray(R.array.privacyLocateArray)[1], locate.getSummary());
		change(locate, "2");
		assertEquals(DeviceInfo.PRIVACY_LOCATION_REGION, getServerDevice(phone).getLocationPrivacy());
		List<DeviceInfo> localList = new ArrayList<DeviceInfo>();
		mApp.mDataBaseManager.getLocalCfgDBManager().getListFromDeviceTBL(localList);
		assertEquals(DeviceInfo.PRIVACY_LOCATION_REGION, localList.get(0).getLocationPrivacy());

		String[] keys = {"appPrivacyRecordPref", "appPrivacyPicturePref", "appPrivacyCameraPref"};
		String[] phoneKeys = {"FriendRecordPref", "FriendPicturePref", "FriendCameraPref"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(1, mApp.mSharedPreferences.getInt(phone, phoneKeys[i], 1));
			change(activity.findPreference(keys[i]), "0");
			assertEquals(0, mApp.mSharedPreferences.getInt(phone, phoneKeys[i], 1));
			assertEquals(1, mApp.mSharedPreferences.getInt(mAccount, phoneKeys[i], 1));
		}

		// with no current device a new location choice is only shown
		mApp.mDeviceManager.setDeviceIndex(-1);
		locate = (ListPreference) Robolectric.buildActivity(LocalSettingsActivity.class).setup().get().findPreference("appPrivacyLocatePref");
		change(locate, "0");
		assertEquals(mApp.getResources().getStringArray(R.array.privacyLocateArray)[0], locate.getSummary());
	}
}
