/*
 * Builds its screen from R.xml.settings and keeps the summary of the authorisation list in step
 * with its value. At start the summary shows the stored entry. On each change it shows the chosen
 * entry and passes the mode to the roster manager at once. The shortcut preference needs no code
 * here.
 */
package com.cysanix.dingweibao.view;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.MainApp;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's settings: the status-bar shortcut that MainActivity shows when it closes
 * ("appShortcutPref"), and how requests of family members are answered ("appAuthPref", one of
 * XmppRosterManager's subscription modes 1-4). A new mode holds from the next request on.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
	private MainApp mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle(R.string.title_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		final ListPreference authList = (ListPreference) findPreference("appAuthPref");
		// getEntry gives the label of the stored value, or null when nothing is stored yet.
		authList.setSummary(authList.getEntry());
		authList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The values are the strings "1" to "4", and mode 3 picks entry 2. This only works
				// if the entries are listed in mode order.
				int mode = Integer.parseInt((String) newValue);
				authList.setSummary(authList.getEntries()[mode - 1]);
				// The roster manager is told before the value is saved. Android saves the value
				// only after this listener returns true.
				mContext.mXmppRosterManager.setSubscriptionMode(mode);
				return true;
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
