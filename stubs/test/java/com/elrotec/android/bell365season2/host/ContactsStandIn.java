/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: the contacts a test adds, answered to the two queries the contact picker's result
 * leads to (the picked contact, and the phone rows of a contact id).
 */
package com.elrotec.android.bell365season2.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private static final List<String[]> contacts = new ArrayList<>();

    /** Adds a contact with one phone number; returns the URI the contact picker would hand back. */
    public static Uri add(String name, String number) {
        contacts.add(new String[]{String.valueOf(contacts.size() + 1), name, number});
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contacts.size()));
    }

    @Override
    public boolean onCreate() {
        contacts.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
        String id = phones ? selectionArgs[0] : uri.getLastPathSegment();
        // Projection, selection and sort order are ignored and the columns are fixed, unlike the
        // contacts provider, which returns the columns asked for.
        MatrixCursor cursor = phones
                ? new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER})
                : new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        for (String[] contact : contacts) {
            if (contact[0].equals(id)) {
                cursor.addRow(phones ? new Object[]{contact[0], contact[2]} : new Object[]{contact[0], contact[1], "1"});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
