/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have: audio rows
 * in SQLite with the columns the app reads and writes, and a file per row for openFile. It answers the
 * external and internal MediaStore.Audio.Media URIs. Registered by AppHost for the tests and the start
 * command.
 */
package com.elrotec.android.bell365season2.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;
    private File root;

    @Override
    public boolean onCreate() {
        root = new File(getContext().getCacheDir(), "media-store");
        // Rows live in an in-memory database, so they last only as long as this provider object,
        // where the device's media store keeps them on disk across restarts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, "
                + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, " + MediaStore.MediaColumns.TITLE + " TEXT, " + MediaStore.Audio.AudioColumns.TITLE_KEY + " TEXT, "
                + MediaStore.MediaColumns.RELATIVE_PATH + " TEXT, " + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                + MediaStore.MediaColumns.SIZE + " INTEGER, " + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER, " + MediaStore.MediaColumns.DURATION + " INTEGER, "
                + MediaStore.Audio.AudioColumns.IS_RINGTONE + " INTEGER DEFAULT 0, " + MediaStore.Audio.AudioColumns.IS_NOTIFICATION + " INTEGER DEFAULT 0, "
                + MediaStore.Audio.AudioColumns.IS_ALARM + " INTEGER DEFAULT 0, " + MediaStore.Audio.AudioColumns.IS_MUSIC + " INTEGER DEFAULT 0, "
                + MediaStore.MediaColumns.IS_PENDING + " INTEGER DEFAULT 0, " + MediaStore.MediaColumns.DATA + " TEXT)");
        // Like a device, the internal volume comes with a preinstalled ringtone.
        ContentValues system = new ContentValues();
        system.put(MediaStore.MediaColumns.DISPLAY_NAME, "기본 벨소리.ogg");
        system.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        system.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, 1);
        insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, system);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // For a collection URI without an id, this answers the MIME type of the volume's first
        // row, or null when the volume is empty. MediaStore answers a directory type for a
        // collection.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", volume(uri));
        String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String relativePath = withSlash(row);
        if (!row.containsKey(MediaStore.MediaColumns.TITLE) && name != null) {
            row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        row.put(MediaStore.Audio.AudioColumns.TITLE_KEY, String.valueOf(row.getAsString(MediaStore.MediaColumns.TITLE)).toLowerCase());
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            // Two rows with the same volume, RELATIVE_PATH and DISPLAY_NAME get the same DATA path
            // and share one file here, where MediaStore gives the later row a unique file name.
            row.put(MediaStore.MediaColumns.DATA, new File(new File(root, volume(uri) + "/" + (relativePath == null ? "" : relativePath)), String.valueOf(name)).getPath());
        }
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert("audio", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(collection(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        ContentValues row = new ContentValues(values);
        withSlash(row);
        // A new RELATIVE_PATH or DISPLAY_NAME changes only the row; DATA and the file stay where
        // they were, where MediaStore moves or renames the file.
        int count = db.update("audio", row, where, args.toArray(new String[0]));
        if (Integer.valueOf(0).equals(row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) {
            // Like a device, publishing a row reads its size from the file the app wrote.
            try (Cursor cursor = db.query("audio", new String[]{"_id", MediaStore.MediaColumns.DATA}, where, args.toArray(new String[0]), null, null, null)) {
                while (cursor.moveToNext()) {
                    ContentValues size = new ContentValues();
                    size.put(MediaStore.MediaColumns.SIZE, new File(cursor.getString(1)).length());
                    db.update("audio", size, "_id = ?", new String[]{cursor.getString(0)});
                }
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        try (Cursor cursor = db.query("audio", new String[]{MediaStore.MediaColumns.DATA}, where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("audio", where, args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The media store keeps RELATIVE_PATH with a trailing slash, whatever it was given. */
    private static String withSlash(ContentValues row) {
        String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (relativePath != null && !relativePath.endsWith("/")) {
            relativePath += "/";
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        }
        return relativePath;
    }

    /** content://media/<volume>/audio/media[/<id>]: the row's volume, its id if given, then the caller's selection. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("volume = ?");
        args.add(volume(uri));
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 3) {
            where.append(" AND _id = ?");
            args.add(segments.get(3));
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where.toString();
    }

    private static String volume(Uri uri) {
        return "internal".equals(uri.getPathSegments().get(0)) ? "internal" : "external";
    }

    private static Uri collection(Uri uri) {
        return "internal".equals(volume(uri)) ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
}
