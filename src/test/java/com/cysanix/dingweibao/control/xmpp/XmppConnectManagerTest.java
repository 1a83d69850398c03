package com.cysanix.dingweibao.control.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cysanix.dingweibao.TestServer;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.peers.ConfigServer;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class XmppConnectManagerTest {
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	private ConfigServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
	}

	@After
	public void tearDown() {
		mApp.exit(true);
		mServer.stop();
	}

	private static Object get(Class<?> cls, Object object, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private int awaitStatus(boolean isConnected) throws InterruptedException {
		XmppConnectManager xmpp = mApp.mXmppConnectManager;
		for (int i = 0; i < 2000 && (xmpp.getConnectStatus() == XmppConnectManager.CONNECT_STATUS_CONNECTED) != isConnected; i++) {
			Thread.sleep(10);
		}
		return xmpp.getConnectStatus();
	}

	@Test
	public void logsInAfterTheAccountLoginAndAgainAfterTheConnectionDrops() throws Exception {
		XmppConnectManager xmpp = mApp.mXmppConnectManager;
		mApp.getInit().connect();
		assertEquals("no account, no login", XmppConnectManager.CONNECT_STATUS_DISCONNECTED,
				xmpp.getConnectStatus());

		String phone = TestServer.newPhone();
		TestServer.login(mApp, phone);
		assertEquals(XmppConnectManager.CONNECT_STATUS_CONNECTED, xmpp.getConnectStatus());
		Object connection = get(XmppConnectManager.class, xmpp, "mConnection");
		mApp.getInit().connect();
		assertSame("a second call keeps the connection", connection,
				get(XmppConnectManager.class, xmpp, "mConnection"));

		final List<String> heard = new CopyOnWriteArrayList<String>();
		xmpp.addMessageListener(new XmppConnectManager.XmppMessageListener() {
			@Override
			public void onMessage(String phone, String body) {
				heard.add(phone + ":" + body);
			}
		});
		xmpp.sendChatMessage(phone, "hello");
		for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals("[" + phone + ":hello]", heard.toString());

		// the network goes away under the connection
		((Socket) get(XMPPTCPConnection.class, connection, "socket")).close();
		assertEquals(XmppConnectManager.CONNECT_STATUS_DISCONNECTED, awaitStatus(false));
		assertEquals(XmppConnectManager.CONNECT_STATUS_CONNECTED, awaitStatus(true));
	}
}
