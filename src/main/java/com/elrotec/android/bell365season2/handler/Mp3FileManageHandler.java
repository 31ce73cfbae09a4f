/*
 * Handles preview play, delete and detail requests for files addressed by a plain file system
 * path, each message carrying a MediaInfo. Deletion removes the file, then every MediaStore audio
 * row whose _data column equals that path, and only then tells the callback Handler with
 * update_media_del_file. If the file survives, a toast is shown and the callback hears nothing.
 */
package com.elrotec.android.bell365season2.handler;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.media.MediaFileManageType;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365season2.ui.DialogUtils;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;

/**
 * Play, Delete, Detail Info 등 미디어 파일을 관리하기 위한 핸들러 클래스.
 */
public class Mp3FileManageHandler extends Handler {
	private static final String TAG = "[Mp3FileManageHandler]";
	
	private Context context;
	private Handler callback;

	public Mp3FileManageHandler() {

	}

	public Mp3FileManageHandler(Context context, Handler callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		MediaInfo mediaInfo;
		switch (msg.what) {
		case MediaFileManageType.PREVIEW_PLAY: // play
			mediaInfo = (MediaInfo)msg.obj;

			// There is no scoped storage branch here: getPath() must be a real file path for both
			// play and delete.
			if (new File(mediaInfo.getPath()).exists()) {
				Bell365Mp3Info.getInstance().startLocalSoundPreviewPlay(context, null, mediaInfo);
			} else {
				DialogUtils.showDialog(context, R.string.label_notification, R.string.message_file_not_found, R.string.label_confirm);
			}

			break;
		case MediaFileManageType.DELETE: // delete
			mediaInfo = (MediaInfo)msg.obj;

			LogUtil.d("callback : " + callback + ", deleteMediaInfo : " + mediaInfo);
			File deleteMediaInfo = new File(mediaInfo.getPath());

			deleteMediaInfo.delete();

			if (deleteMediaInfo.exists()) {
				String message = context.getString(R.string.message_not_delete_media_file);
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			} else {

				// Rows are removed only once the file is gone, so the MediaStore stops returning a
				// path that no longer exists.
				deleteMediaScanFile(mediaInfo.getPath());

				String message = String.format(context.getString(R.string.message_deleted), mediaInfo.getTitle());
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();

				callback.obtainMessage(R.id.update_media_del_file, mediaInfo).sendToTarget();
			}
			break;
		case MediaFileManageType.DETAIL_INFO: // detail info
			mediaInfo = (MediaInfo)msg.obj;

			String message = context.getString(R.string.message_media_detail_info, mediaInfo.getTitle(), mediaInfo.getFileSize());

			DialogUtils.showDialog(context, context.getString(R.string.label_detail_info), message, context.getString(R.string.label_confirm));
			break;
		}

		super.handleMessage(msg);
	}

	// MediaStore에서 해당 경로의 row들을 삭제
	private void deleteMediaScanFile(String filePath) {


		LogUtil.d("deleteMediaScanFile() filePath:" + filePath);

		Cursor cursor = null;
		// Rows are matched by exact path; for example, two rows with ids 10 and 11 lead to two
		// deletes on the external audio Uri with /10 and /11 appended.
		cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				"_data=?", new String[] { filePath }, null);
		// Moving to the first row before the loop lets the first getInt read a row. Each pass then
		// reads _id, deletes that row and advances, running exactly getCount() times.
		cursor.moveToFirst();

		if (cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				LogUtil.d("id:" + rowId);

				Uri CONTENT_URI = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId);
				LogUtil.d("URI:" + CONTENT_URI.toString());
				context.getContentResolver().delete(CONTENT_URI, null, null);
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

}
