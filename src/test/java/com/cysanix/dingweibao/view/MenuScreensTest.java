/*
 * Checks three menu screens against the shared MainApp state under Robolectric. The account and
 * about screens show facts placed in the account info beforehand. The settings screen writes
 * preferences that XmppRosterManager reads when the next subscription request arrives. The update
 * check asks a local TestServer and answers through a handler message, a toast or dialog, and a
 * started activity.
 */
package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.cysanix.dingweibao.BuildConfig;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppRosterManager;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.utility.MessageCode;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Casts the view to TextView, so an id naming any other kind of view throws
	 * ClassCastException.
	 */
	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void accountAndAboutShowTheirFacts() {
		// The values must be set before setup() runs the activity's lifecycle, because the
		// assertions read the screen straight afterwards.
		AccountInfo accountInfo = ((MainApp) RuntimeEnvironment.getApplication()).mAccountManager.getAccountInfo();
		accountInfo.setPhone("13800000001");
		accountInfo.setLevel(2);
		accountInfo.setExpiredTime(Timestamp.valueOf("2026-08-01 10:00:00"));
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// endsWith lets the check ignore any label text shown in front of the value.
		assertTrue(text(account, R.id.id_phone).endsWith("13800000001"));
		assertTrue(text(account, R.id.id_level).endsWith("2"));
		// Only the date is expected at the end, so the time of day set above must not be shown
		// after it.
		assertTrue(text(account, R.id.id_expired).endsWith("2026-08-01"));

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("定位宝", text(about, R.id.id_name));
		assertEquals("版本 1.0 (70)", text(about, R.id.id_version));
	}

	@Test
	public void settingsKeepTheShortcutAndTheAuthModeAnswersTheNextRequest() throws Exception {
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		XmppRosterManager rosterManager = app.mXmppRosterManager;
		// The connection is only configured and never connected here; init also takes the number
		// that the request below is addressed to.
		rosterManager.init(new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("localhost").build()), "13800000001");
		final List<Integer> events = new ArrayList<Integer>();
		// One handler serves both the device and the wait-list channels, so the recorded codes
		// show which path a request took.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		};
		rosterManager.setDeviceManagerHandle(handler);
		rosterManager.setDeviceWaitManagerHandle(handler);

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBoxPreference) activity.findPreference("appShortcutPref")).setChecked(true);
		// Checking the box must write straight through to the app's shared preferences, with no
		// further step.
		assertTrue(app.mSharedPreferences.getBoolean("appShortcutPref", false));
		ListPreference authList = (ListPreference) activity.findPreference("appAuthPref");
		// setValue does not call the change listener, so the listener is called directly and must
		// accept "3" before the value is stored.
		assertTrue(authList.getOnPreferenceChangeListener().onPreferenceChange(authList, "3"));
		authList.setValue("3");
		assertEquals("逐个确认", authList.getSummary());

		// A subscribe presence from another number, addressed to the number given to init above.
		Presence request = new Presence(Presence.Type.subscribe);
		request.setFrom("13900000002@localhost/dwb");
		request.setTo("13800000001@localhost");
		rosterManager.processPresenceMsg(request);
		// Handler messages are only posted, so the main looper must run before events holds
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one event is expected: the request goes to the wait list and is not answered by
		// itself.
		assertEquals("manual mode puts the request on the wait list", "[" + MessageCode.MSG_DEVICE_WAITLIST_ADD + "]",
				events.toString());
		// The stored string "3" is read back as an int and must equal the manual mode constant.
		assertEquals(XmppRosterManager.SUBSCRIPTION_MODE_MANUAL,
				app.mSharedPreferences.getIntFromString("appAuthPref", XmppRosterManager.SUBSCRIPTION_MODE_AUTO));
	}

	@Test
	public void updateCheckTellsWhetherTheServerOffersANewerVersion() throws Exception {
		ConfigServer server = TestServer.start();
		try {
			MainApp app = (MainApp) RuntimeEnvironment.getApplication();
			// Collects the messages sent to the handler registered as "MainActivity".
			List<Message> messages = TestServer.listen(app, "MainActivity");
			Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
			// Offering the installed version code itself must count as no update.
			server.setUpdate(BuildConfig.VERSION_CODE, "http://v.locator.example/dwb70.apk");
			app.checkUpdate(activity, true, true);
			assertFalse(TestServer.await(messages, MessageCode.MSG_NEW_UPDATE).getData().getBoolean("IsNewUpdate"));
			assertEquals(app.getString(R.string.msg_update_none), ShadowToast.getTextOfLatestToast());

			// Clearing lets await find the second answer rather than the first.
			messages.clear();
			server.setUpdate(BuildConfig.VERSION_CODE + 1, "http://v.locator.example/dwb71.apk");
			app.checkUpdate(activity, true, true);
			assertTrue(TestServer.await(messages, MessageCode.MSG_NEW_UPDATE).getData().getBoolean("IsNewUpdate"));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().endsWith("dwb71.apk"));
			// Accepting the dialog must start an activity whose data is the offered URL.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://v.locator.example/dwb71.apk", shadowOf(app).getNextStartedActivity().getDataString());
		} finally {
			server.stop();
		}
	}
}
