package com.cysanix.dingweibao.control.xmpp;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.AccountInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NetworkFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * The connection of the account's phone to the XMPP server, where the family phones meet. The
 * phone logs in under its number, and the server learns it in-band at the first login. The host,
 * port and domain are the app's settings (values/xmpp.xml); the system properties xmpp.host,
 * xmpp.port and xmpp.domain point a run at another server. A connection that drops is made again
 * by itself.
 */
public class XmppConnectManager {
	public static final int CONNECT_STATUS_CONNECTED = 0;
	public static final int CONNECT_STATUS_CONNECTING = 1;
	public static final int CONNECT_STATUS_DISCONNECTED = 2;

	/**
	 * Hears the chat messages that the family phones send
	 */
	public interface XmppMessageListener {
		void onMessage(String phone, String body);
	}

	private MainApp mContext = null;
	private volatile XMPPTCPConnection mConnection = null;
	private String mPhone = null;
	private volatile int mConnectStatus = CONNECT_STATUS_DISCONNECTED;
	private List<XmppMessageListener> mMessageListenerList = new CopyOnWriteArrayList<XmppMessageListener>();

	public XmppConnectManager(MainApp context) {
		mContext = context;
	}

	/**
	 * The password of a phone on the XMPP server; the app and every family phone follow this rule
	 */
	public static String getPassword(String phone) {
		return phone;
	}

	public int getConnectStatus() {
		return mConnectStatus;
	}

	public void addMessageListener(XmppMessageListener listener) {
		mMessageListenerList.add(listener);
	}

	/**
	 * Starts the connection of the account that is logged in. Nothing happens while that
	 * account's connection is up or on its way; a connection that is down starts anew.
	 */
	public void connect() {
		AccountInfo accountInfo = mContext.mAccountManager.getAccountInfo();
		if (accountInfo == null || !accountInfo.isReady())
			return;
		final String phone = accountInfo.getPhone();
		final XMPPTCPConnection connection;
		synchronized (this) {
			if (mConnectStatus != CONNECT_STATUS_DISCONNECTED && phone.equals(mPhone))
				return;
			disconnect();
			mPhone = phone;
			mConnectStatus = CONNECT_STATUS_CONNECTING;
			mConnection = connection = createConnection();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				login(connection, phone);
			}
		}).start();
	}

	/**
	 * Leaves the server; the family phones see this phone go offline
	 */
	public synchronized void disconnect() {
		XMPPTCPConnection connection = mConnection;
		mConnection = null;
		mConnectStatus = CONNECT_STATUS_DISCONNECTED;
		if (connection != null) {
			mContext.mXmppRosterManager.fini();
			connection.disconnect();
		}
	}

	/**
	 * Sends the text to the family phone as a chat message; false when it cannot be sent
	 */
	public boolean sendChatMessage(String phone, String body) {
		XMPPTCPConnection connection = mConnection;
		String JID = mContext.mXmppRosterManager.getJIDByUserName(phone);
		if (connection == null || JID == null)
			return false;
		Message message = new Message(JID, Message.Type.chat);
		message.setBody(body);
		try {
			connection.sendStanza(message);
			return true;
		} catch (Exception e) {
			new DebugFactory().error("XMPP", "XMPP send chat message failed", e);
			return false;
		}
	}

	private String getSetting(String name, int resId) {
		return System.getProperty(name, mContext.getString(resId));
	}

	private XMPPTCPConnection createConnection() {
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setServiceName(getSetting("xmpp.domain", R.string.xmpp_domain))
				.setHost(getSetting("xmpp.host", R.string.xmpp_host))
				.setPort(Integer.parseInt(getSetting("xmpp.port", R.string.xmpp_port)))
				.setResource("dwb")
				.setSendPresence(false)
				.build();
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		// Requests are answered by the roster manager, never by the roster itself
		Roster.getInstanceFor(connection).setSubscriptionMode(Roster.SubscriptionMode.manual);
		connection.addSyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				mContext.mXmppRosterManager.processPresenceMsg((Presence) stanza);
			}
		}, StanzaTypeFilter.PRESENCE);
		connection.addSyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				Message message = (Message) stanza;
				String phone = mContext.mXmppRosterManager.getUserNameByJID(message.getFrom());
				if (phone != null && message.getBody() != null) {
					for (XmppMessageListener listener : mMessageListenerList) {
						listener.onMessage(phone, message.getBody());
					}
				}
			}
		}, MessageTypeFilter.CHAT);
		connection.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void authenticated(XMPPConnection connection, boolean resumed) {
				onLogin((XMPPTCPConnection) connection);
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				new DebugFactory().error("XMPP", "XMPP connection dropped", e);
				mConnectStatus = CONNECT_STATUS_DISCONNECTED;
				mContext.mHandlerManager.sendMessage("MainActivity", MessageCode.MSG_CONNECTIVITY, null);
				mContext.mHandlerManager.sendMessage("FeatureActivity", MessageCode.MSG_CONNECTIVITY, null);
			}
		});
		ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
		reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
		// seconds between the attempts to connect again after a drop
		reconnectionManager.setFixedDelay(5);
		reconnectionManager.enableAutomaticReconnection();
		return connection;
	}

	private void login(XMPPTCPConnection connection, String phone) {
		try {
			connection.connect();
			AccountManager accountManager = AccountManager.getInstance(connection);
			accountManager.sensitiveOperationOverInsecureConnection(true);
			try {
				accountManager.createAccount(phone, getPassword(phone));
			} catch (XMPPException.XMPPErrorException e) {
				// the server knows the phone already (conflict), or registers no one here
				new DebugFactory().debug(mContext.isDebug(), "XMPP", "XMPP register: " + e.getMessage());
			}
			connection.login(phone, getPassword(phone));
		} catch (Exception e) {
			new DebugFactory().error("XMPP", "XMPP login failed", e);
			synchronized (this) {
				if (connection == mConnection)
					mConnectStatus = CONNECT_STATUS_DISCONNECTED;
			}
			connection.disconnect();
		}
	}

	/**
	 * After each login, the first one and the one after a drop: the roster manager takes the
	 * loaded roster, the family hear our presence and the device list is merged with the roster
	 */
	private void onLogin(XMPPTCPConnection connection) {
		try {
			Roster.getInstanceFor(connection).reloadAndWait();
			if (connection != mConnection
					|| !mContext.mXmppRosterManager.init(connection, mPhone))
				return;
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus(NetworkFactory.getActiveNetworkStatus(mContext));
			connection.sendStanza(presence);
		} catch (Exception e) {
			new DebugFactory().error("XMPP", "XMPP roster load failed", e);
			return;
		}
		mConnectStatus = CONNECT_STATUS_CONNECTED;
		mContext.mDeviceManager.refresh();
	}
}
