package com.cysanix.dingweibao.control.contact;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.ContactInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NumberFactory;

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

	/**
	 * Reads the phone's contacts, one for each number, by name. A mobile number is kept without
	 * its country code, as the devices keep it; the list stays empty when the contacts cannot be
	 * read.
	 */
	public void load() {
		mContactList.clear();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
					new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				String phone = cursor.getString(1).replaceAll("[^0-9+]", "");
				if (NumberFactory.isPhoneNumber(phone))
					phone = NumberFactory.getPhoneNumber(phone);
				mContactList.add(new ContactInfo(cursor.getString(0), phone));
			}
		} catch (RuntimeException e) {
			new DebugFactory().error("CONTACT", "Read the contacts failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Lets the search box offer the contacts whose name or number begins with what is typed; the
	 * one chosen is picked, and the handler gets 51
	 */
	public void setAutoCompleteTextView(AutoCompleteTextView view, final Handler handler) {
		final List<String> contactTextList = new ArrayList<String>();
		for (ContactInfo contactInfo : mContactList) {
			contactTextList.add(contactInfo.getName() + " " + contactInfo.getPhone());
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(),
				android.R.layout.simple_dropdown_item_1line, contactTextList);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setContactPosition(contactTextList.indexOf(adapter.getItem(position)), true);
				handler.sendEmptyMessage(MessageCode.MSG_CONTACT_SELECTION);
			}
		});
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
		if (mContactPositionList.size() == 0)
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
