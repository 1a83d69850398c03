/*
 * Stand-in for a family member's phone (or a tracker) on the other side of XMPP, for the tests.
 * It does what the app on that phone does towards us: it logs in to the XMPP server as its phone
 * number (registering in-band when the server has no such user yet), answers a subscription
 * request as the app's automatic mode does (accept, subscribe back, send its presence),
 * requests subscription itself, publishes its presence with the status
 * "dwb#net#subnet#wifi#battery", goes offline and removes a phone from its roster. Asked for its
 * position (MessageCode.ACTION_DW), it answers with the one it is given, or refuses while it has
 * none, in the answer's form that LocationManager reads. It sends chat messages and hears them,
 * and answers the requests of RemoteManager: with a small file of its own for each capture,
 * uploaded to the server's storage, or with a refusal. The server is
 * taken from the system properties xmpp.host, xmpp.port and xmpp.domain that the pom passes on;
 * the password follows the app's rule (XmppConnectManager.getPassword).
 */
package com.cysanix.dingweibao.peers;

import com.cysanix.dingweibao.ado.ServerCfgDBManager;
import com.cysanix.dingweibao.control.remote.RemoteManager;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.utility.ContentCode.UrlKey;
import com.cysanix.dingweibao.utility.MessageCode;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FamilyPhone {
	private String mPhone = null;
	private String mPassword = null;
	// the answers to our subscription requests, by the bare JID that answered
	private Map<String, Presence.Type> mAnswerMap = new ConcurrentHashMap<String, Presence.Type>();
	private String mStatus = null;
	// the chat bodies that came, by the phone that sent them, the oldest first
	private Map<String, BlockingQueue<String>> mChatMap = new ConcurrentHashMap<String, BlockingQueue<String>>();
	private volatile ServerCfgDBManager mStorage = null;
	private XMPPTCPConnection mConnection = null;
	private Roster mRoster = null;
	// where the phone says it is: coordinate type, "latitude,longitude", address; null refuses
	private volatile String[] mLocation = null;

	public FamilyPhone(String phone) {
		mPhone = phone;
		mPassword = XmppConnectManager.getPassword(phone);
	}

	/**
	 * Where the phone is from now on, in the coordinates of the type ("wgs84" for its GPS)
	 */
	public void setLocation(String coorType, double latitude, double longitude, String address) {
		mLocation = new String[] {coorType, latitude + MessageCode.ATTRIBUTE_COMMA + longitude, address};
	}

	/**
	 * How the requests for a capture are answered: with a small file of its own for each,
	 * uploaded through this client of the server's storage; null (the default) refuses them. A
	 * request to listen in is accepted, or refused, the same way.
	 */
	public void setCapture(ServerCfgDBManager storage) {
		mStorage = storage;
	}

	/**
	 * Connects and logs in with a new connection, so it also brings the phone back after
	 * goOffline(). Requests that came while the phone was offline are answered as they arrive.
	 */
	public void login() throws Exception {
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setServiceName(System.getProperty("xmpp.domain", "localhost"))
				.setHost(System.getProperty("xmpp.host", "127.0.0.1"))
				.setPort(Integer.parseInt(System.getProperty("xmpp.port", "15222")))
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.setResource("phone")
				.setSendPresence(false)
				.build();
		mConnection = new XMPPTCPConnection(config);
		mRoster = Roster.getInstanceFor(mConnection);
		mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		mConnection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) throws NotConnectedException {
				answer(stanza);
			}
		}, StanzaTypeFilter.PRESENCE);
		mConnection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) throws NotConnectedException {
				answerChat((Message) stanza);
			}
		}, MessageTypeFilter.CHAT);
		mConnection.connect();

		AccountManager accountManager = AccountManager.getInstance(mConnection);
		accountManager.sensitiveOperationOverInsecureConnection(true);
		try {
			accountManager.createAccount(mPhone, mPassword);
		} catch (XMPPException.XMPPErrorException e) {
			// a conflict means the phone is registered already
			if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict)
				throw e;
		}
		mConnection.login(mPhone, mPassword);
		mConnection.sendStanza(newPresence(Presence.Type.available, null));
	}

	/**
	 * Adds the phone to the roster, which asks it for subscription.
	 */
	public void requestSubscription(String phone) throws Exception {
		mRoster.createEntry(getJID(phone), phone, null);
	}

	/**
	 * Sends the phone's presence to all who are subscribed to it.
	 *
	 * @param net 1 WiFi, 0 mobile
	 * @param subnet the telephony network type
	 */
	public void publish(int net, int subnet, String wifi, int battery) throws NotConnectedException {
		mStatus = "dwb#" + net + "#" + subnet + "#" + wifi + "#" + battery;
		mConnection.sendStanza(newPresence(Presence.Type.available, null));
	}

	/**
	 * Disconnects, which sends the unavailable presence.
	 */
	public void goOffline() {
		mConnection.disconnect();
	}

	/**
	 * Removes the phone from the roster, as loaded from the server; the server then cancels the
	 * subscriptions both ways.
	 */
	public void remove(String phone) throws Exception {
		mRoster.reloadAndWait();
		RosterEntry entry = mRoster.getEntry(getJID(phone));
		if (entry != null)
			mRoster.removeEntry(entry);
	}

	/**
	 * Waits up to ten seconds for the phone's answer to our subscription request: subscribed,
	 * unsubscribed, or null when none came.
	 */
	public Presence.Type awaitAnswer(String phone) throws InterruptedException {
		for (int i = 0; i < 1000 && !mAnswerMap.containsKey(getJID(phone)); i++)
			Thread.sleep(10);
		return mAnswerMap.get(getJID(phone));
	}

	public void sendChat(String phone, String body) throws NotConnectedException {
		Message message = new Message(getJID(phone), Message.Type.chat);
		message.setBody(body);
		mConnection.sendStanza(message);
	}

	/**
	 * Waits up to ten seconds for the next chat message from the phone: its body, or null
	 */
	public String awaitChat(String phone) throws InterruptedException {
		return getChatQueue(phone).poll(10, TimeUnit.SECONDS);
	}

	private BlockingQueue<String> getChatQueue(String phone) {
		mChatMap.putIfAbsent(phone, new LinkedBlockingQueue<String>());
		return mChatMap.get(phone);
	}

	/**
	 * A locate request gets ACTION_DWACK#coorType#latitude,longitude#radius#phoneTime#address, a
	 * request of RemoteManager its answer; any other message is kept for awaitChat
	 */
	private void answerChat(Message message) throws NotConnectedException {
		if (message.getBody() == null)
			return;
		String phone = XmppStringUtils.parseLocalpart(message.getFrom());
		String[] fields = message.getBody().split("#");
		if (MessageCode.ACTION_DW.equals(message.getBody())) {
			String body = MessageCode.ACTION_DWACK;
			String[] location = mLocation;
			if (location != null) {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				body += "#" + location[0] + "#" + location[1] + "#30#" + time + "#" + location[2];
			}
			sendChat(phone, body);
			return;
		}
		for (int remote = 0; remote < RemoteManager.ACTIONS.length; remote++) {
			if (fields[0].equals(RemoteManager.ACTIONS[remote])) {
				sendChat(phone, RemoteManager.ACKS[remote] + capture(remote, phone, fields));
				return;
			}
		}
		getChatQueue(phone).add(message.getBody());
	}

	/**
	 * The answer's #name for each file stored for the phone (#phone, called back, to listen in), or
	 * "" to refuse
	 */
	private String capture(int remote, String phone, String[] fields) {
		ServerCfgDBManager storage = mStorage;
		if (storage == null)
			return "";
		if (remote == RemoteManager.REMOTE_MONITOR)
			return "#" + phone;
		String names = "";
		int number = remote == RemoteManager.REMOTE_PICTURE ? Integer.parseInt(fields[1]) : 1;
		for (int i = 0; i < number; i++) {
			JSONObject uploadInfo = storage.getUploadInfoFromServer(RemoteManager.TYPES[remote], mPhone, phone);
			byte[] data = (RemoteManager.TYPES[remote] + " of " + mPhone).getBytes();
			if (uploadInfo == null || !storage.uploadFile2Server(uploadInfo, data))
				return "";
			names += "#" + uploadInfo.optString(UrlKey.STORAGE_RETFILENAME);
		}
		return names;
	}

	/**
	 * What the phone does with each stanza that reaches it.
	 */
	private void answer(Stanza stanza) throws NotConnectedException {
		Presence.Type type = ((Presence) stanza).getType();
		String from = XmppStringUtils.parseBareJid(stanza.getFrom());
		if (type == Presence.Type.subscribe)
			answerSubscribe(from);
		if (type == Presence.Type.subscribed || type == Presence.Type.unsubscribed)
			mAnswerMap.put(from, type);
	}

	private void answerSubscribe(String from) throws NotConnectedException {
		mConnection.sendStanza(newPresence(Presence.Type.subscribed, from));
		// a known phone only gets the answer; a new one is asked back and told our presence
		if (mRoster.getEntry(from) == null) {
			mConnection.sendStanza(newPresence(Presence.Type.subscribe, from));
			mConnection.sendStanza(newPresence(Presence.Type.available, from));
		}
	}

	private Presence newPresence(Presence.Type type, String to) {
		Presence presence = new Presence(type);
		presence.setTo(to);
		if (type == Presence.Type.available)
			presence.setStatus(mStatus);
		return presence;
	}

	private String getJID(String phone) {
		return phone + "@" + mConnection.getServiceName();
	}
}
