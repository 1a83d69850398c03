/*
 * Plays the video file whose path arrives in the intent extra "camerapath", in a VideoView with a
 * media controller. Setup and playback errors are caught and logged through DebugFactory when the
 * app's debug flag is on, so a failed start leaves the screen open. The return button stops
 * playback and then finishes; the home button only finishes.
 */
package com.cysanix.dingweibao.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.umeng.analytics.MobclickAgent;

public class CameraActivity extends SherlockActivity {
	private MainApp mContext = null;
	private VideoView mVideoView = null;
	private MediaController mediaController=null;
	private String mPath = null;
	private Button mReturn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// 顶部的主标题栏和图标
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);		
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(R.string.camera_playing);
		getSupportActionBar().setIcon(R.drawable.icon_text_picture);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_layout);
		
		// 获取对应的Bundle的参数
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		// The path is read once here and not changed afterwards.
		mPath = bundle.getString("camerapath");
		
		// 获取对应的内容
		mVideoView = (VideoView)findViewById(R.id.id_surfaceView);
		mReturn = (Button)findViewById(R.id.id_return);
		mediaController = new MediaController(this); 

    	// 开始播放
    	try {
    	    mVideoView.setVideoPath(mPath);		      
			// The controller and the video view are linked both ways, then the controller is
			// hidden so playback starts with no controls showing.
			mVideoView.setMediaController(mediaController);
			mediaController.setMediaPlayer(mVideoView);
			mediaController.hide();
			mVideoView.requestFocus();
			mVideoView.start();
		}catch(Exception e) {
			new DebugFactory().debug(mContext.isDebug(),"CAMERA","start illegal");
		}
				
		mReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
		    	try {
		    		// Playback is stopped before finish, so a failure in stopPlayback is logged
		    		// and the screen is not closed.
		    		mVideoView.stopPlayback();  
					finish();
				}catch(Exception e) {
					new DebugFactory().debug(mContext.isDebug(),"CAMERA","stop illegal");
				}
			}
		});
	}
		
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.removeActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Home finishes and returns false; any other item returns true without action.
			ret = false;
		}
		return ret;
	}
}
