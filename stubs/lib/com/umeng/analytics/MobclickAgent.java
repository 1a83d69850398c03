/*
 * Stand-in for the Umeng analytics client (com.umeng.analytics.MobclickAgent). The real client
 * reports page visits to its maker's servers, which no machine here may reach; this one only
 * counts the screens that are in the foreground, so the app's calls run.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private static int mResumedCount = 0;

	public static synchronized void onResume(Context context) {
		mResumedCount++;
	}

	public static synchronized void onPause(Context context) {
		if (mResumedCount > 0)
			mResumedCount--;
	}
}
