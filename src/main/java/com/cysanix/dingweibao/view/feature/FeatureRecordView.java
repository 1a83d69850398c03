package com.cysanix.dingweibao.view.feature;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.control.remote.RemoteManager;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MessageCode;

/**
 * The Record tab: the device records a clip of its surroundings, which is played here once it has
 * come, and again on the play button.
 */
public class FeatureRecordView extends FeatureRemoteView {
	private Button mPlayButton = null;
	private MediaPlayer mMediaPlayer = null;
	private String mPath = null;

	public FeatureRecordView(MainApp context, View view) {
		// the seconds of a clip
		super(context, view, RemoteManager.REMOTE_RECORD, 15);
		mPlayButton = (Button) view.findViewById(R.id.id_play);
		mPlayButton.setEnabled(false);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
	}

	@Override
	protected void onCapture(Bundle data) {
		mPath = data.getString(MessageCode.KEY_RECORDFILEPATH);
		mPlayButton.setEnabled(true);
		play();
	}

	private void play() {
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mStatusTextView.setText(R.string.record_playing);
		} catch (Exception e) {
			new DebugFactory().error("RECORD", "The clip cannot be played", e);
			mStatusTextView.setText(R.string.record_play_fail);
		}
	}
}
