/*
 * Reacts to file-management messages for MP3 entries: a preview play checks that the item's Uri
 * still exists before starting local playback, a detail request shows the title and size in a
 * dialog, and a delete removes the MediaStore entry. After a successful delete it tells the
 * caller's callback Handler, so the list can drop the item. When the delete throws
 * RecoverableSecurityException on Android Q or later, it asks the user for write access through
 * the exception's IntentSender. Every branch uses the context, and the delete branch also uses the
 * callback, so both must be set through the two-argument constructor.
 */
package com.elrotec.android.bell365season2.handler;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.media.MediaFileManageType;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365season2.storage.ScopedStorageUtil;
import com.elrotec.android.bell365season2.ui.DialogUtils;
import com.elrotec.android.bell365season2.utils.LogUtil;

public class Mp3ScopedStorageFileManageHandler extends Handler {
    private static final String TAG = "[Mp3FileManageHandler]";

    /**
     * Receives update_media_del_file with the deleted MediaInfo as obj, and only after a delete
     * reports at least one removed row.
     */
    private Handler callback;
    /**
     * Used for resources, toasts, dialogs and ScopedStorageUtil; the permission path casts it to
     * Activity, so any other Context ends in the failure toast.
     */
    private Context context;

    /**
     * Leaves context and callback null, so this instance cannot handle any of the three message
     * types.
     */
    public Mp3ScopedStorageFileManageHandler() {}

    public Mp3ScopedStorageFileManageHandler(Context context, Handler callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void handleMessage (Message msg) {
        switch (msg.what) {
            // 미리듣기 재생
            case MediaFileManageType.PREVIEW_PLAY:
                // msg.obj must be a MediaInfo whose path is a Uri string, since it is parsed with
                // Uri.parse rather than used as a file path.
                MediaInfo playMediaInfo = (MediaInfo) msg.obj;

                ScopedStorageUtil storageUtil = ScopedStorageUtil.getInstance(context);

                Uri uri = Uri.parse(playMediaInfo.getPath());

                boolean isExistFile = storageUtil.isExistFile(uri);

                if (isExistFile) {
                    Bell365Mp3Info.getInstance().startLocalSoundPreviewPlay(context, null, playMediaInfo);
                } else {
                    DialogUtils.showDialog(context, R.string.label_notification, R.string.message_file_not_found, R.string.label_confirm);
                }

                break;

            // 상세정보
            case MediaFileManageType.DETAIL_INFO:
                MediaInfo detailInfoMediaInfo = (MediaInfo) msg.obj;

                // The title and file size fill the placeholders of the detail string resource.
                String message = context.getString(R.string.message_media_detail_info, detailInfoMediaInfo.getTitle(), detailInfoMediaInfo.getFileSize());
                DialogUtils.showDialog(context, context.getString(R.string.label_detail_info), message, context.getString(R.string.label_confirm));

                break;

            // 파일 삭제
            case MediaFileManageType.DELETE:
                MediaInfo deleteMediaInfo = (MediaInfo) msg.obj;

                LogUtil.d("callback : " + callback + ", deleteMediaInfo : " + deleteMediaInfo);

                // ScopedStorage 방식으로 미디어 파일 삭제 구현 (scope)
                try {
                    // The return value is the number of MediaStore rows removed; 0 means nothing
                    // was deleted and leads to the failure toast.
                    int deletedCount = ScopedStorageUtil.getInstance(context).deleteMediaStoreFile(Uri.parse(deleteMediaInfo.getPath()));

                    if (deletedCount > 0) {
                        String message2 = String.format(context.getString(R.string.message_deleted), deleteMediaInfo.getTitle());
                        Toast.makeText(context, message2, Toast.LENGTH_LONG).show();
                        // 리스트 삭제
                        callback.obtainMessage(R.id.update_media_del_file, deleteMediaInfo).sendToTarget();
                    } else {
                        String message2 = context.getString(R.string.message_not_delete_media_file);
                        Toast.makeText(context, message2, Toast.LENGTH_LONG).show();
                    }

                } catch (RecoverableSecurityException e) {
                    // The inner try turns any failure of the recovery path into the same "not
                    // deleted" toast, including a non-Activity context or the NullPointerException
                    // thrown below.
                    try {
                        LogUtil.e(e.getMessage());

                        // 삭제 권한이 없으면 사용자에게 쓰기 권한을 요청
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (e instanceof RecoverableSecurityException) {
                                RecoverableSecurityException rse = (RecoverableSecurityException) e;

                                // The IntentSender comes from the exception's user action and lets
                                // the system show its consent prompt for this item.
                                IntentSender sender = rse.getUserAction().getActionIntent().getIntentSender();

                                if (sender != null) {
                                    // A missing item or empty path is rejected before the request,
                                    // so the outer catch reports it as a failed delete.
                                    if (deleteMediaInfo == null || TextUtils.isEmpty(deleteMediaInfo.getPath())) {
                                        throw new NullPointerException("deleteMediaInfo data null !!!");
                                    }

                                    // No delete is retried inside this method after the request is
                                    // made.
                                    ScopedStorageUtil.getInstance(context).requestWritePermission((Activity) context,
                                            deleteMediaInfo,
                                            sender);
                                }
                            } else {
                                throw new RuntimeException(e.getMessage(), e);
                            }
                        }

                    } catch (Exception deleteException) {
                        LogUtil.e(deleteException);
                        String message2 = context.getString(R.string.message_not_delete_media_file);
                        Toast.makeText(context, message2, Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }

        // Handler's own handleMessage does nothing by default, so this call adds no behaviour.
        super.handleMessage(msg);
    }

    /**
     * Finds every audio row whose DATA column equals filePath and deletes each one by its _ID
     * content Uri; for two matching rows, two delete calls are made.
     */
    private void deleteMediaScanFile(String filePath) {
        LogUtil.d("deleteMediaScanFile() filePath:" + filePath);
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{filePath},
                null);

        // On an empty result getCount is 0, so the loop body never runs.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            LogUtil.d("id:" + id);

            // An id of 42 gives the Audio EXTERNAL_CONTENT_URI with "/42" appended.
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            LogUtil.d("URI:" + uri.toString());

            context.getContentResolver().delete(uri, null, null);
            cursor.moveToNext();
        }
    }
}
