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
	// the seconds of a clip
	private static final int CAMERA_SECONDS = 10;

	public FeatureCameraView(MainApp context, View view) {
		super(context, view, RemoteManager.REMOTE_CAMERA, CAMERA_SECONDS);
	}

	@Override
	protected void onCapture(Bundle data) {
		mContext.startActivity(CameraActivity.class, data);
	}
}
