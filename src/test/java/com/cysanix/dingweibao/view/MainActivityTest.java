package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.cysanix.dingweibao.BuildConfig;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestContacts;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.PolicyAdminReceiver;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppRosterManager;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.peers.FamilyPhone;
import com.cysanix.dingweibao.utility.MessageCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A new account number for every test instance, so tests do not share devices on the server.
	 */
	private final String mAccount = TestServer.newPhone();
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	private ConfigServer mServer;
	private MainActivity mActivity;
	private ListView mList;

	/**
	 * The app of the YSB model
	 */
	public static class YsbApp extends MainApp {
		@Override
		public String getAppModel() {
			return "YSB";
		}
	}

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	/**
	 * Logs the account in and opens the main screen as the launcher does
	 */
	private ActivityController<MainActivity> start() throws Exception {
		// The account must be logged in before the activity is built, so the screen starts as a
		// logged-in user's.
		TestServer.login(mApp, mAccount);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = controller.get();
		// Cached for rows, row and touch; it stays null until start() has run.
		mList = (ListView) mActivity.findViewById(R.id.id_list);
		return controller;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Each row's name, status and battery, once the list shows the expected, for up to ten seconds
	 */
	private String rows(String expected) throws InterruptedException {
		String shown = null;
		// Each round idles the looper for up to about ten seconds and rebuilds the text from
		// position 1 on, skipping the header at position 0. Each row adds name, space, status,
		// space, battery and ";", so an empty battery gives "aunt <status> ;" with a space before
		// the semicolon.
		for (int i = 0; i < 1000 && !expected.equals(shown); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			shown = "";
			for (int position = 1; position < mList.getCount(); position++) {
				// A null convertView makes the adapter inflate a new row each time, so the text
				// comes from the adapter's data and not from laid-out children.
				View row = mList.getAdapter().getView(position, null, mList);
				shown += text(row, R.id.id_name) + " " + text(row, R.id.id_status) + " " + text(row, R.id.id_battery) + ";";
			}
		}
		return shown;
	}

	private View row(int position) {
		return mList.getAdapter().getView(position, null, mList);
	}

	private void select(int title) {
		// The menu item carries only a title, with id 0, so the activity has to tell items apart
		// by their text.
		mActivity.onOptionsItemSelected(new ActionMenuItem(mActivity, 0, 0, 0, 0, mApp.getString(title)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float y) {
		// Down time and event time are 0 and x is fixed at 100, so only the action and y differ
		// between calls.
		mList.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}

	private String nextStarted() {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		// Explicit intents yield their short class name; implicit ones, such as a VIEW of a link,
		// yield their data string instead.
		return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
	}

	/**
	 * The contact list that the screen opened for the request code returns the contacts picked
	 */
	private void returnFromContacts(int requestCode, int... positions) {
		// The picker must be the next activity started for a result, with the given request code
		// and ContactListActivity as its target. The picked positions are marked in the contact
		// manager, and RESULT_OK comes back with null data, so the choice reaches the screen only
		// through the manager.
		IntentForResult picker = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(requestCode, picker.requestCode);
		assertEquals(ContactListActivity.class.getName(), picker.intent.getComponent().getClassName());
		for (int position : positions) {
			mApp.mContactManager.setContactPosition(position, true);
		}
		shadowOf(mActivity).receiveResult(picker.intent, Activity.RESULT_OK, null);
	}

	/**
	 * The view of the window that shows the text or is described by it
	 */
	private static View find(View view, String text) {
		// Depth-first search that returns the first view, in pre-order, whose content description
		// or TextView text equals the text. String.valueOf turns a missing description into
		// "null".
		if (text.equals(String.valueOf(view.getContentDescription()))
				|| view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private void click(int text) {
		// The decor view is searched rather than the content, so popup menus and action bar
		// entries attached to the window are found by their text.
		find(mActivity.getWindow().getDecorView(), mApp.getString(text)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertToast(View button, int message) {
		button.performClick();
		// The toast is read right after the click, so the message must be shown synchronously by
		// the click handler.
		assertEquals(mApp.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void requestsWaitForTheAnswerAndDevicesShowStatusAndBatteryAndRefresh() throws Exception {
		start();
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.id_tips).getVisibility());
		// In manual mode incoming subscription requests stay as rows with accept and refuse
		// buttons until answered, as the asserts below check.
		mApp.mXmppRosterManager.setSubscriptionMode(XmppRosterManager.SUBSCRIPTION_MODE_MANUAL);
		String mother = TestServer.newPhone();
		String father = TestServer.newPhone();
		FamilyPhone motherPhone = new FamilyPhone(mother);
		motherPhone.login();
		motherPhone.requestSubscription(mAccount);
		assertEquals(mother + " 请求验证 ;", rows(mother + " 请求验证 ;"));
		FamilyPhone fatherPhone = new FamilyPhone(father);
		fatherPhone.login();
		fatherPhone.requestSubscription(mAccount);
		rows(mother + " 请求验证 ;" + father + " 请求验证 ;");
		// With request rows in the list the empty-list tips are hidden.
		assertEquals(View.GONE, mActivity.findViewById(R.id.id_tips).getVisibility());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.id_accept).getVisibility());

		// Row 1 is the first request and row 2 the second. After one is accepted and the other
		// refused, only the accepted phone's row remains once it publishes its presence.
		row(1).findViewById(R.id.id_accept).performClick();
		row(2).findViewById(R.id.id_refuse).performClick();
		// The published Wi-Fi type, network name "home" and battery 85 appear in the row as
		// "(WiFi-home)" and "85%".
		motherPhone.publish(ConnectivityManager.TYPE_WIFI, 0, "home", 85);
		assertEquals(mother + " 在线 (WiFi-home) 85%;", rows(mother + " 在线 (WiFi-home) 85%;"));
		assertEquals(View.GONE, row(1).findViewById(R.id.id_accept).getVisibility());

		// a pull shows the refresh until the merge of the server's list and the roster is done
		mList.layout(0, 0, 480, 800);
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
		TextView header = (TextView) ((ViewGroup) mList.getChildAt(0)).getChildAt(0);
		assertEquals(mApp.getString(R.string.refresh_running), header.getText().toString());
		// The header stays visible until the refresh finishes; the loop waits up to about ten
		// seconds for it to go.
		for (int i = 0; i < 1000 && header.getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(mother + " 在线 (WiFi-home) 85%;", rows(mother + " 在线 (WiFi-home) 85%;"));
		assertTrue(logoInColour());

		// the logo turns grey by itself when the XMPP server goes away, and in colour again once the app is back on it
		xmppServer("stop");
		try {
			for (int i = 0; i < 1000 && logoInColour(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertFalse(logoInColour());
		} finally {
			xmppServer("start");
		}
		// Up to 2000 rounds, about twenty seconds, because the app must notice the server and
		// reconnect before the logo is drawn in colour again.
		for (int i = 0; i < 2000 && !logoInColour(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(logoInColour());
	}

	/**
	 * Stops the XMPP server as a dead one goes, waiting until it is gone, or starts it again on the same port and data
	 */
	private static void xmppServer(String command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("scripts/xmpp-server.sh", command).inheritIO();
		// The script takes its port from the xmpp.port system property and must exit with 0. The
		// pid file it leaves names the server process. On stop, joining that process's onExit
		// waits until it is really gone; an empty ProcessHandle means it has already exited.
		builder.environment().put("XMPP_PORT", System.getProperty("xmpp.port"));
		assertEquals(0, builder.start().waitFor());
		long pid = Long.parseLong(new String(Files.readAllBytes(Paths.get("target/xmpp/server.pid"))).trim());
		if (command.equals("stop"))
			ProcessHandle.of(pid).ifPresent(server -> server.onExit().join());
	}

	/**
	 * The action bar's logo is drawn through no colour filter (the grey one has saturation 0)
	 */
	private boolean logoInColour() {
		ImageView home = (ImageView) mActivity.getWindow().getDecorView().findViewById(android.R.id.home);
		Bitmap logo = ((BitmapDrawable) home.getDrawable()).getBitmap();
		// The shadow bitmap's description records how it was drawn, so a ColorMatrixColorFilter in
		// it means the grey filter was applied.
		return !shadowOf(logo).getDescription().contains("ColorMatrixColorFilter");
	}

	@Test
	public void addsByHandWithAContactPickedInAndTellsWhyAPhoneIsRefused() throws Exception {
		String aunt = TestServer.newPhone();
		TestContacts.put("aunt", aunt);
		start();
		// The manual dialog opens as a popup. An empty phone gives msg_phone_null, and a
		// seven-digit number gives msg_phone_invalid, with the popup still showing.
		select(R.string.title_manual);
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		View dialog = popup.getContentView();
		assertToast(dialog.findViewById(R.id.id_add), R.string.msg_phone_null);
		((EditText) dialog.findViewById(R.id.id_phone)).setText("1390000");
		assertToast(dialog.findViewById(R.id.id_add), R.string.msg_phone_invalid);
		assertTrue(popup.isShowing());

		dialog.findViewById(R.id.id_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The contact button opens the picker with MSG_CONTACT_SELECTION; picking position 0 fills
		// the dialog's name with "aunt".
		returnFromContacts(MessageCode.MSG_CONTACT_SELECTION, 0);
		assertEquals("aunt", text(dialog, R.id.id_name));
		dialog.findViewById(R.id.id_add).performClick();
		assertFalse(popup.isShowing());
		assertEquals("aunt 离线 ;", rows("aunt 离线 ;"));
		assertNotNull(TestServer.getDevice(mApp, mAccount, aunt));

		select(R.string.title_manual);
		dialog = shadowOf(mApp).getLatestPopupWindow().getContentView();
		((EditText) dialog.findViewById(R.id.id_phone)).setText("+86" + aunt);
		assertToast(dialog.findViewById(R.id.id_add), R.string.msg_device_exist);
	}

	@Test
	public void addsTheContactsPicked() throws Exception {
		String aunt = TestServer.newPhone();
		String uncle = TestServer.newPhone();
		TestContacts.put("aunt", aunt, "office", "010-12345678", "uncle", uncle);
		start();
		select(R.string.title_contact);
		// Three contacts are picked, but the landline at position 1 gets no row, so only aunt and
		// uncle are added.
		returnFromContacts(MessageCode.MSG_DEVICE_ADD_CONTACT, 0, 1, 2);
		assertEquals("aunt 离线 ;uncle 离线 ;", rows("aunt 离线 ;uncle 离线 ;"));
		assertNotNull(TestServer.getDevice(mApp, mAccount, uncle));
	}

	@Test
	public void aTapOpensTheDeviceAndALongPressEditsTheDevicesOrItsPrivacy() throws Exception {
		start();
		String father = TestServer.newPhone();
		mApp.mDeviceManager.add("mother", TestServer.newPhone());
		rows("mother 离线 ;");
		mApp.mDeviceManager.add("father", father);
		rows("mother 离线 ;father 离线 ;");

		mList.layout(0, 0, 480, 800);
		// Child 0 is the header, child 1 the first device and child 2 father. A down and up at the
		// same y five pixels into child 2 is a tap, which opens FeatureActivity with father
		// selected.
		float y = mList.getChildAt(2).getTop() + 5;
		touch(MotionEvent.ACTION_DOWN, y);
		touch(MotionEvent.ACTION_UP, y);
		assertEquals(".view.FeatureActivity", nextStarted());
		assertEquals(father, mApp.mDeviceManager.getDevicePhone());

		// Long-pressing list position 1 selects device index 0, since the header takes position 0.
		// The edit and privacy entries are then found by their text in the window.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, 1, 1);
		assertEquals(0, mApp.mDeviceManager.getDeviceIndex());
		click(R.string.title_edit);
		assertEquals(".view.DeviceChangeActivity", nextStarted());
		click(R.string.title_localsettings);
		assertEquals(".view.LocalSettingsActivity", nextStarted());
	}

	@Test
	public void theMenusOpenTheirScreensAndTheNewVersionIsMarked() throws Exception {
		// An update at the current version code leaves the new-version mark hidden. After the
		// server offers version + 1, a tap on update makes the mark appear once the check returns.
		mServer.setUpdate(BuildConfig.VERSION_CODE, "http://v.locator.example/dwb70.apk");
		start();
		View menu = mActivity.getWindow().getDecorView();
		View updateMark = menu.findViewById(R.id.id_update_new);
		assertEquals(View.GONE, updateMark.getVisibility());
		mServer.setUpdate(BuildConfig.VERSION_CODE + 1, "http://v.locator.example/dwb71.apk");
		menu.findViewById(R.id.id_update).performClick();
		for (int i = 0; i < 1000 && updateMark.getVisibility() == View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, updateMark.getVisibility());

		// The home item toggles the side menu. idleFor lets its animation finish before the family
		// entry's visibility is read; tapping that entry only closes the menu and starts nothing.
		mActivity.onOptionsItemSelected(new ActionMenuItem(mActivity, 0, android.R.id.home, 0, 0, ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(menu.findViewById(R.id.id_family).isShown());
		menu.findViewById(R.id.id_family).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(menu.findViewById(R.id.id_family).isShown());
		assertNull(shadowOf(mApp).getNextStartedActivity());
		// Entries and the screens they open are paired by array index.
		int[] entries = {R.id.id_map, R.id.id_authorized, R.id.id_account, R.id.id_settings, R.id.id_about};
		String[] screens = {".view.MapFamilyActivity", ".view.AuthorizedActivity", ".view.AccountActivity",
				".view.SettingsActivity", ".view.AboutActivity"};
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			assertEquals(screens[i], nextStarted());
		}

		// Help opens a screen that carries the help address in its "url" extra, while the group
		// entry fires an implicit intent whose data string is the address.
		select(R.string.title_help);
		assertEquals(mApp.getString(R.string.app_website_help),
				shadowOf(mApp).getNextStartedActivity().getStringExtra("url"));
		select(R.string.title_join_qq);
		assertEquals(mApp.getString(R.string.app_qq_group_url), nextStarted());
		select(R.string.title_exit);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void theShortcutStaysInTheStatusBarOnlyWhenTheSettingIsOn() throws Exception {
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the preference off, a full pause, stop and destroy leaves no notification. With it
		// on, one notification remains, and starting the screen again removes it.
		start().pause().stop().destroy();
		assertEquals(0, shadowOf(notifications).size());
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("appShortcutPref", true).commit();
		start().pause().stop().destroy();
		assertEquals(1, shadowOf(notifications).size());
		start();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theDwbModelAsksForNoDeviceAdmin() throws Exception {
		start();
		// The default app model starts no activity for a result, so no device admin request is
		// made.
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	@Test
	@Config(application = YsbApp.class)
	public void theYsbModelAsksForDeviceAdmin() throws Exception {
		start();
		IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(new ComponentName(mApp, PolicyAdminReceiver.class),
				request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
	}
}
