package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.utility.EncryptFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountRegisterActivityTest {
	private final String mPhone = TestServer.newPhone();
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	private ConfigServer mServer;
	private AccountRegisterActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	private void start() {
		mActivity = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) mActivity.findViewById(id)).setText(text);
	}

	private String code() {
		return ((EditText) mActivity.findViewById(R.id.id_confirmacode)).getText().toString();
	}

	/**
	 * Taps the button and runs the main looper until the toast of the message has come, for up to
	 * ten seconds
	 */
	private void assertToast(int id, String message) throws InterruptedException {
		ShadowToast.reset();
		mActivity.findViewById(id).performClick();
		for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private void assertToast(int id, int message) throws InterruptedException {
		assertToast(id, mApp.getString(message));
	}

	private void select(int title) {
		mActivity.onOptionsItemSelected(new ActionMenuItem(mActivity, 0, 0, 0, 0, mApp.getString(title)));
	}

	private String nextStarted() {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getDataString();
	}

	/**
	 * The code SMS that the app sends once the server has answered, within ten seconds
	 */
	private ShadowSmsManager.TextSmsParams awaitSms() throws InterruptedException {
		ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 1000 && smsManager.getLastSentTextMessageParams() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return smsManager.getLastSentTextMessageParams();
	}

	/**
	 * Login opens the list a second later
	 */
	private void assertLogsIn() {
		mActivity.findViewById(R.id.id_login).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(".view.MainActivity", nextStarted());
		assertTrue(mActivity.isFinishing());
		assertTrue(mApp.mAccountManager.getAccountInfo().isReady());
		assertEquals(mPhone, mApp.mSharedPreferences.getString("appPhonePref", null));
	}

	@Test
	public void theLauncherRegistersWithTheCodeThatTheSmsBringsBack() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent register = shadowOf(mApp).getNextStartedActivity();
		assertEquals(AccountRegisterActivity.class.getName(), register.getComponent().getClassName());
		mActivity = Robolectric.buildActivity(AccountRegisterActivity.class, register).setup().get();

		type(R.id.id_phone, "+86" + mPhone);
		mActivity.findViewById(R.id.id_get_confirmation).performClick();
		ShadowSmsManager.TextSmsParams sms = awaitSms();
		assertEquals(mPhone, sms.getDestinationAddress());
		TestServer.receiveSms(mApp, "86" + mPhone, sms.getText());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mApp.mAccountManager.getAccountRegInfo().getConfirmCode(), code());
		assertLogsIn();
	}

	@Test
	public void theScreenTellsWhatIsWrongAndTakesTheTypedCode() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		// an SMS before the phone is asked for carries no code of this screen's
		TestServer.receiveSms(mApp, "86" + mPhone, mApp.getString(R.string.account_register_confirmcode) + "DEFGHI");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", code());
		assertToast(R.id.id_get_confirmation, R.string.msg_server_connection_fail);
		assertToast(R.id.id_login, R.string.msg_server_connection_fail);
		shadowOf(connectivity).setActiveNetworkInfo(network);

		assertToast(R.id.id_get_confirmation, R.string.msg_phone_null);
		type(R.id.id_phone, "1390000");
		assertToast(R.id.id_get_confirmation, R.string.msg_phone_invalid);
		type(R.id.id_phone, mPhone);
		assertToast(R.id.id_login, R.string.msg_confirmcode_get);
		mActivity.findViewById(R.id.id_get_confirmation).performClick();
		awaitSms();
		assertToast(R.id.id_login, R.string.msg_confirmcode_null);
		type(R.id.id_confirmacode, "000000");
		assertToast(R.id.id_login, R.string.msg_confirmcode_invalid);
		type(R.id.id_confirmacode, mApp.mAccountManager.getAccountRegInfo().getConfirmCode());
		assertLogsIn();
	}

	@Test
	public void aLoginTheServerDoesNotTakeLeavesTheAccountNotReady() throws Exception {
		start();
		type(R.id.id_phone, mPhone);
		mActivity.findViewById(R.id.id_get_confirmation).performClick();
		awaitSms();
		mServer.stop();
		type(R.id.id_confirmacode, mApp.mAccountManager.getAccountRegInfo().getConfirmCode());
		mActivity.findViewById(R.id.id_login).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(mApp.mAccountManager.getAccountInfo().isReady());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void aResultOtherThanOkIsToldAndNoSmsGoes() throws Exception {
		HttpServer refusing = HttpServer.create(new InetSocketAddress(0), 0);
		refusing.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = "{\"msg\":\"ERROR\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		refusing.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		try {
			start();
			type(R.id.id_phone, mPhone);
			assertToast(R.id.id_get_confirmation, mApp.getResources().getStringArray(R.array.resultArrayValue)[0]);
			assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		} finally {
			refusing.stop(0);
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void termsCodeRecoveryHelpQqExitAndBack() throws Exception {
		mApp.mAccountManager.getAccountInfo().setPhone(mPhone);
		mApp.mAccountManager.getAccountInfo().setConfirmCode("123456");
		start();
		mActivity.findViewById(R.id.id_terms).performClick();
		assertEquals(".view.WebActivity", nextStarted());
		mActivity.findViewById(R.id.id_getcode).performClick();
		Intent recovery = shadowOf(mApp).getNextStartedActivity();
		assertTrue(recovery.getStringExtra("url").startsWith("https://v.locator.example/forget.php?p=" + mPhone
				+ "&ecc=" + new EncryptFactory().convertMD5("123456") + "&ei="));
		select(R.string.title_help);
		assertEquals("http://h.locator.example/safe.php", shadowOf(mApp).getNextStartedActivity().getStringExtra("url"));
		select(R.string.title_join_qq);
		assertEquals(mApp.getString(R.string.app_qq_group_url), nextStarted());

		type(R.id.id_confirmacode, "123");
		mActivity.findViewById(R.id.id_exit).performClick();
		assertEquals("", code());
		assertTrue(mActivity.isFinishing());
		start();
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}
}
