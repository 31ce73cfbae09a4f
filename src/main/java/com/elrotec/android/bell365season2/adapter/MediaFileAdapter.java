/*
 * Binds a list of MediaInfo rows into row_media_info views, numbering each from 1 and showing an
 * icon only on the row whose media id equals the current id. Tapping a row opens a four-item
 * dialog, and each choice becomes a Message whose what is a MediaFileManageType code and whose obj
 * is that row's MediaInfo. The Message goes to the Handler given through setCallback.
 * setCurrentInfo only changes a stored id, so the icon moves when rows are next bound by getView.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.media.MediaFileManageType;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.util.ArrayList;

public class MediaFileAdapter extends ArrayAdapter<MediaInfo> {
	@SuppressWarnings("unused")
	private static final String TAG = "[MediaFileAdapter]";
	private Context context;
	private ArrayList<MediaInfo> mediaInfos = null;
	/**
	 * The index of each label is the _which value the dialog reports, so this order must match the
	 * switch cases in showSettingDialog.
	 */
	private final CharSequence[] items = { "미리듣기", "기본음 설정하기", "상세 정보", "삭제하기" };
	private AlertDialog alert;
	/**
	 * Starts at -99, so no row shows the icon before setCurrentInfo is called unless some media id
	 * is itself -99.
	 */
	private int currentId = -99;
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
	public MediaFileAdapter(Context _context, int _resId, ArrayList<MediaInfo> _objects) {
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
				// A fresh Message is built on every choice, since a Message that has been sent may
				// not be sent again.
				Message msg = new Message();
				switch (_which) {
				case 0:
					msg.what = MediaFileManageType.PREVIEW_PLAY;
					msg.obj = info;
					// callback is used without a null check, so setCallback must run before any
					// dialog choice is made.
					callback.sendMessage(msg);
					break;
				case 1:
					msg.what = MediaFileManageType.DEFAULT_SETTING;
					msg.obj = info;
					callback.sendMessage(msg);
					break;
				case 2:
					msg.what = MediaFileManageType.DETAIL_INFO;
					msg.obj = info;
					callback.sendMessage(msg);
					break;
				// Delete sends DELETE only after the user confirms; cancel sends nothing.
				case 3:
					// The row's title is passed as the format argument of the confirm text
					// resource.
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
		// Only this list dialog is kept in alert; the nested confirm dialog is shown without being
		// stored.
		alert = builder.create();
		alert.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled view is given; otherwise the old row's views are
			// reused, and every field below is reset.
			view = vi.inflate(R.layout.row_media_info, null);
		}
		LogUtil.d("MediaFileAdapter :: getView :: " + position);
		final MediaInfo info = mediaInfos.get(position);
		TextView no = (TextView) view.findViewById(R.id.media_order_number);
		// Rows are labelled from 1, so position 0 reads "1" and position 4 reads "5".
		no.setText(Integer.toString(position + 1));
		ImageView icon = (ImageView) view.findViewById(R.id.ringtone_icon);
		// Both branches set the visibility, so a recycled row never keeps the icon from an earlier
		// item.
		if (currentId == info.getMediaId()) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		TextView title = (TextView) view.findViewById(R.id.ringtone_title);
		title.setText(info.getTitle());
		// A new listener is set on each bind so it captures this row's info, not the item the view
		// held before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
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

	public void setCurrentInfo(int id) {
		this.currentId = id;
	}

}
