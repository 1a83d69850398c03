package com.cysanix.dingweibao.view.feature;

import android.os.Bundle;
import android.view.View;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.remote.RemoteManager;
import com.cysanix.dingweibao.view.CameraActivity;

/**
 * The Camera tab: the device films a clip, which plays in CameraActivity once it has come.
 */
public class FeatureCameraView extends FeatureRemoteView {
	public FeatureCameraView(MainApp context, View view) {
		// the seconds of a clip
		super(context, view, RemoteManager.REMOTE_CAMERA, 10);
	}

	@Override
	protected void onCapture(Bundle data) {
		mContext.startActivity(CameraActivity.class, data);
	}
}
