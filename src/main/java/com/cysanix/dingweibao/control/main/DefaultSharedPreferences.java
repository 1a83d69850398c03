package com.cysanix.dingweibao.control.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences. The per phone forms keep one value for each phone under the key
 * joined to the phone, so every family member has its own settings.
 */
public class DefaultSharedPreferences {
	private SharedPreferences mSharedPreferences = null;

	public DefaultSharedPreferences(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private String getPhoneKey(String phone, String key) {
		return phone + "_" + key;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}

	/**
	 * Reads a number that a list preference keeps as text.
	 */
	public int getIntFromString(String key, int defValue) {
		String value = mSharedPreferences.getString(key, null);
		if (value == null)
			return defValue;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public String getString(String phone, String key, String defValue) {
		return mSharedPreferences.getString(getPhoneKey(phone, key), defValue);
	}

	public void putString(String phone, String key, String value) {
		mSharedPreferences.edit().putString(getPhoneKey(phone, key), value).commit();
	}

	public int getInt(String phone, String key, int defValue) {
		return mSharedPreferences.getInt(getPhoneKey(phone, key), defValue);
	}

	public void putInt(String phone, String key, int value) {
		mSharedPreferences.edit().putInt(getPhoneKey(phone, key), value).commit();
	}
}
