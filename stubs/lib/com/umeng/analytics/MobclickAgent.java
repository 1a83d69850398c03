/*
 * Stand-in for the Umeng analytics client (com.umeng.analytics.MobclickAgent). The real client
 * reports page visits to its maker's servers, which no machine here may reach; this one reports
 * nothing, so the app's calls run.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
