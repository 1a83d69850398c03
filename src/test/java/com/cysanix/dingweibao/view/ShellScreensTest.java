/*
 * Checks two plain screens. The web screen opens the URL handed over by MainApp.startWebView. The
 * camera screen plays the clip named in its intent extra, then stops it and finishes when the
 * return button is pressed.
 */
package com.cysanix.dingweibao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

	@Test
	public void webPageOpensTheUrlThatStartWebViewHandsOn() {
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		// Under Robolectric the start is only recorded, so the intent is taken back below and
		// passed to buildActivity, which gives the activity the same extras.
		app.startWebView(WebActivity.class, "http://h.locator.example/safe.php");

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, started).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.id_webview);
		assertEquals("http://h.locator.example/safe.php", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void clipPlaysAndReturnStopsAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		// The activity reads the clip path from the "camerapath" extra.
		intent.putExtra("camerapath", "/sdcard/dingweibao/camera/clip.mp4");
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		VideoView videoView = (VideoView) activity.findViewById(R.id.id_surfaceView);
		ShadowVideoView shadow = shadowOf(videoView);
		assertEquals("/sdcard/dingweibao/camera/clip.mp4", shadow.getVideoPath());
		// Playback must begin during setup, with no user action.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		// The return click must stop playback as well as finish the activity, and both are
		// checked.
		activity.findViewById(R.id.id_return).performClick();
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
		assertTrue(activity.isFinishing());
	}
}
