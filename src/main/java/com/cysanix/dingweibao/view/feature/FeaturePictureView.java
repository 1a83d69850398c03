package com.cysanix.dingweibao.view.feature;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.remote.RemoteManager;
import com.cysanix.dingweibao.utility.MessageCode;

/**
 * The Picture tab: the device takes photos, which are shown side by side as they come; a new
 * request clears the last ones.
 */
public class FeaturePictureView extends FeatureRemoteView {
	private LinearLayout mPictureLayout = null;

	public FeaturePictureView(MainApp context, View view) {
		// the photos of a request
		super(context, view, RemoteManager.REMOTE_PICTURE, 3);
		mPictureLayout = (LinearLayout) view.findViewById(R.id.id_pictures);
	}

	@Override
	protected void onCapture(Bundle data) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(BitmapFactory.decodeFile(data.getString(MessageCode.KEY_PICTUREFILEPATH)));
		mPictureLayout.addView(imageView);
	}

	@Override
	protected void onRequest() {
		mPictureLayout.removeAllViews();
	}
}
