/*
 * Registers with the application object for as long as it lives and sets up an action bar with an
 * up arrow. It then fills two text views with the app's name and with its version name and code.
 * Usage analytics are told of each resume and pause.
 */
package com.cysanix.dingweibao.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.BuildConfig;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends SherlockActivity {
	private MainApp mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// addActivity here pairs with removeActivity in onDestroy.
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);
		// The theme and action bar are set before super.onCreate, because Android applies a theme
		// only when it is set before the window is built.
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(R.string.title_about);
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);

		String versionName = "";
		try {
			// If the lookup throws, versionName stays empty and the version line still shows the
			// code.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
		((TextView) findViewById(R.id.id_name)).setText(mContext.getAppName());
		((TextView) findViewById(R.id.id_version)).setText(getString(R.string.about_version,
				versionName, BuildConfig.VERSION_CODE));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow only finishes this screen, going back to whatever screen lies below it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
