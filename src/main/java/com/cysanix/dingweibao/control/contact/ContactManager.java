package com.cysanix.dingweibao.control.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.cysanix.dingweibao.control.main.MainApp;

/**
 * The contacts kept on this phone.
 */
public class ContactManager {
	private MainApp mContext = null;

	public ContactManager(MainApp context) {
		mContext = context;
	}

	/**
	 * Whether the phone is one of the contacts; false when the contacts cannot be read
	 */
	public boolean isAlreadyCheck(String phone) {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
					new String[] {PhoneLookup._ID}, null, null, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
