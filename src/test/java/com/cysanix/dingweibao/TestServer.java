package com.cysanix.dingweibao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.xmpp.XmppConnectManager;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.peers.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Starts the replacement server for a test and points the app's HTTP at it, logs the app in to
 * XMPP, and follows the messages that the app sends to a handler name.
 */
public class TestServer {

	public static ConfigServer start() throws IOException {
		ConfigServer server = new ConfigServer(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * A phone number of its own: the XMPP server keeps its users and rosters from run to run
	 */
	public static String newPhone() {
		return String.format("13%09d", new Random().nextInt(1000000000));
	}

	/**
	 * Makes the phone the ready account and waits up to ten seconds for its XMPP login
	 */
	public static void login(MainApp app, String phone) throws InterruptedException {
		app.mAccountManager.getAccountInfo().setPhone(phone);
		app.mAccountManager.getAccountInfo().setRegistered(true);
		app.getInit().connect();
		for (int i = 0; i < 1000 && app.mXmppConnectManager.getConnectStatus() != XmppConnectManager.CONNECT_STATUS_CONNECTED; i++) {
			Thread.sleep(10);
		}
	}

	/**
	 * The device of the account that the server keeps under the phone, or null
	 */
	public static DeviceInfo getDevice(MainApp app, String account, String phone) {
		List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
		app.mDataBaseManager.getServerCfgDBManager().getListofDeviceTBLFromServer(deviceList, account);
		for (DeviceInfo deviceInfo : deviceList) {
			if (deviceInfo.getPhone().equals(phone))
				return deviceInfo;
		}
		return null;
	}

	public static List<Message> listen(MainApp app, String name) {
		final List<Message> messages = new ArrayList<Message>();
		app.mHandlerManager.put(name, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
		return messages;
	}

	/**
	 * Runs the main looper until a message of what has come, for up to ten seconds; null if none
	 */
	public static Message await(List<Message> messages, int what) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message message : messages) {
				if (message.what == what) {
					return message;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * A GSM SMS-DELIVER from an international number, with the text in UCS-2
	 */
	private static byte[] deliverPdu(String digits, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {0, 0x04, (byte) digits.length(), (byte) 0x91});
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (digits.charAt(i) - '0'));
		}
		pdu.write(new byte[] {0, 0x08, 0x62, 0x50, 0x10, 0, 0, 0, 0x23});
		byte[] body = text.getBytes("UTF-16BE");
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	/**
	 * Delivers the SMS to the app as the phone's radio does
	 */
	public static void receiveSms(MainApp app, String digits, String text) throws Exception {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {deliverPdu(digits, text)});
		app.sendBroadcast(intent);
	}
}
