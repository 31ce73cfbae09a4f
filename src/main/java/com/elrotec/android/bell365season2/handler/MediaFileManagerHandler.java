/*
 * Carries out the actions requested for a local media item: set as default tone, preview play,
 * delete, and show details, each message bringing a MediaInfo in msg.obj. Outcomes go back through
 * a second Handler as update_media_setting_file or update_media_del_file messages, and the user is
 * told through dialogs or toasts. Storage is reached either through ScopedStorageUtil, with the
 * path read as a content Uri, or as a plain File path, depending on App.isScopedStorageMode().
 */
package com.elrotec.android.bell365season2.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.media.MediaFileManageType;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365season2.storage.ScopedStorageUtil;
import com.elrotec.android.bell365season2.ui.DialogUtils;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;

public class MediaFileManagerHandler extends Handler {
	private static final String TAG = "[MediaFileManagerHandler]";

	private Context context;
	private Handler callback;

	public MediaFileManagerHandler() {

	}

	public MediaFileManagerHandler(Context context, Handler callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		LogUtil.d("handleMessage : " + msg.what);
		LogUtil.d("message data : " + msg.obj);

		MediaInfo mediaInfo;
		switch (msg.what) {
		case MediaFileManageType.DEFAULT_SETTING: // set as default tone

			mediaInfo = (MediaInfo)msg.obj;
			Uri newUri;

			newUri = Uri.parse(mediaInfo.getUri());

			// The notification flag is checked first, so an item flagged as both notification and
			// alarm becomes the default notification sound; an item with neither flag becomes the
			// ringtone.
			if (mediaInfo.getIsNotification() == 1) {
				LogUtil.d("default setting : notification : " + newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,	newUri);
			} else if (mediaInfo.getIsAlarm() == 1) {
				LogUtil.d("default setting : alarm : " + newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
			} else {
				LogUtil.d("default setting : else : " + newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,	RingtoneManager.TYPE_RINGTONE, newUri);
			}


			// The message carries no object; it only signals that a default tone changed.
			callback.obtainMessage(R.id.update_media_setting_file, null).sendToTarget();

			DialogUtils.showDialog(context, R.string.label_setting_dialog, R.string.message_setting_success, R.string.label_confirm);

			break;
		case MediaFileManageType.PREVIEW_PLAY: // play
			mediaInfo = (MediaInfo)msg.obj;

			if(App.isScopedStorageMode()){
				// In scoped mode getPath() is parsed as a Uri and checked through
				// ScopedStorageUtil, while in the other branch the same string is a file system
				// path.
				if(ScopedStorageUtil.getInstance(context).isExistFile(Uri.parse(mediaInfo.getPath()))) {
					Bell365Mp3Info.getInstance().startLocalSoundPreviewPlay(context, null, mediaInfo);
				} else {
					DialogUtils.showDialog(context, R.string.label_notification, R.string.message_file_not_found, R.string.label_confirm);
				}
			}
			else{
				if (new File(mediaInfo.getPath()).exists()) {
					Bell365Mp3Info.getInstance().startLocalSoundPreviewPlay(context, null, mediaInfo);
				} else {
					DialogUtils.showDialog(context, R.string.label_notification, R.string.message_file_not_found, R.string.label_confirm);
				}
			}

			break;
		case MediaFileManageType.DELETE: // delete
			mediaInfo = (MediaInfo)msg.obj;

			// Only items with a positive media id go through file or MediaStore deletion; any
			// other item is just reported to the callback as deleted.
			if (mediaInfo.getMediaId() > 0) {

				if(!App.isScopedStorageMode()){
					File deleteMediaInfo = new File(mediaInfo.getPath());

					deleteMediaInfo.delete();

					if (deleteMediaInfo.exists()) {
						String message = context.getString(R.string.message_not_delete_media_file);
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					} else {
						// Row removal, the user dialog and the callback all happen in
						// deleteMediaInfoAndFile, so this branch reports only the failure case
						// itself.
						deleteMediaInfoAndFile(mediaInfo);
					}
				} else{
					int deleteCnt = ScopedStorageUtil.getInstance(context).deleteMediaStoreFile(Uri.parse(mediaInfo.getPath())); // 이게 DB랑 파일이랑 둘다삭제임..

					// A count of zero means nothing was removed, so the callback hears only when
					// at least one row went.
					if(deleteCnt > 0) {
						String message = String.format(context.getString(R.string.message_deleted), mediaInfo.getTitle());
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();

						callback.obtainMessage(R.id.update_media_del_file, mediaInfo).sendToTarget();
					} else {
						String message = context.getString(R.string.message_not_delete_media_file);
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				}

			} else {

				//서버는 db id 없으므로 여기로
				callback.obtainMessage(R.id.update_media_del_file, mediaInfo).sendToTarget();
			}
			break;
		case MediaFileManageType.DETAIL_INFO: // detail info
			mediaInfo = (MediaInfo)msg.obj;

			String message = context.getString(R.string.message_media_detail_info, mediaInfo.getTitle(), mediaInfo.getFileSize());

			DialogUtils.showDialog(context, context.getString(R.string.label_detail_info), message, context.getString(R.string.label_confirm));
			break;
		}

		// Handler's own handleMessage does nothing, so unknown what values pass through here
		// without effect.
		super.handleMessage(msg);
	}

	/**
	 * Deletes the MediaStore row whose _id matches the item; for example, id 57 gives the
	 * selection "_id=57" against the item's own Uri. On success it broadcasts a media scan request
	 * and shows a dialog, and on failure a short toast. The callback receives
	 * update_media_del_file in both outcomes.
	 */
	private void deleteMediaInfoAndFile(MediaInfo mediaInfo) {
		ContentResolver cr = context.getContentResolver();
		Uri url = Uri.parse(mediaInfo.getUri());

		int deleteCnt = cr.delete(url, MediaStore.Audio.Media._ID + "=" + mediaInfo.getMediaId(), null);

		LogUtil.d("delete media id = " + mediaInfo.getMediaId());
		LogUtil.d(deleteCnt + " deleted");

		if (deleteCnt > 0) {
			String message = String.format(context.getString(R.string.message_deleted), mediaInfo.getTitle());

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			context.sendBroadcast(intent);

			DialogUtils.showDialog(context, context.getString(R.string.label_notification), message, context.getString(R.string.label_confirm));
		} else {
			String message = String.format(context.getString(R.string.message_not_delete_contact_admin), mediaInfo.getTitle());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		callback.obtainMessage(R.id.update_media_del_file, mediaInfo).sendToTarget();
	}
}
