package com.cysanix.dingweibao.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MCWaitingWindowTest {
	private MainApp mApp = (MainApp) RuntimeEnvironment.getApplication();
	private View mParent = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);

	private MCWaitingWindow newWindow() {
		return new MCWaitingWindow(mApp, mParent, R.color.dialog_bg, R.layout.dialog_waiting_layout);
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// As FeatureActivity's locate wait: the prompt comes after 8 s and a tap that answers false closes the window
	@Test
	public void promptComesAfterItsDelayAndATapAnsweredFalseClosesTheWindow() {
		final int[] prompts = { 0 };
		MCWaitingWindow window = newWindow();
		window.prompt("timeout", 8);
		window.start(30);
		window.setonPromptListener(new MCWaitingWindow.onPromptListener() {
			@Override
			public boolean onPrompt() {
				prompts[0]++;
				return false;
			}
		});
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		TextView prompt = (TextView) popup.getContentView().findViewById(R.id.id_prompt);
		idle(7);
		assertEquals(View.GONE, prompt.getVisibility());
		idle(1);
		assertEquals("timeout", prompt.getText().toString());

		prompt.performClick();
		assertEquals(1, prompts[0]);
		assertFalse(popup.isShowing());
		window.dismiss();
	}

	// As AuthorizedActivity, which waits for its list as it opens: no window shows before the screen has its own
	@Test
	public void aWaitStartedAsTheScreenOpensShowsOnceTheScreenHasItsWindow() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		MCWaitingWindow window = new MCWaitingWindow(mApp, controller.get().findViewById(android.R.id.content),
				R.color.dialog_bg, R.layout.dialog_waiting_layout);
		window.start(30);
		idle(0);
		assertNull(shadowOf(mApp).getLatestPopupWindow());
		controller.start().resume().visible();
		idle(0);
		assertTrue(shadowOf(mApp).getLatestPopupWindow().isShowing());
		window.dismiss();
	}

	// As AccountRegisterActivity: the countdown closes the window, but after stop the prompt stays up
	@Test
	public void countdownClosesTheWindowUnlessStopped() {
		newWindow().start(3);
		PopupWindow counted = shadowOf(mApp).getLatestPopupWindow();
		MCWaitingWindow window = newWindow();
		window.prompt("wait", 8);
		window.start(3);
		window.stop();
		window.prompt("failed", 0);
		PopupWindow stopped = shadowOf(mApp).getLatestPopupWindow();
		idle(10);

		assertFalse(counted.isShowing());
		assertTrue(stopped.isShowing());
		TextView prompt = (TextView) stopped.getContentView().findViewById(R.id.id_prompt);
		assertEquals("failed", prompt.getText().toString());
	}
}
