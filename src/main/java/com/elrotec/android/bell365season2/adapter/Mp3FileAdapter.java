/*
 * Binds MediaInfo rows into row_media_info views numbered from 1, with no current-item icon.
 * Tapping a row opens a three-item dialog. Each choice becomes a Message that carries a
 * MediaFileManageType code and the row's MediaInfo, and it is sent to the Handler set by
 * setCallback.
 */
package com.elrotec.android.bell365season2.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.media.MediaFileManageType;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.util.ArrayList;

public class Mp3FileAdapter extends ArrayAdapter<MediaInfo> {
	@SuppressWarnings("unused")
	private static final String TAG = "[Mp3FileAdapter]";
	private Context context;
	private ArrayList<MediaInfo> mediaInfos = null;
	/**
	 * Dialog positions 0 to 2 map to preview, detail and delete in the switch below, so reordering
	 * the labels means reordering the cases.
	 */
	private final CharSequence[] items = { "미리듣기", "상세 정보", "삭제하기" };
	private AlertDialog alert;
	private MediaInfo curMediaInfo;
	private Handler callback;

	/**
	 * 생성자
	 * 
	 * @param _context
	 *            Context
	 * @param _resId
	 *            int
	 * @param _objects
	 *            미디어 정보 리스트
	 */
	public Mp3FileAdapter(Context _context, int _resId, ArrayList<MediaInfo> _objects) {
		super(_context, _resId, _objects);
		this.context = _context;
		this.mediaInfos = _objects;
	}

	/**
	 * 설정 팝업 다이얼로그
	 * 
	 * @param context
	 *            Context
	 * @param info
	 *            MediaInfo
	 */
	private void showSettingDialog(final Context context, final MediaInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.label_setting_dialog_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _which) {
				// Created for each choice; in the delete case it is filled and sent only inside
				// the confirm handler.
				Message msg = new Message();
				switch (_which) {
				case 0:
					msg.what = MediaFileManageType.PREVIEW_PLAY;
					msg.obj = info;
					// callback has no null check here, so setCallback must run before the dialog
					// is used.
					callback.sendMessage(msg);
					break;
				// The second item sends DETAIL_INFO, not DEFAULT_SETTING, so one Handler can serve both
				// adapters.
				case 1:
					msg.what = MediaFileManageType.DETAIL_INFO;
					msg.obj = info;
					callback.sendMessage(msg);
					break;
				case 2:
					// The confirm text takes the row's title as its format argument.
					final String message = context.getString(R.string.message_delete_confirm, info.getTitle());
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.label_notification).setMessage(message).setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							msg.what = MediaFileManageType.DELETE;
							msg.obj = info;
							callback.sendMessage(msg);
						}
					}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
					break;
				}
			}
		});
		// Kept in alert; the nested confirm dialog is shown without being stored.
		alert = builder.create();
		alert.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses the same row layout as MediaFileAdapter, but this adapter never touches
			// ringtone_icon, so that view keeps the visibility the layout gives it.
			view = vi.inflate(R.layout.row_media_info, null);
		}
		LogUtil.d("MediaFileAdapter :: getView :: " + position);
		final MediaInfo info = mediaInfos.get(position);
		TextView no = (TextView) view.findViewById(R.id.media_order_number);
		// Labels start at 1: position 0 shows "1" and position 4 shows "5".
		no.setText(Integer.toString(position + 1));

		TextView title = (TextView) view.findViewById(R.id.ringtone_title);
		title.setText(info.getTitle());

		// Set again on every getView so a recycled row opens the dialog for the item it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				showSettingDialog(context, info);
				v.setClickable(true);
			}
		});

		return view;
	}

	/**
	 * @return the callback
	 */
	public Handler getCallback() {
		return callback;
	}

	/**
	 * @param callback
	 *            the callback to set
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}
}
