/*
 * Registers a local MP3 file in the device's MediaStore audio table so that it shows in the
 * phone's music library. It looks for existing rows by title. With no match it inserts a new row
 * with the path, title, size, MIME type, duration and music flag. With a match it updates the
 * first row's path and music flag by its _ID. Either way it broadcasts a media-scanner intent for
 * the row's URI, then closes the cursor and releases the MediaPlayer used to read the duration.
 */
package com.elrotec.android.bell365season2.media.mp3;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Mp3Utils {
    private static final String TAG = "[BellUtils]";
    public static void setMp3InPhone(Context context, String title, String filePath) {
            Uri mAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ;
            File fileArr = new File(filePath);
            // The player is prepared only to read the file's duration. A failed prepare is logged
            // and registration goes on.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(filePath);
                mp.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ContentValues values = new ContentValues();
            // DATA is the absolute path of the file, e.g. "/sdcard/a.mp3".
            values.put(MediaStore.MediaColumns.DATA,fileArr.getAbsolutePath());

            String[] selectionArgs = new String[] {
                    String.valueOf(title)
            };

            // Matching is by title only, so a different audio file with the same title is treated
            // as this one and updated.
            Cursor cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title=?", selectionArgs, null);
            Uri newUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            if(cur == null || cur.getCount() == 0) {
                Log.d(TAG,"no exist media");
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.SIZE, fileArr.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                try {
                    // If prepare failed, getDuration can throw IllegalStateException, and the
                    // duration is then stored as 0.
                    values.put(MediaStore.Audio.Media.DURATION, mp.getDuration());
                } catch (Exception e) {
                    values.put(MediaStore.Audio.Media.DURATION, 0);
                }
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                Uri new_uri = context.getContentResolver().insert(mAudioUri, values);
                Log.d(TAG,"new Uri Insert : " + new_uri);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,new_uri));
            } else {
                Log.d(TAG,"exist media");
                // This branch writes only DATA and IS_MUSIC, so the existing row keeps its title,
                // size and duration.
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                if (cur.moveToFirst()) {
                    // Builds the row URI from its id, for example id 42 gives
                    // EXTERNAL_CONTENT_URI/42, and also limits the update to that id.
                    int songId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                    Uri path = Uri.withAppendedPath(newUri, songId + "");
                    String[] selectionbArgs = new String[] {
                            String.valueOf(songId)
                    };

                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.update(path, values, MediaStore.Audio.Media._ID + "=?", selectionbArgs);
                    Log.d(TAG,"Uri Update : " + path);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,path));
                }
            }
            if (cur != null) cur.close();
            mp.release();
    }

}
