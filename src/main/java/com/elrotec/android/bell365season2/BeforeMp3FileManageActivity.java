/*
 * Lists the MP3 files that MediaFileManager.getLegacyMp3FileInfos() returns and lets entries be
 * removed from that list. onCreate binds an Mp3FileAdapter to the shared mediaInfos list and shows
 * a progress dialog. A delayed task then loads the files and sends message 200, which switches
 * between the list and an empty-state text. Removal requests arrive as R.id.update_media_del_file
 * messages on mediaFileUpdateRequestHandler, which is handed to Mp3FileManageHandler, and that
 * handler in turn is the adapter's callback. Leaving the screen interrupts DownloadMediaPlayer and
 * closes any open preview dialog.
 */
package com.elrotec.android.bell365season2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.elrotec.android.bell365season2.adapter.Mp3FileAdapter;
import com.elrotec.android.bell365season2.handler.Mp3FileManageHandler;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.ui.LocalPreviewDialog;
import com.elrotec.android.bell365season2.ui.LocalPreviewPlayDialogBuffer;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.MediaFileManager;

import java.util.ArrayList;

public class BeforeMp3FileManageActivity extends Activity {

	private Mp3FileAdapter mp3Adapter = null;
	private ListView mediaListView = null;
	private TextView noHaveMediaFileTextView = null;
	private MediaFileManager mediaFileManager = null;
	private Mp3FileManageHandler mp3FileManagerHandler = null;
	
	/**
	 * Backing list passed to mp3Adapter itself. The loader fills it, and updateMediaFileList reads
	 * its size after a removal, so both paths see the same contents.
	 */
	private ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
	
	/**
	 * Id used with showDialog and dismissDialog; onCreateDialog builds the spinner for it.
	 */
	protected static final int PROGRESS_DIALOG = 0;
	
	private TextView titleTextView = null;	
	
	private static final String TAG = "[BeforeMp3FileManageActivity]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_file_manage);
		LogUtil.d("Mp3FileManageActivity onCreate()");
		
		// Both handlers are field initializers, so mediaFileUpdateRequestHandler already exists
		// when it is passed here.
		mp3FileManagerHandler = new Mp3FileManageHandler(this, mediaFileUpdateRequestHandler);
		mediaFileManager = new MediaFileManager(this);
		bindUiEvent();
		
		showDialog(PROGRESS_DIALOG);
		// The load runs on this activity's main looper after 200 ms, so the progress dialog can be
		// drawn before the file scan blocks the thread. Message 200 then refreshes the views and
		// dismisses the dialog.
		mediaInfoLoadingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ArrayList<MediaInfo> mediaList = mediaFileManager.getLegacyMp3FileInfos();
				mediaInfos.addAll(mediaList);
				mediaInfoLoadingHandler.sendEmptyMessage(200);
			}
		}, 200);
		bottomNavigationSetting();
	}

	private void bottomNavigationSetting() {
		View bottomView = findViewById(R.id.media_file_list_layout);
		// Adds the system bar's bottom inset as bottom padding so the last rows are not drawn
		// under the navigation bar; the other padding values are kept.
		ViewCompat.setOnApplyWindowInsetsListener(bottomView, (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
			return insets;
		});
		getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
		getWindow().setStatusBarColor(Color.parseColor("#2b2c2d"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View decor = getWindow().getDecorView();
			// Clearing the light-status-bar flag makes the status icons draw light against the
			// dark status bar color.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// Stops playback and closes the preview dialog whenever the activity leaves the
		// foreground. Any exception thrown while closing is swallowed.
		DownloadMediaPlayer.getInstance().interrupt();
		closePreviewPlayDialog();
	}
	
	private void closePreviewPlayDialog(){
		try {
			//닫기...
			LocalPreviewDialog previewPlayDialog = LocalPreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
			if(previewPlayDialog != null) {
				previewPlayDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	
	private void bindUiEvent(){
		mediaListView = (ListView)findViewById(R.id.media_file_list);
		// Because the adapter holds mediaInfos, the loader only has to add to that list and call
		// notifyDataSetChanged.
		mp3Adapter = new Mp3FileAdapter(this, -1, mediaInfos);
		mp3Adapter.setCallback(mp3FileManagerHandler);
		mediaListView.setAdapter(mp3Adapter);
		
		noHaveMediaFileTextView = (TextView)findViewById(R.id.media_file_no_have);
		noHaveMediaFileTextView.setText(R.string.message_app_download_mp3_nothing);
		
		titleTextView = (TextView)findViewById(R.id.title_media_file_manage_textview);
		titleTextView.setText("Mp3 \uc124\uc815 > \uc774\uc804 \ubc84\uc804");
		
		ImageButton backButton = (ImageButton)findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch(id){
			case PROGRESS_DIALOG: {
				// ProgressDialog.show already displays the indeterminate spinner; returning it
				// lets the activity manage it under PROGRESS_DIALOG.
				ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.message_loading_wait), true);
				return dialog;
			}
		}
		
		return super.onCreateDialog(id);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the screen on the down event and consumes it; other keys get the default
		// handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			LogUtil.d("하드웨어 키 누름");
			
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK: {
					finish();
					return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
		
	/**
	 * Removes the entry, then picks the visible view from the remaining count. For example,
	 * removing the only file hides the ListView and shows the empty text.
	 */
	public void updateMediaFileList(MediaInfo mediaInfo){
		mp3Adapter.remove(mediaInfo);
		mp3Adapter.notifyDataSetChanged();
		
		if(mediaInfos.size() > 0){
			mediaListView.setVisibility(View.VISIBLE);
			noHaveMediaFileTextView.setVisibility(View.GONE);
		}else{
			noHaveMediaFileTextView.setVisibility(View.VISIBLE);
			mediaListView.setVisibility(View.GONE);
		}
	}
	
	
	Handler mediaInfoLoadingHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 200: {
					
					if(mediaInfos.size() > 0){
						
						mp3Adapter.notifyDataSetChanged();
						mediaListView.setVisibility(View.VISIBLE);
						noHaveMediaFileTextView.setVisibility(View.GONE);
						
					}else{
						noHaveMediaFileTextView.setVisibility(View.VISIBLE);
						mediaListView.setVisibility(View.GONE);
					}
					
					dismissDialog(PROGRESS_DIALOG);
					break;
				}
				// Shows the loading dialog again.
				case 300: {
					
					showDialog(PROGRESS_DIALOG);
					break;
				}
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	Handler mediaFileUpdateRequestHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 미디어 파일 업데이트 만....
			switch (msg.what) {
				// msg.obj must be the removed MediaInfo; other message ids fall through and are
				// ignored.
				case R.id.update_media_del_file: {
					MediaInfo delMediaInfo = (MediaInfo)msg.obj;
					updateMediaFileList(delMediaInfo);
					break;
				}
			}
		}
	};
}
