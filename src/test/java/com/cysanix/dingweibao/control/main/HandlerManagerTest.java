package com.cysanix.dingweibao.control.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanix.dingweibao.utility.MessageCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerManagerTest {
	private final List<String> mReceived = new ArrayList<String>();

	private Handler recorder(final String tag) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mReceived.add(tag + ":" + msg.what + ":" + msg.getData().getString("phone"));
			}
		};
	}

	@Test
	public void deliversFromAnyThreadOnTheHandlersThread() throws Exception {
		final HandlerManager manager = new HandlerManager(false);
		manager.put("MainActivity", recorder("main"));
		Thread worker = new Thread(new Runnable() {
			public void run() {
				Bundle data = new Bundle();
				data.putString("phone", "13912345678");
				manager.sendMessage("MainActivity", MessageCode.MSG_DEVICE_ADD, data);
				manager.sendMessage("MainActivity", MessageCode.MSG_WAITING_FINISH, null);
			}
		});
		worker.start();
		worker.join();
		// Nothing runs on the worker: delivery waits for the main looper.
		assertEquals(0, mReceived.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("main:" + MessageCode.MSG_DEVICE_ADD + ":13912345678", mReceived.get(0));
		assertEquals("main:" + MessageCode.MSG_WAITING_FINISH + ":null", mReceived.get(1));
	}
}
