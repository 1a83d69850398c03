/*
 * Checks account lookup, the error shown when the server cannot be reached, and the camera
 * capability of customized items, all against the replacement server. Messages that the app sends
 * to the handler name "AccountRegisterActivity" are collected by TestServer.listen. Each step
 * waits for its message with TestServer.await before asserting.
 */
package com.cysanix.dingweibao.control.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.peers.ConfigServer;
import com.cysanix.dingweibao.utility.MessageCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private static final String PHONE = "13912345678";

	private ConfigServer mServer;
	private MainApp mApp;
	private AccountManager mAccountManager;
	private List<Message> mMessages;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mApp = (MainApp) RuntimeEnvironment.getApplication();
		mAccountManager = mApp.mAccountManager;
		mMessages = TestServer.listen(mApp, "AccountRegisterActivity");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Reads the confirmation code held for PHONE directly from the server, so the test can compare
	 * it with the app's copy.
	 */
	private String serverCode() {
		AccountInfo onServer = new AccountInfo();
		onServer.setPhone(PHONE);
		assertEquals("OK", mApp.mDataBaseManager.getServerCfgDBManager().queryAccount(onServer));
		return onServer.getConfirmCode();
	}

	@Test
	public void aKnownAccountAskedAgainKeepsItsNewCodeOnTheServer() throws Exception {
		mAccountManager.getAccountInfo(PHONE);
		assertNotNull(TestServer.await(mMessages, MessageCode.MSG_ACCOUNT_GET));
		assertTrue(mAccountManager.add());

		mMessages.clear();
		// A second request for a known account must still answer OK and leave the app holding the
		// code the server now has, so adding again succeeds.
		mAccountManager.getAccountInfo(PHONE);
		assertNotNull(TestServer.await(mMessages, MessageCode.MSG_ACCOUNT_GET));
		assertEquals("OK", mAccountManager.getAccountRegInfo().getResult());
		assertEquals(mAccountManager.getAccountRegInfo().getConfirmCode(), serverCode());
		assertTrue(mAccountManager.add());
	}

	@Test
	public void anUnreachableServerIsShownInTheWaitingWindow() throws Exception {
		// With the server stopped first, the request ends in a waiting prompt that carries the
		// connection failure text under "Prompt".
		mServer.stop();
		mAccountManager.getAccountInfo(PHONE);
		Message message = TestServer.await(mMessages, MessageCode.MSG_WAITING_PROMPT);
		assertNotNull(message);
		assertEquals(mApp.getString(R.string.msg_server_connection_fail), message.getData().getString("Prompt"));
	}

	private int syncCameraCap(String phone, int expected) throws InterruptedException {
		mApp.mCustomizedManager.syncCustomizedInfo(phone);
		// The value is polled because it need not be set at once: up to ten seconds, as 1000 waits
		// of 10 ms. Afterwards the method returns whatever value is there, so the assertion shows
		// it.
		for (int i = 0; i < 1000 && mApp.mCustomizedManager.getCameraCap() != expected; i++) {
			Thread.sleep(10);
		}
		return mApp.mCustomizedManager.getCameraCap();
	}

	@Test
	public void theCameraIsOpenOnlyWhileItsItemHasAnExpiryToCome() throws Exception {
		// One item expires in 2099 and grants camera 2; the other has no expiry and must give 0.
		mServer.addRow("customized", "phone", PHONE, "camera", "2", "expiredTime", "2099-01-01 00:00:00");
		mServer.addRow("customized", "phone", "13900000009", "camera", "2");
		assertEquals(2, syncCameraCap(PHONE, 2));
		assertEquals("an item without an expiry has expired", 0, syncCameraCap("13900000009", 0));
	}
}
