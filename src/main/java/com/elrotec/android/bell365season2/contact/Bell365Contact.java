/*
 * Looks up a picked contact Uri with a managed query, then queries the phone data table by that
 * contact's _ID, and returns one phone number as a string.
 */
package com.elrotec.android.bell365season2.contact;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Address Book
 *
 */
public class Bell365Contact {

	/**
	 * Two distinct int codes, 1 and 2, that callers can compare against.
	 */
	public final static int PICK_CONTACT = 1;
	public final static int PICK_PHONE_NUMBER = 2;

	/**
	 * Get Contacts
	 */
	public static String extractPhoneNumber(Activity activity, Uri uri) {
		// Stays empty unless activity and uri are non-null, the contact query has a first row, and
		// that row reports a phone number.
		String phoneNumber = "";

		if (activity != null && uri != null) {

			Cursor cursor = activity.managedQuery(uri, null, null, null, null);

			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER counts as set only when its text equals "1" ignoring case,
				// which maps to "true" for parseBoolean.
				if (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1") ? "true" : "false")) {

					Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,	ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {id}, null);
					// Each row overwrites phoneNumber, so a contact with several numbers yields
					// the number on the last row.
					while (phones.moveToNext()) {
						phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					phones.close();
				}
			}
		}
		return phoneNumber;
	}

}
