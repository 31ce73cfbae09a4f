/*
 * Reads, writes and deletes audio files in the device's shared MediaStore collections, addressing
 * each file by display name plus a relative path under the Music, Ringtones, Notifications or
 * Alarms folder. Lookups run a ContentResolver query and turn the _ID of a matching row into a
 * content URI appended to the collection URI; that URI then feeds deletion, size reading and
 * existence checks. Saving inserts a pending row, copies the stream into it and then clears the
 * pending flag. Bell kinds use the codes 1 ringtone, 2 notification and 4 alarm across lookup,
 * listing and saving. Write access that the system refuses is requested through an IntentSender
 * launched from the calling activity.
 */
package com.elrotec.android.bell365season2.storage;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elrotec.android.bell365season2.BuildConfig;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.settings.ActivityCallbackType;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScopedStorageUtil {
    public final static String TAG = "ScopedStorageUtil";
    public final static int MEDIASTOREFILETYPE_IMG = 0;
    public final static int MEDIASTOREFILETYPE_AUDIO = 1;
    public final static int MEDIASTOREFILETYPE_VIDEO = 2;
    public final static int MEDIASTOREFILETYPE_TEXT = 3;

    public final static String MIMETYPE_IMG = "image/*";
    public final static String MIMETYPE_AUDIO = "audio/*";
    public final static String MIMETYPE_VIDEO = "video/*";
    public final static String MIMETYPE_TEXT = "text/*";

    public static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 5000;
    public static final int REQUEST_CODE_CREATE_DOCUMENT = 5001;

    /**
     * Collection URIs for the primary external volume; within this class only the audio one is
     * queried or inserted into.
     */
    public final static Uri EXTERNALCONTENTURI_IMG = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public final static Uri EXTERNALCONTENTURI_AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public final static Uri EXTERNALCONTENTURI_VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public final static String FOLDER_DIR = "mpion";
    /*Media store file type*/
    private int mediaStoreFileType = MEDIASTOREFILETYPE_IMG;
    private Context context;

    private static ScopedStorageUtil instance;

    /**
     * Default columns for getMediaStoreBellFileUri; the two list methods declare a local
     * projection that shadows this one.
     */
    private String[] projection = new String[] {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.RELATIVE_PATH,
    };

    private String sortOrder = MediaStore.MediaColumns.DATE_TAKEN + " DESC";

    private static final long DELETE_PERMISSION_REQUEST = 0x1033;

    /**
     * ctx is kept as given and used for every ContentResolver call; the constructor is public, so
     * instances with their own Context can be made besides the shared one.
     */
    public ScopedStorageUtil(Context ctx){
        this.context = ctx;
    }

    /**
     * The instance is created on the first call and returned afterwards, so the ctx argument of
     * later calls is ignored.
     */
    public static ScopedStorageUtil getInstance(Context ctx) {
        if(instance == null) {
            instance = new ScopedStorageUtil(ctx);
        }
        return instance;
    }

    /**
     * Get external storage media content files
     */
    public void getMediaStoreFileContentUri(Uri mediaStoreFileExternalContent) {
        //External storage query
        Cursor cursor = this.context.getContentResolver().query(
                mediaStoreFileExternalContent,
                null,
                null,
                null,
                null
        );
        // Only the first row is read and logged, and nothing is returned. The audio flag columns
        // are looked up with getColumnIndexOrThrow, so a collection without IS_RINGTONE and its
        // siblings, such as images, throws IllegalArgumentException, which is not caught here.
        if(cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int displayNameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            int sizeColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            int relativePathColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);

            int isRingtoneColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE);
            int isNotificationColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
            int isAlarmColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_ALARM);
            int isMusicColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_MUSIC);

            //Get the current ID
            long id = cursor.getLong(idColumn);
            String displayName = cursor.getString(displayNameColumn);
            long size = cursor.getLong(sizeColumn);
            String strRelativePath = cursor.getString(relativePathColumn);

            int isRingtone = cursor.getInt(isRingtoneColumn);
            int isNotification = cursor.getInt(isNotificationColumn);
            int isAlarm = cursor.getInt(isAlarmColumn);
            int isMusic = cursor.getInt(isMusicColumn);
            //Get content uri
            Uri strPathUri = Uri.withAppendedPath(mediaStoreFileExternalContent, String.valueOf(id));
            LogUtil.d("getMediaStoreFileContentUri id = " + id + ", displayName = " + displayName + ", size = "
                    + size + ", filePath =" + strRelativePath
                    + ", isRingtone =" + isRingtone + ", isNotification = " + isNotification + ", isAlarm = " + isAlarm + ", isMusic = " + isMusic
                    + ", strPathUri = " + strPathUri);
            cursor.close();
        }
    }

    /**
     * check uri file is exist
     */
    public boolean isExistFile(Uri uri) {
        boolean result = false;
        // Existence is tested by actually opening the URI: a successful openInputStream counts as
        // present, and any failure, such as a missing row or a permission denial, is logged and
        // yields false.
        try {
            if (uri != null) {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in != null){
                    // The stream is closed at once, because only the success of the open matters.
                    in.close();
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        LogUtil.d("isExistFile result = " + result);
        return result;
    }

    /**
     * get mp3 file uri
     */
    public Uri getMediaStoreMp3FileUri(String strFolderName, String fileName) {
        // Delegates with isMp3 true, so the bell type 0 is ignored and the search runs under the
        // Music folder.
        return getMediaStoreBellFileUri(true, 0, strFolderName, fileName);
    }

    /**
     * Returns the content URI of the first audio row whose DISPLAY_NAME equals fileName and whose
     * RELATIVE_PATH equals the built folder path, or null when nothing matches or the query
     * throws. strFolderName is appended directly after the base directory, so it must bring its
     * own leading separator: with "/mpion" and isMp3 true the path is Music/mpion/.
     */
    public Uri getMediaStoreBellFileUri(boolean isMp3, int bellSettingType, String strFolderName, String fileName) {
        Uri resultUri = null;
        String relativePath = null;
        try {
            Uri mediaStoreFileExternalContent = EXTERNALCONTENTURI_AUDIO;
            if(isMp3)
                relativePath = Environment.DIRECTORY_MUSIC + strFolderName + File.separator;
            else {
                // Only 1, 2 and 4 are mapped; any other bellSettingType leaves relativePath null,
                // and that null is passed to the query as the second selection argument.
                switch (bellSettingType) {
                    case 1:
                        relativePath = Environment.DIRECTORY_RINGTONES + strFolderName + File.separator;
                        break;
                    case 2:
                        relativePath = Environment.DIRECTORY_NOTIFICATIONS + strFolderName + File.separator;
                        break;
                    case 4:
                        relativePath = Environment.DIRECTORY_ALARMS + strFolderName + File.separator;
                        break;
                }
            }

            // No sort order is given, so when several rows match, the provider decides which one
            // comes first.
            Cursor cursor = this.context.getContentResolver().query(
                    mediaStoreFileExternalContent,
                    projection,
                    MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " +
                            MediaStore.MediaColumns.RELATIVE_PATH + " = ? " ,
                    new String[]{String.valueOf(fileName), relativePath},
                    null
            );
            LogUtil.d(TAG, "getMediaStoreBellFileUri relativePath = " + relativePath);
            LogUtil.d(TAG, "getMediaStoreBellFileUri cursor.getCount() = " + cursor.getCount());
            LogUtil.d(TAG, "getMediaStoreBellFileUri fileName = " + fileName);
            // This works as an if: moveToFirst lands on the first match, and the break after
            // closing leaves the loop, so at most one URI is produced; with no match the body
            // never runs.
            while (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                int dateTakenColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN);
                int displayNameColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int relativePathColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);

                //Get the current ID
                long id = cursor.getLong(idColumn);
                // DATE_TAKEN is used directly as milliseconds here, and only for logging.
                Date dateTaken = new Date(cursor.getLong(dateTakenColumn));
                String displayName = cursor.getString(displayNameColumn);
                String strRelativePath = cursor.getString(relativePathColumn);

                //Get content uri
                LogUtil.d(TAG, "getMediaStoreBellFileUri id = " + id + ", dateTaken =" + dateTaken
                        + ", displayName = " + displayName + ", strRelativePath = " + strRelativePath);
                resultUri = Uri.withAppendedPath(mediaStoreFileExternalContent, String.valueOf(id));
                cursor.close();
                break;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return resultUri;
    }

    /**
     * find all audio files on the SDcard
     */
    public ArrayList<MediaInfo> getMediaStoreFileListMp3(String strFolderName) {
        // Collects every audio row whose RELATIVE_PATH equals Music plus strFolderName plus a
        // separator. The list is empty, never null, when nothing matches or an exception occurs.
        ArrayList<MediaInfo> rList = new ArrayList<MediaInfo>();
        try {
            // This local projection shadows the field and adds the SIZE and DATE_ADDED columns the
            // listing needs.
            String[] projection = new String[] {
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_ADDED,
                    MediaStore.MediaColumns.RELATIVE_PATH,
            };

            Uri mediaStoreFileExternalContent = EXTERNALCONTENTURI_AUDIO;

            String strRelativePath = Environment.DIRECTORY_MUSIC + strFolderName + File.separator;

            // No sort order is given, so rows come back in the provider's default order.
            Cursor cursor = this.context.getContentResolver().query(
                    mediaStoreFileExternalContent,
                    projection,
                    MediaStore.MediaColumns.RELATIVE_PATH + " = ? " ,
                    new String[]{String.valueOf(strRelativePath)},
                    null
            );
            // The formatter uses the device's default locale and time zone for the added-date
            // text.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LogUtil.d("getMediaStoreFileListMp3 relativePath = " + strRelativePath);
            LogUtil.d("getMediaStoreFileListMp3 cursor.getCount() = " + cursor.getCount());

            if(cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits every row,
                // including the first.
                while(cursor.moveToNext()) {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    int displayNameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    int sizeColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                    int dateColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
                    int relativePathColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);

                    //Get the current ID
                    long id = cursor.getLong(idColumn);
                    String displayName = cursor.getString(displayNameColumn);
                    long size = cursor.getLong(sizeColumn);
                    // DATE_ADDED is stored in seconds, so it is multiplied by 1000L to get the
                    // milliseconds Date expects; the long literal keeps the product in long
                    // arithmetic, so 60 becomes 60000.
                    Date dateAdd = new Date(cursor.getLong(dateColumn) * 1000L);
                    // The variable that held the query path is overwritten with each row's own
                    // path, which the selection makes equal to it.
                    strRelativePath = cursor.getString(relativePathColumn);

                    //Get content uri
                    Uri strPathUri = Uri.withAppendedPath(mediaStoreFileExternalContent, String.valueOf(id));
                    LogUtil.d("id = " + id + ", displayName = " + displayName + ", size = "
                            + size + ", dateAdd =" + dateAdd
                            + ", strRelativePath = " + strRelativePath);
                    MediaInfo mInfo = new MediaInfo();
                    mInfo.setTitle(displayName);
                    // Size is shown in whole kibibytes, truncated: 3,500,000 bytes / 1024 = 3417,
                    // formatted as 3,417k with the locale's grouping separator. Files under 1024
                    // bytes show 0k.
                    mInfo.setFileSize(String.format("%,dk", size / 1024));
                    // Path and Uri both hold the same content URI string, not a file system path.
                    mInfo.setPath(strPathUri.toString());
                    String content_uri = strPathUri.toString();
                    mInfo.setUri(content_uri);
                    String str_date = sf.format(dateAdd);
                    mInfo.setAddedDate(str_date);
                    LogUtil.d(mInfo.toString());
                    rList.add(mInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return rList;
    }

    /**
     * find all bell files on the SDcard
     */
    public ArrayList<MediaInfo> getMediaStoreFileListBell(int bellSettingType, Uri mediaStoreFileExternalContent) {
        // Lists the rows of the caller-given collection that carry one bell flag; unlike the other
        // lookups, the collection URI is not fixed to audio here.
        ArrayList<MediaInfo> rList = new ArrayList<MediaInfo>();
        try {
            String[] projection = new String[]{
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.Audio.AudioColumns.IS_RINGTONE,
                    MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                    MediaStore.Audio.AudioColumns.IS_ALARM,
                    MediaStore.Audio.AudioColumns.IS_MUSIC,
            };

            String selection = null;

            // 1 selects ringtones, 2 notifications and 4 alarms; any other value leaves selection
            // null, so every row in the collection is returned.
            switch (bellSettingType) {
                case 1:
                    selection = MediaStore.Audio.AudioColumns.IS_RINGTONE + "=1";
                    break;
                case 2:
                    selection = MediaStore.Audio.AudioColumns.IS_NOTIFICATION + "=1";
                    break;
                case 4:
                    selection = MediaStore.Audio.AudioColumns.IS_ALARM + "=1";
                    break;
            }

            // Highest _ID first; this local sortOrder shadows the DATE_TAKEN field.
            String sortOrder = MediaStore.MediaColumns._ID + " DESC";

            Cursor cursor = this.context.getContentResolver().query(
                    mediaStoreFileExternalContent,
                    projection,
                    selection,
                    null,
                    sortOrder
            );
            
            LogUtil.d("getMediaStoreFileListMp3 cursor.getCount() = " + cursor.getCount());

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    int displayNameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    int sizeColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                    int relativePathColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);
                    int isRingtoneColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE);
                    int isNotificationColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
                    int isAlarmColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_ALARM);
                    int isMusicColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_MUSIC);

                    //Get the current ID
                    long id = cursor.getLong(idColumn);
                    String displayName = cursor.getString(displayNameColumn);
                    long size = cursor.getLong(sizeColumn);
                    String strRelativePath = cursor.getString(relativePathColumn);

                    int isRingtone = cursor.getInt(isRingtoneColumn);
                    int isNotification = cursor.getInt(isNotificationColumn);
                    int isAlarm = cursor.getInt(isAlarmColumn);
                    int isMusic = cursor.getInt(isMusicColumn);

                    //Get content uri
                    Uri strPathUri = Uri.withAppendedPath(mediaStoreFileExternalContent, String.valueOf(id));
                    LogUtil.d("id = " + id + ", displayName = " + displayName + ", size = "
                            + size + ", filePath =" + strRelativePath
                            + ", isRingtone =" + isRingtone + ", isNotification = " + isNotification + ", isAlarm = " + isAlarm + ", isMusic = " + isMusic
                            + ", strPathUri = " + strPathUri);
                    MediaInfo pInfo = new MediaInfo();
                    // The long _ID is narrowed to int to fit MediaInfo.
                    pInfo.setMediaId((int)id);
                    pInfo.setTitle(displayName);
                    pInfo.setFileSize(String.format("%,dk", size / 1024));
                    pInfo.setPath(strPathUri.toString());
                    String content_uri = strPathUri.toString();
                    pInfo.setUri(content_uri);
                    // The raw 0/1 flags are copied so callers can tell which bell kinds a row
                    // carries; IS_MUSIC is read and logged but not stored.
                    pInfo.setIsRingtone(isRingtone);
                    pInfo.setIsNotification(isNotification);
                    pInfo.setIsAlarm(isAlarm);
                    rList.add(pInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return rList;
    }

    /**
     * Save mediaStore bell file
     */
    public Uri saveMediaStoreFileBell(int bellSettingType, String strFolderName, String strFileName, InputStream in, int size) {
        // Returns the new content URI after the data is written, or null if writing failed. On
        // success, in is read to its end and closed here, so callers must not reuse it.
        Uri item = null;
        if (BuildConfig.LOG) LogUtil.d(TAG, "saveMediaStoreFileBell fileName = " + strFileName);
        Uri mediaStoreFileExternalContent = EXTERNALCONTENTURI_AUDIO;

        ContentValues sounds = new ContentValues();
        sounds.put(MediaStore.MediaColumns.DISPLAY_NAME, strFileName);
        sounds.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // size is recorded as given and is not compared with the number of bytes actually copied.
        sounds.put(MediaStore.MediaColumns.SIZE, size);
        // IS_PENDING 1 hides the new row from other apps until it is cleared below, so a
        // half-written file is not exposed.
        sounds.put(MediaStore.Audio.Media.IS_PENDING, 1);

        if (BuildConfig.LOG) LogUtil.d(TAG, "saveMediaStoreFileBell bellSettingType = " + bellSettingType);

        // The kind decides folder and flags: 1 Ringtones, 2 Notifications, 4 Alarms, each with
        // only its matching IS_ flag true. Any other value sets no RELATIVE_PATH and no bell flag.
        // The folder here has no trailing separator, whereas the lookups append one.
        switch (bellSettingType) {
            case 1:
                sounds.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + strFolderName);
                sounds.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                sounds.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                sounds.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                break;
            case 2:
                sounds.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS + strFolderName);
                sounds.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                sounds.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                sounds.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                break;
            case 4:
                sounds.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_ALARMS + strFolderName);
                sounds.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                sounds.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                sounds.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                break;
        }

        if (BuildConfig.LOG) LogUtil.d(TAG, "saveMediaStoreFileBell relativePath = " + sounds.get(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_MUSIC is set false for every kind, so the saved row is never flagged as music.
        sounds.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        ContentResolver contentResolver = context.getContentResolver();
        // insert creates the row and returns its URI before any bytes exist; the content is
        // written through that URI next.
        item = contentResolver.insert(mediaStoreFileExternalContent, sounds);

        if (BuildConfig.LOG) LogUtil.d(TAG, " saveMediaStoreFile item = " + item);
        FileOutputStream os = null;
        try {
            // Opens the new row for writing; the null third argument means no CancellationSignal.
            ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(item, "w", null);
            if (pfd != null) {
                os = new FileOutputStream(pfd.getFileDescriptor());
                // Copies in 1 KiB chunks until read returns -1 at end of stream; for example, a
                // 2,500-byte stream takes writes of 1024, 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.close();
                pfd.close();
            }
            in.close();
        } catch (FileNotFoundException e) {
            item = null;
            LogUtil.e(e);
        } catch (Exception e) {
            item = null;
            LogUtil.e(e);
        }

        // The values object is reused: it is cleared so the update changes only IS_PENDING, which
        // publishes the finished file.
        sounds.clear();
        sounds.put(MediaStore.Audio.Media.IS_PENDING, 0);
        // item is null when the write failed
        if (item != null) {
            int updateCnt = contentResolver.update(item, sounds, null, null);
            if (BuildConfig.LOG) LogUtil.d(TAG, "saveMediaStoreFile updateCnt = " + updateCnt);
        }
        return item;
    }

    public int deleteMediaStoreMp3File(String strFolderName, String fileName) {
        // isMp3 is true, so the type argument 0 is not used and the file is looked up under Music.
        return deleteMediaStoreBellFile(true, 0, strFolderName, fileName);
    }

    /**
     * Resolves the URI with getMediaStoreBellFileUri, using the same folder rules, and deletes
     * that row. Returns the number of rows deleted, which is 0 when no file matched or when delete
     * threw, because the exception is only printed.
     */
    public int deleteMediaStoreBellFile(boolean isMp3, int bellSettingType, String strFolderName, String fileName) {
        LogUtil.d("deleteMediaStoreBellFile fileName = " + fileName);

        int result = 0;
        Uri contentUri = getMediaStoreBellFileUri(isMp3, bellSettingType, strFolderName, fileName);
        LogUtil.d("deleteMediaStoreBellFile uri = " + contentUri);

        if(contentUri != null) {
            ContentResolver contentResolver = context.getContentResolver();
            try {
                result = contentResolver.delete(contentUri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("deleteMediaStoreBellFile result = " + result);
        return result;
    }

    /**
     * Unlike deleteMediaStoreBellFile, this method rethrows any failure, so a
     * RecoverableSecurityException reaches the caller, whose user-action IntentSender can be
     * handed to requestWritePermission. A null URI returns 0 without touching the resolver.
     */
    public int deleteMediaStoreFile(Uri contentUri) throws RecoverableSecurityException {
        LogUtil.d("deleteMediaStoreFile uri = " + contentUri);

        int result = 0;
        if(contentUri != null) {
            ContentResolver contentResolver = context.getContentResolver();
            try {
                result = contentResolver.delete(contentUri, null, null);
                LogUtil.d("deleteMediaStoreFile result = " + result);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrowing the caught Exception compiles under the narrower throws clause
                // because the try block can only throw unchecked exceptions.
                throw e;
            }
        }
        return result;
    }

    /**
     * Asks the user to grant write access to the content URI of delMediaItem, with the answer
     * delivered to the activity's onActivityResult under
     * PERMISSION_CHECK_GO_STORAGE_SETTING_CHECK. Does nothing below Android 10 or when the item
     * has no path.
     */
    public void requestWritePermission(Activity activity, MediaInfo delMediaItem, IntentSender intentSender) {
        LogUtil.d(" requestWritePermission uri = " + delMediaItem.getPath() + ", Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || TextUtils.isEmpty(delMediaItem.getPath())) {
            return ;
        }
        IntentSender deleteRequest ;
        // Android 11 and later build the consent request from the item's URI with
        // MediaStore.createWriteRequest; on Android 10 the caller-supplied intentSender is used as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = context.getContentResolver() ;
            ArrayList<Uri> collection = new ArrayList<Uri>() ;
            collection.add(Uri.parse(delMediaItem.getPath())) ;
            deleteRequest = MediaStore.createWriteRequest(resolver, collection).getIntentSender() ;
        } else {
            deleteRequest = intentSender ;
        }

        // The item is stored on the activity's own intent under INTENT_DEL_MEDIA_INFO, and the
        // same intent is passed as the fill-in, so the result handler can recover which item was
        // meant. MediaInfo must therefore be Parcelable or Serializable.
        Intent intent = activity.getIntent();
        intent.putExtra("INTENT_DEL_MEDIA_INFO", delMediaItem);
        activity.setIntent(intent);

        try {
            // Flag masks and values are zero and no options bundle is passed; launch failures are
            // logged, not rethrown.
            activity.startIntentSenderForResult(deleteRequest, ActivityCallbackType.PERMISSION_CHECK_GO_STORAGE_SETTING_CHECK,
                    intent, 0,
                    0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace() ;
            LogUtil.e(e);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);

        }
    }

    /**
     * Returns the byte length of the Music-folder file, found through getMediaStoreMp3FileUri and
     * measured as the size of a read-only file channel. Returns 0 when the file is not found or
     * any step throws.
     */
    public long getMp3FileSize(String strFolderName, String fileName) {
        long result = 0;
        try {
            Uri contentUri = getMediaStoreMp3FileUri(strFolderName, fileName);
            if(contentUri != null) {
                ParcelFileDescriptor localParcelFileDescriptor = context.getContentResolver().openFileDescriptor(contentUri, "r");
                FileInputStream localFileInputStream = new FileInputStream(localParcelFileDescriptor.getFileDescriptor());
                FileChannel localFileChannel = localFileInputStream.getChannel();
                result = localFileChannel.size();

                localFileInputStream.close();
                localParcelFileDescriptor.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }
}
