/*
 * Shows the privacy settings screen for the current device as four list preferences and saves each
 * choice as soon as it is made. The location choice is read from the current DeviceInfo and
 * written back to it, and then stored through the device database under that device's phone. The
 * record, picture and camera choices live in DefaultSharedPreferences under the phone read once at
 * creation, and each defaults to index 1. Every list uses its chosen value as an index for
 * setValueIndex and also into its string array for the summary, so entry values must be the
 * strings "0" to n-1.
 */
package com.cysanix.dingweibao.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cysanix.dingweibao.R;
import com.cysanix.dingweibao.control.main.DefaultSharedPreferences;
import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

public class LocalSettingsActivity extends SherlockPreferenceActivity {

	private MainApp mContext = null;

	/**
	 * The theme and action bar are set up before super.onCreate builds the window, and preferences
	 * can only be looked up after addPreferencesFromResource has loaded them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		mContext = (MainApp) getApplicationContext();
		mContext.addActivity(this);

		// initialize layout
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_localsettings);

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.local_settings);

		DeviceInfo deviceInfo = mContext.mDeviceManager.getDeviceInfo();
		final String phone = (deviceInfo != null) ? deviceInfo.getPhone() : null;
		// With no current device the location list starts at PRIVACY_LOCATION_DETAIL; otherwise
		// the device's stored value is used, and that value must be a valid index into
		// privacyLocateArray.
		int value = DeviceInfo.PRIVACY_LOCATION_DETAIL;
		if (deviceInfo == null) {
			value = DeviceInfo.PRIVACY_LOCATION_DETAIL;
		} else {
			value = deviceInfo.getLocationPrivacy();
		}

		final ListPreference mLocateList = (ListPreference) findPreference("appPrivacyLocatePref");
		mLocateList.setValueIndex(value);
		mLocateList.setSummary(mContext.getResources().getStringArray(
				R.array.privacyLocateArray)[value]);
		mLocateList
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Fetched again on each change, so the change goes to whichever device is
						// current at that moment; with none, only the summary changes.
						DeviceInfo deviceInfo = mContext.mDeviceManager
								.getDeviceInfo();
						// newValue is the selected entry value as a string; for example "2" gives
						// index 2, which picks the third summary string and is also stored as the
						// device's privacy level.
						int summaryIndex = Integer
								.valueOf((String) newValue);
						mLocateList
								.setSummary(mContext.getResources()
										.getStringArray(
												R.array.privacyLocateArray)[summaryIndex]);
						if (deviceInfo != null) {
							deviceInfo.setLocationPrivacy(summaryIndex);
							mContext.mDeviceManager.getDeviceDB().modify(
									deviceInfo.getPhone(), deviceInfo);
						}
						return true;
					}
				});

		DefaultSharedPreferences prefShare = new DefaultSharedPreferences(
				mContext);

		// phone is fixed at creation, so these three lists keep writing under the device that was
		// current when the screen opened, unlike the location list, which looks the device up
		// again on each change.
		int iIndex = prefShare.getInt(phone, "FriendRecordPref", 1);
		final ListPreference mReocrdListPref = (ListPreference) findPreference("appPrivacyRecordPref");
		mReocrdListPref.setValueIndex(iIndex);
		mReocrdListPref.setSummary(mContext.getResources().getStringArray(
				R.array.privacyRecordArray)[iIndex]);
		mReocrdListPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						int iIndex = Integer.valueOf((String) newValue);
						DefaultSharedPreferences prefShare = new DefaultSharedPreferences(
								mContext);
						prefShare.putInt(phone, "FriendRecordPref", iIndex);
						mReocrdListPref.setSummary(mContext.getResources()
								.getStringArray(R.array.privacyRecordArray)[iIndex]);
						return true;
					}
				});

		iIndex = prefShare.getInt(phone, "FriendPicturePref", 1);
		final ListPreference mPictureListPref = (ListPreference) findPreference("appPrivacyPicturePref");
		mPictureListPref.setValueIndex(iIndex);
		mPictureListPref.setSummary(mContext.getResources().getStringArray(R.array.privacyPictureArray)[iIndex]);
		mPictureListPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						int iIndex = Integer.valueOf((String) newValue);
						DefaultSharedPreferences prefShare = new DefaultSharedPreferences(
								mContext);
						prefShare.putInt(phone, "FriendPicturePref", iIndex);
						mPictureListPref.setSummary(mContext.getResources().getStringArray(R.array.privacyPictureArray)[iIndex]);
						return true;
					}
				});
		
		iIndex = prefShare.getInt(phone, "FriendCameraPref", 1);
		final ListPreference mCameraListPref = (ListPreference) findPreference("appPrivacyCameraPref");
		mCameraListPref.setValueIndex(iIndex);
		mCameraListPref.setSummary(mContext.getResources().getStringArray(R.array.privacyCameraArray)[iIndex]);
		mCameraListPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						int iIndex = Integer.valueOf((String) newValue);
						DefaultSharedPreferences prefShare = new DefaultSharedPreferences(
								mContext);
						prefShare.putInt(phone, "FriendCameraPref", iIndex);
						mCameraListPref.setSummary(mContext.getResources().getStringArray(R.array.privacyCameraArray)[iIndex]);
						return true;
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView();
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
		// Up finishes the screen and returns false; every other item is reported as handled and
		// nothing else is done.
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
			ret = false;
		}
		return ret;
	}

	/**
	 * Called on every resume, so the icon follows the selected device. It changes only when the
	 * selected index lies inside the device list, and otherwise keeps its previous icon.
	 */
	public void refreshView() {
		int deviceIndex = mContext.mDeviceManager.getDeviceIndex();

		if (deviceIndex >= 0
				&& deviceIndex < mContext.mDeviceManager.mDeviceList
						.getListSize()) {
			// Title color icon
			Drawable icon = mContext.mDeviceManager
					.getHeadDrawable(deviceIndex);
			getSupportActionBar().setIcon(icon);
		}
	}
}
