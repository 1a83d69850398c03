package com.cysanix.dingweibao.control.main;

import java.util.concurrent.ConcurrentHashMap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cysanix.dingweibao.utility.DebugFactory;

/**
 * Name to Handler registry. Screens and managers register their handler under a name and others
 * reach them by that name from any thread; a message to a name that nobody holds is dropped.
 */
public class HandlerManager {
	private boolean mIsDebug = false;
	private ConcurrentHashMap<String, Handler> mHandlerMap = new ConcurrentHashMap<String, Handler>();

	public HandlerManager(boolean isDebug) {
		mIsDebug = isDebug;
	}

	/**
	 * Registers the handler, replacing any handler held under the same name.
	 */
	public void put(String name, Handler handler) {
		if (name != null && handler != null)
			mHandlerMap.put(name, handler);
	}

	public void remove(String name) {
		if (name != null)
			mHandlerMap.remove(name);
	}

	public Handler get(String name) {
		if (name == null)
			return null;
		return mHandlerMap.get(name);
	}

	/**
	 * Queues the message on the named handler's thread. The data may be null.
	 */
	public void sendMessage(String name, int what, Bundle data) {
		new DebugFactory().debug(mIsDebug, name, what);
		Handler handler = get(name);
		if (handler == null)
			return;
		Message msg = handler.obtainMessage(what);
		if (data != null)
			msg.setData(data);
		handler.sendMessage(msg);
	}
}
