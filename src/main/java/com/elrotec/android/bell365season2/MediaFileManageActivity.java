/*
 * Shows stored sounds of one kind (ringtone, notification sound or MP3), chosen by an int extra on
 * the launching intent, and marks the entry whose MediaStore id matches the system's current
 * default sound. onCreate reads the type, resolves that id in initTitle, and builds the adapter
 * over mediaInfos with a MediaFileManagerHandler as its callback. It then shows a progress dialog
 * and, 200 ms later, loads the list and sends message 200 so the list or the empty text is shown
 * and the dialog closes. mediaFileUpdateRequestHandler, handed to MediaFileManagerHandler, takes
 * requests to drop a deleted entry or to refresh the default mark.
 */
package com.elrotec.android.bell365season2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.elrotec.android.bell365season2.adapter.MediaFileAdapter;
import com.elrotec.android.bell365season2.handler.MediaFileManagerHandler;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.media.MediaFileMenu;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.ui.LocalPreviewDialog;
import com.elrotec.android.bell365season2.ui.LocalPreviewPlayDialogBuffer;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.MediaFileManager;

import java.util.ArrayList;

public class MediaFileManageActivity extends Activity {
    private final static String TAG = "[MediaFileManageActivity]";
    /**
     * Id for the managed-dialog API: showDialog and dismissDialog take this value, and
     * onCreateDialog builds the progress dialog for it.
     */
    private final static int PROGRESS_DIALOG = 0;

    ///////////////////////////////////////////////////////////////////////////
    //mediaFileManager
    private MediaFileManager mediaFileManager = null;

    ///////////////////////////////////////////////////////////////////////////
    //HeaderTitle
    private TextView titleTextView;

    ///////////////////////////////////////////////////////////////////////////
    //MediaFileAdapter
    // 1: 벨소리, 2: 문자알림음, 3: MP3
    private int mediaType = MediaFileMenu.RINGTONE;
    private MediaFileAdapter mediaAdapter = null;
    private ListView mediaListView = null;
    private TextView noHaveMediaFileTextView = null;
    private MediaFileManagerHandler mediaFileManagerHandler = null;
    /**
     * Filled once by the delayed load in onCreate; the adapter is constructed over this list in
     * bindUiEvent, so it must exist before that call.
     */
    private ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();

    /**
     * MediaStore _ID of the current default ringtone or notification sound, or -99 when the
     * default's query returns no rows; handed to the adapter through setCurrentInfo.
     */
    int currentId = -99;

    /**
     * Created on the main thread, so messages and posted runnables run there. what 200 means
     * loading has finished: show the list if it has entries, otherwise the empty text, then close
     * the progress dialog. what 300 shows the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler mediaInfoLoadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200 :
                    if(mediaInfos.size() > 0){
                        mediaAdapter.notifyDataSetChanged();
                        mediaListView.setVisibility(View.VISIBLE);
                        noHaveMediaFileTextView.setVisibility(View.GONE);
                    } else {
                        noHaveMediaFileTextView.setVisibility(View.VISIBLE);
                        mediaListView.setVisibility(View.GONE);
                    }

                    // Runs in both branches, so the dialog opened in onCreate closes whether or
                    // not anything was found.
                    dismissDialog(PROGRESS_DIALOG);
                    break;
                case 300 :
                    showDialog(PROGRESS_DIALOG);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dispatches on the resource ids used as message codes: a deletion carries the removed
     * MediaInfo in obj, and a setting change carries nothing. Any other code is ignored.
     */
    Handler mediaFileUpdateRequestHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case R.id.update_media_del_file :
                    MediaInfo mediaInfo  = (MediaInfo) msg.obj;

                    updateMediaFileList(mediaInfo);

                    break;
                case R.id.update_media_setting_file :
                    // A new default sound may have been set, so the current id is looked up again
                    // before the adapter is refreshed.
                    settingMediaFileList();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_file_manage);

        Intent intent = getIntent();
        // When the extra is missing, the screen falls back to ringtones.
        mediaType = intent.getIntExtra(MediaFileMenu.KEY_MENU_INDEX, MediaFileMenu.RINGTONE);

        titleTextView = findViewById(R.id.title_media_file_manage_textview);

        // Must run before bindUiEvent, which passes currentId to the adapter; otherwise the
        // adapter would get the initial -99 and no entry would be marked.
        initTitle();

        // Needs mediaFileUpdateRequestHandler, which the field initializer has already built, and
        // must be set before bindUiEvent hands it to the adapter.
        mediaFileManagerHandler = new MediaFileManagerHandler(this, mediaFileUpdateRequestHandler);
        mediaFileManager =  new MediaFileManager(this);

        bindUiEvent();
        // 로딩 다이얼로그 출력
        showDialog(PROGRESS_DIALOG);


        // The load is posted with a 200 ms delay so the progress dialog can appear first; it still
        // runs on the main thread, and message 200 then queues the UI update.
        mediaInfoLoadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaInfo> tmpMediaInfo = loadMediaFile(mediaType);

                // addAll keeps the same list instance the adapter was built over.
                mediaInfos.addAll(tmpMediaInfo);

                mediaInfoLoadingHandler.sendEmptyMessage(200);
            }

        }, 200);

        bottomNavigationSetting();
    }


    /**
     * Pads the list layout's bottom by the system bars' bottom inset so the last rows are not
     * covered, and colours a white navigation bar and a dark status bar.
     */
    private void bottomNavigationSetting(){
        View cl = findViewById(R.id.media_file_list_layout);
        ViewCompat.setOnApplyWindowInsetsListener(cl, (v, insets) -> {
            Insets navigationBar  = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), navigationBar.bottom);
            return insets;
        });
        getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
        getWindow().setStatusBarColor(Color.parseColor("#2b2c2d"));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = getWindow().getDecorView();
            // The & binds tighter than |, so the existing flags lose LIGHT_STATUS_BAR (giving
            // light icons on the dark status bar) and then gain LIGHT_NAVIGATION_BAR (giving dark
            // icons on the white navigation bar).
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Sets the title for the type. For ringtone and notification it also queries the default
     * sound's content Uri and reads the _ID of the first row into currentId. The MP3 type leaves
     * currentId unchanged.
     */
    private void initTitle(){
        if(mediaType == MediaFileMenu.RINGTONE){
            titleTextView.setText("벨소리");

            Uri currentRingtone = RingtoneManager.getActualDefaultRingtoneUri(
                    this.getApplicationContext(),
                    RingtoneManager.TYPE_RINGTONE
            );
			
            LogUtil.d("currentRingtone : " + currentRingtone);

            // When no default is set, currentId keeps its previous value, which matters when
            // settingMediaFileList calls this again.
            if (currentRingtone != null) {
                Cursor cursor = this.getContentResolver().query(currentRingtone, null, null, null, null);
                // A default Uri whose row no longer exists yields zero rows, and the mark is
                // cleared to -99.
                if (cursor.getCount() < 1) {
                    currentId = -99;
                } else {
                    cursor.moveToFirst();

                    currentId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    LogUtil.d("id : " + currentId);
                }
                cursor.close();

            }
        }else if(mediaType == MediaFileMenu.NOTIFICATION){
            titleTextView.setText("문자알림음");
            Uri currentRingtone = RingtoneManager.getActualDefaultRingtoneUri(
                    this.getApplicationContext(),
                    RingtoneManager.TYPE_NOTIFICATION
            );
            LogUtil.d("currentnotification : " + currentRingtone);

            if (currentRingtone != null) {
                Cursor cursor = this.getContentResolver().query(currentRingtone, null, null, null, null);
                if (cursor.getCount() < 1) {
                    currentId = -99;
                } else {
                    cursor.moveToFirst();

                    currentId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    LogUtil.d("id : " + currentId);
                }
                cursor.close();

            }
        }else if(mediaType == MediaFileMenu.MP3){
            titleTextView.setText("MP3");
        }
    }
    /**
     * Stops preview playback and closes any preview dialog so neither keeps running once the
     * screen is no longer in front.
     */
    @Override
    public void onPause(){
        super.onPause();

        DownloadMediaPlayer.getInstance().interrupt();
        closePreviewPlayDialog();
    }

    private void closePreviewPlayDialog(){
        // Any exception while fetching or dismissing the preview dialog is caught and ignored, so
        // onPause still completes.
        try {
            LocalPreviewDialog previewPlayDialog = LocalPreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
            if( previewPlayDialog != null ) {
                previewPlayDialog.dismiss();
            }
        } catch(Exception e){

        }
    }



    /**
     * Called by showDialog the first time it sees an id; PROGRESS_DIALOG gets an indeterminate
     * spinner with the loading message and an empty title.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id){
            case PROGRESS_DIALOG :
                return ProgressDialog.show(MediaFileManageActivity.this, "", getString(R.string.message_loading_wait), true);
            default :
                return super.onCreateDialog(id);
        }
    }

    private void bindUiEvent(){
        mediaListView = findViewById(R.id.media_file_list);
        mediaAdapter = new MediaFileAdapter(this, -1, mediaInfos);
        mediaAdapter.setCallback(mediaFileManagerHandler);
        // currentId here is the value initTitle resolved earlier in onCreate.
        mediaAdapter.setCurrentInfo(currentId);
        mediaListView.setAdapter(mediaAdapter);

        noHaveMediaFileTextView = findViewById(R.id.media_file_no_have);

        // The empty-list text names the media kind, and an unknown type falls back to a generic
        // label.
        switch (mediaType){
            case MediaFileMenu.RINGTONE :
                noHaveMediaFileTextView.setText(getString(R.string.message_no_have_media_info, MediaFileMenu.TITLE_RINGTONE));
                break;
            case MediaFileMenu.NOTIFICATION :
                noHaveMediaFileTextView.setText(getString(R.string.message_no_have_media_info, MediaFileMenu.TITLE_NOTIFICATION));
                break;
            case MediaFileMenu.MP3 :
                noHaveMediaFileTextView.setText(getString(R.string.message_no_have_media_info, MediaFileMenu.TITLE_MP3));
                break;
            default :
                noHaveMediaFileTextView.setText(R.string.label_media_file_menu_list);
                break;
        }

        ImageButton backbtn = (ImageButton) findViewById(R.id.back_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaFileManageActivity.this.finish();
            }
        });

    }

    /**
     * MP3 lists come from the app's own downloaded files, while the other types are looked up by
     * their type value.
     */
    private ArrayList<MediaInfo> loadMediaFile(int type){

        ArrayList<MediaInfo> mp3FileInfos;
        if(type == MediaFileMenu.MP3){
            mp3FileInfos = mediaFileManager.getBell365Mp3FileInfos();
        }else{
            mp3FileInfos = mediaFileManager.getMediaFileInfos(type);
        }

        return mp3FileInfos;
    }


    /**
     * Called from mediaFileUpdateRequestHandler with the MediaInfo the deletion request carried.
     */
    public void updateMediaFileList(MediaInfo mediaInfo){
        mediaAdapter.remove(mediaInfo);

        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after a set-as-default request: it looks up the id again with initTitle, then redraws
     * the rows with the new mark.
     */
    public void settingMediaFileList(){
        initTitle();
        mediaAdapter.setCurrentInfo(currentId);
        mediaAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes the activity and consumes the event; every other key goes to
        // the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtil.d("하드웨어 키 누름");
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
