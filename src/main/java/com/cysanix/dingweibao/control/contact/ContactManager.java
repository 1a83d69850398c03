package com.cysanix.dingweibao.control.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts kept on this phone, and the ones the user has picked from them in the contact list
 * (by their positions in mContactList).
 */
public class ContactManager {
	private MainApp mContext = null;
	public List<ContactInfo> mContactList = new ArrayList<ContactInfo>();
	private List<Integer> mContactPositionList = new ArrayList<Integer>();

	public ContactManager(MainApp context) {
		mContext = context;
	}

	public void setContactPosition(int position, boolean isPicked) {
		mContactPositionList.remove(Integer.valueOf(position));
		if (isPicked)
			mContactPositionList.add(position);
	}

	public boolean isContactPosition(int position) {
		return mContactPositionList.contains(position);
	}

	/**
	 * The position of the first contact picked, or -1 when none is
	 */
	public int getFirstContactPosition() {
		if (mContactPositionList.isEmpty())
			return -1;
		return mContactPositionList.get(0);
	}

	public void clearContactPosition() {
		mContactPositionList.clear();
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
