package com.cysanix.dingweibao.view.feature;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.remote.RemoteManager;

/**
 * The Monitor tab: the device calls this phone back, and the user listens to its surroundings on
 * that call.
 */
public class FeatureMonitorView extends FeatureRemoteView {
	private TextView mHintTextView = null;

	public FeatureMonitorView(MainApp context, View view) {
		super(context, view, RemoteManager.REMOTE_MONITOR, 0);
		mHintTextView = (TextView) view.findViewById(R.id.id_hint);
		refreshView();
	}

	/**
	 * Names the phone that the device calls back, the account's
	 */
	public void refreshView() {
		mHintTextView.setText(mContext.getString(R.string.monitor_hint,
				mContext.mAccountManager.getAccountInfo().getPhone()));
	}

	@Override
	protected void onCapture(Bundle data) {
		mStatusTextView.setText(R.string.monitor_calling);
	}
}
