package com.cysanix.dingweibao.view.feature;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.remote.RemoteManager;
import com.cysanix.dingweibao.utility.MessageCode;

/**
 * What the Record, Camera, Picture and Monitor tabs share: a start button that asks the current
 * device through the remote manager, and a status line that follows the answer on the tab's
 * MessageCode block. The handler is registered under the tab's class name, so a tab built again
 * takes it over.
 */
public abstract class FeatureRemoteView {
	protected MainApp mContext = null;
	protected TextView mStatusTextView = null;
	private Button mStartButton = null;
	private int mBase = 0;

	protected FeatureRemoteView(MainApp context, View view, final int remote, final int value) {
		mContext = context;
		mBase = RemoteManager.BASES[remote];
		mStatusTextView = (TextView) view.findViewById(R.id.id_status);
		mStartButton = (Button) view.findViewById(R.id.id_start);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.mRemoteManager.sendRequest(remote, mContext.mDeviceManager.getDevicePhone(), value);
			}
		});
		mContext.mHandlerManager.put(getClass().getSimpleName(), mHandler);
	}

	/**
	 * The capture has come: the data holds the path of a file of it, or nothing when the device
	 * calls back to be listened to
	 */
	protected abstract void onCapture(Bundle data);

	/**
	 * The request has been sent
	 */
	protected void onRequest() {
	}

	/*********************************************************************************************
	 * 远程功能消息接收处理器
	 ********************************************************************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int offset = msg.what - mBase;
			// the monitor's end tells its result as the offset of the other blocks
			if (msg.what == MessageCode.MSG_MONITOR_FINISH) {
				int errorId = msg.getData().getInt(MessageCode.KEY_ERRORID);
				offset = (errorId == 0) ? 4 : errorId;
			}
			String[] statusArray = mContext.getResources().getStringArray(R.array.remoteStatusArray);
			if (offset >= 0 && offset < statusArray.length) {
				mStatusTextView.setText(statusArray[offset]);
				// the button waits while a request is under way
				mStartButton.setEnabled(offset > 3);
			}
			if (offset == 1) {
				onRequest();
			} else if (offset == 4) {
				onCapture(msg.getData());
			}
		}
	};
}
