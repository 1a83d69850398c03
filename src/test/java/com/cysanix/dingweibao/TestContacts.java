/*
 * Registers itself under the contacts authority so that the app's contact queries read the pairs
 * given to put.
 */
package com.cysanix.dingweibao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for a test: the contacts provider holding the given names and numbers,
 * listed all or looked up by number.
 */
public class TestContacts extends ContentProvider {
	private String[] mNameAndPhones = {};

	/**
	 * Arguments alternate name and number, so put("mother", "13900000002") gives one contact.
	 */
	public static void put(String... nameAndPhones) {
		Robolectric.buildContentProvider(TestContacts.class).create(ContactsContract.AUTHORITY)
				.get().mNameAndPhones = nameAndPhones;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// A phone_lookup query keeps only the pairs whose number equals the last path segment; any
		// other path lists all pairs.
		String lookup = uri.getPath().startsWith("/phone_lookup/") ? uri.getLastPathSegment() : null;
		for (int i = 0; i < mNameAndPhones.length; i += 2) {
			if (lookup != null && !lookup.equals(mNameAndPhones[i + 1]))
				continue;
			Object[] row = new Object[projection.length];
			for (int j = 0; j < projection.length; j++) {
				// Columns other than name and number get the pair's offset in the array (0, 2, 4,
				// ...), which gives each row a distinct value.
				row[j] = projection[j].equals(Phone.DISPLAY_NAME) ? mNameAndPhones[i]
						: projection[j].equals(Phone.NUMBER) ? mNameAndPhones[i + 1] : i;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are ignored: nothing is stored, and delete and update report zero rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
