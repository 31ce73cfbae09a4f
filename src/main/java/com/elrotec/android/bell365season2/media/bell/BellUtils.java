/*
 * Registers an audio file in the device MediaStore as a ringtone, notification or alarm, and can
 * make it the system default for that sound type. Each method reads the file's duration with a
 * MediaPlayer and fills ContentValues with path, size, MIME type, title and the
 * IS_RINGTONE/IS_NOTIFICATION/IS_ALARM flags. It then looks up an audio row with the same title:
 * with no match it inserts a new row, otherwise it reuses that row's id, and all but the
 * three-argument setBellInPhone also update the row. The resulting uri is sent in a media-scanner
 * broadcast and passed to RingtoneManager.setActualDefaultRingtoneUri. The boolean
 * setBellInPhoneNguy2k first checks App's storage mode, and under scoped storage without legacy
 * access it skips the MediaStore step and uses the path itself as the uri.
 */
package com.elrotec.android.bell365season2.media.bell;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.storage.ScopedStorageUtil;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class BellUtils {
    private static final String TAG = "[BellUtils]";

    /**
     * type is expected to be one of the RingtoneManager TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM constants; for any other value no role flag is written and the istop block sets
     * no default. When istop is false the row is still inserted or updated, but the phone's
     * default sound is left unchanged.
     */
    public static void setBellInPhone(Context context, String title, String path, int type, boolean istop) {

        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        File f = new File(path);

        // The player is only used to read the duration. If setDataSource fails, the error is
        // printed and the player has no source, so getDuration below may throw and the catch then
        // stores a duration of 0.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // 컨텐츠제공자에 넣기위한 데이터셋 입력.
        ContentValues values = new ContentValues();

        // Rows are matched by title alone, not by path, so a different file that already has this
        // title is treated as the same entry. String.valueOf turns a null title into the literal
        // "null", which is then searched for.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title=?", new String[]{String.valueOf(title)}, null);
        // Fallback value, replaced by the inserted row's uri or by the matched row's uri.
        Uri newUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // New-row branch: all three role flags are written, so only the requested one ends up
        // true.
        if (c == null || c.getCount() == 0) {


            // DATA is stored as the plain absolute path, as in the setBellInPhoneNguy2k variants.
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath()); //Uri path
            values.put(MediaStore.MediaColumns.SIZE, f.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg"); //Type (MP3)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, title); //display title
            values.put(MediaStore.MediaColumns.TITLE, title); //title
            try {
                values.put(MediaStore.MediaColumns.DURATION, player.getDuration());
            } catch (Exception e) {
                values.put(MediaStore.MediaColumns.DURATION, 0);
            }
            player.release();
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);


            // insert returns the uri of the new row, and that uri is what the broadcast and the
            // default-sound call below use.
            newUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);// 실제경로
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));

        } else {
            // Existing-row branch: only the requested flag is put, so the update leaves the other
            // stored flags alone. Example: the row has IS_NOTIFICATION=1 and type is
            // TYPE_RINGTONE; values then carry IS_RINGTONE=true, IS_NOTIFICATION=true and
            // IS_MUSIC=false, and IS_ALARM is not touched.
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            if (c.moveToFirst()) {
                // The query used a null projection, so every column, _ID and the flag columns
                // included, is present in the cursor.
                int id = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                // keep the flags the existing entry already has
                if (c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) == 1) {
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                }
                if (c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) == 1) {
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                }


                // Builds the single-row uri, the collection uri followed by "/" and the id, e.g.
                // ".../audio/media/42" for id 42. The update below also restricts to the same id
                // in its where clause.
                newUri = Uri.withAppendedPath(audioUri, "" + id);
                try {
                    // Closed only after every column has been read, because the cursor cannot be
                    // used afterwards.
                    c.close();

                    int d = context.getContentResolver().update(newUri, values, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(id)});
                } catch (Exception e) {
                    // a failed update is ignored
                }
                // Sent only when moveToFirst succeeded.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
            }

        }

        // Sets the default for the requested type to newUri, whether it came from the insert or
        // from the matched row.
        if (istop) {


            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                    break;
            }
        }
    }

    /**
     * Ringtone-only variant: the flags are fixed to ringtone and the default ringtone is always
     * set. A row found by title is reused as it is, without any update, so the values built below
     * are only used when a new row is inserted.
     */
    public static void setBellInPhone(Context context, String title, String path) {
        File f = new File(path);

        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // 컨텐츠제공자에 넣기위한 데이터셋 입력.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath()); //Uri path
        values.put(MediaStore.MediaColumns.TITLE, title); //title
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title); //display title
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg"); //Type (MP3)
        try {
            values.put(MediaStore.MediaColumns.DURATION, player.getDuration());
        } catch (Exception e) {
            values.put(MediaStore.MediaColumns.DURATION, 0);
        }
        player.release();
        // Flags fixed for ringtone use. The row is also kept out of the music list.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri newUri;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = context.getContentResolver().query(uri, null, "title=?", new String[]{String.valueOf(title)}, null);

        // Same title lookup as the five-argument overload, with the test written the other way
        // round: a non-empty result reuses the first row.
        if (c != null && c.getCount() != 0) {

            c.moveToFirst();
            int id = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
            newUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            newUri = context.getContentResolver().insert(uri, values);// 실제경로
        }


        // 방송 - 데이터베이스가 추가 또는 변경되었을때 브로드캐스트로 알릴 수 있다.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));

        // Runs whether the uri came from an existing row or from the insert.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

    }

    /* In scoped storage mode the path is a content uri that is set directly;
     * otherwise the file is registered in the MediaStore first.
     * */
    public static boolean setBellInPhoneNguy2k(Context context, String title, String path, int type) {

        // Returns true once the default has been set, and also for a type outside the three
        // handled constants. Returns false when setActualDefaultRingtoneUri throws, after printing
        // the exception.
        Log.d(TAG, "set bell in phone : " + type);
        // Scoped-storage branch: it runs only when App reports scoped mode and no legacy external
        // storage. Here path must already be a content uri string, because it is parsed and used
        // directly, without File access or a MediaStore row.
        if (App.isScopedStorageMode() && !App.isExternalStorageLegacy()) {
            Uri fileUri = Uri.parse(path);
            LogUtil.d(TAG, "setBellInPhoneNguy2k fileUri : " + fileUri);
            LogUtil.d(TAG, "setBellInPhoneNguy2k title : " + title);
            ScopedStorageUtil.getInstance(context).getMediaStoreFileContentUri(fileUri);
            // Each case returns true on success. An exception is printed and falls through break
            // to the final return false.
            switch (type) {
                case RingtoneManager.TYPE_NOTIFICATION:
                    try {
                        LogUtil.d(TAG, "default notification : " + fileUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, fileUri);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RingtoneManager.TYPE_ALARM:
                    try {
                        LogUtil.d(TAG, "default alarm : " + fileUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, fileUri);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RingtoneManager.TYPE_RINGTONE:
                    try {
                        LogUtil.d(TAG, "default ringtone : " + fileUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, fileUri);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Any other type returns true without setting a default.
                default:
                    return true;
            }

        } else {
            // Legacy branch: the same registration steps as the void overload, but it reports the
            // outcome through the return value and always attempts to set the default.
            File f = new File(path);
            // 컨텐츠제공자에 넣기위한 데이터셋 입력.
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ContentValues values = new ContentValues();

            // As in the first overloads, DATA here is the plain absolute path.
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath()); //Uri path
            values.put(MediaStore.MediaColumns.SIZE, f.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg"); //Type (MP3)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, title); //display title
            values.put(MediaStore.MediaColumns.TITLE, title); //title

            // getDuration is called twice, once to store and once to log. A throw on the first
            // call stores 0 instead.
            try {
                values.put(MediaStore.MediaColumns.DURATION, player.getDuration());
                Log.d(TAG, "mp3 duration : " + player.getDuration());
            } catch (Exception e) {
                values.put(MediaStore.MediaColumns.DURATION, 0);
            }

            switch (type) {
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
            }
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The query and the insert go to the audio collection that getContentUriForPath
            // chooses for this absolute path.
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
            Uri fileUri;
            Log.d(TAG, "title = " + title);
            Cursor c = context.getContentResolver().query(audioUri, null, "title=?", new String[]{String.valueOf(title)}, null);
            Log.d(TAG, "cursor = " + c);
            // When no row has this title, a new row is inserted and the returned uri is used.
            if (c == null || c.getCount() == 0) {
                Log.d(TAG, "no exist media");
                fileUri = context.getContentResolver().insert(audioUri, values);
            } else {
                // Unlike the five-argument setBellInPhone, the update writes all three role flags,
                // so roles the row already had are cleared. Example: a row with IS_NOTIFICATION=1
                // updated with TYPE_ALARM ends with IS_NOTIFICATION=0 and IS_ALARM=1.
                int id;
                c.moveToFirst();
                id = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                Log.d(TAG, "update ringtone ID : " + id);
                fileUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
                try {
                    c.close();
                    // The number of rows changed is only logged. An exception is logged with the
                    // uri and does not stop the default from being set below.
                    int d = context.getContentResolver().update(fileUri, values, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(id)});
                    Log.d(TAG, "Uri Update Success : " + d);
                } catch (Exception e) {
                    Log.d(TAG, "Uri Update Error : " + fileUri);
                }
            }
            // Sent for both the inserted and the updated uri, before the default is changed.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            LogUtil.e("NEWURI=" + fileUri);
            switch (type) {
                case RingtoneManager.TYPE_NOTIFICATION:
                    try {
                        Log.d(TAG, "default notification : " + fileUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, fileUri);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RingtoneManager.TYPE_ALARM:
                    try {

                        Log.d(TAG, "default alarm : " + fileUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, fileUri);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RingtoneManager.TYPE_RINGTONE:
                    try {
                        Log.d(TAG, "default ringtone : " + fileUri);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, fileUri);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    return true;
            }

        }
        // Reached only when a setActualDefaultRingtoneUri call above threw.
        return false;
    }

    /**
     * Performs the same MediaStore steps as the legacy branch of the boolean overload, without the
     * storage-mode check. istop decides whether the default is changed, and no result is returned.
     */
    public static void setBellInPhoneNguy2k(Context context, String title, String path, int type, boolean istop) {

        Log.d(TAG, "set bell in phone : " + type);
        File f = new File(path);
        // 컨텐츠제공자에 넣기위한 데이터셋 입력.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath()); //Uri path
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg"); //Type (MP3)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title); //display title
        values.put(MediaStore.MediaColumns.TITLE, title); //title

        try {
            values.put(MediaStore.MediaColumns.DURATION, player.getDuration());
            Log.d(TAG, "mp3 duration : " + player.getDuration());
        } catch (Exception e) {
            values.put(MediaStore.MediaColumns.DURATION, 0);
        }

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // The collection is chosen from the file's absolute path, so the title lookup and the
        // insert both use that collection.
        Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
        Uri fileUri;
        Log.d(TAG, "title = " + title);
        Cursor c = context.getContentResolver().query(audioUri, null, "title=?", new String[]{String.valueOf(title)}, null);
        Log.d(TAG, "cursor = " + c);
        if (c == null || c.getCount() == 0) {
            Log.d(TAG, "no exist media");
            fileUri = context.getContentResolver().insert(audioUri, values);
        } else {
            int id;
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
            Log.d(TAG, "update ringtone ID : " + id);
            // The row uri is built from the matched id. The update overwrites every column in
            // values, the three role flags included.
            fileUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
            try {
                c.close();
                int d = context.getContentResolver().update(fileUri, values, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(id)});
                Log.d(TAG, "Uri Update Success : " + d);
            } catch (Exception e) {
                Log.d(TAG, "Uri Update Error : " + fileUri);
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
        LogUtil.e("NEWURI=" + fileUri);
        // When istop is false, the row is still registered and broadcast, but no default is
        // changed. A type outside the three constants also leaves the defaults alone.
        if (istop) {

            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    Log.d(TAG, "default ringtone : " + fileUri);
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, fileUri);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    Log.d(TAG, "default notification : " + fileUri);
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, fileUri);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    Log.d(TAG, "default alarm : " + fileUri);
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, fileUri);
                    break;
            }
        }
    }
}
