package com.cysanix.dingweibao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.peers.ConfigServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the replacement server for a test and points the app's HTTP at it, and follows the
 * messages that the app sends to a handler name.
 */
public class TestServer {

	public static ConfigServer start() throws IOException {
		ConfigServer server = new ConfigServer(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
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
}
