/*
 * Runs the app under Robolectric after starting the replacement server. It builds every activity
 * that the launcher intent and each following start lead to, then prints the title and visible
 * texts of the last one.
 */
package com.cysanix.dingweibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (scripts/start.sh runs it alone, with -Dtest=Launcher): the replacement server, then
 * the app from its launcher intent; it follows the screens the app opens and prints the texts of
 * the one that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// setup() takes each activity to its resumed state, and idling the main looper runs the
		// work it posted, so a screen that starts another screen at launch is followed. The loop
		// ends once no new start is queued.
		while (intent != null) {
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Text comes first, then the hint in parentheses, then the content description; a view
			// with none of these prints nothing.
			CharSequence text = textView.getText().length() > 0 ? textView.getText()
					: textView.getHint() != null ? "(" + textView.getHint() + ")" : view.getContentDescription();
			if (text != null)
				System.out.println("[" + view.getClass().getSimpleName() + "] " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
