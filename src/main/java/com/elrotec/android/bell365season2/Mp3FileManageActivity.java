/*
 * Lists the MP3 files the app has downloaded, reloading them on every resume, and routes item
 * actions to a handler that matches the storage mode. onCreate chooses Mp3FileManageHandler or
 * Mp3ScopedStorageFileManageHandler by App.isScopedStorageMode(), and both report back through
 * mediaFileUpdateRequestHandler. onResume shows the progress dialog and, 200 ms later, refills
 * mediaInfos, shows either the legacy-downloads banner or a list footer, and sends message 200 to
 * choose between the list and the empty text. onPause cancels a pending load and stops preview
 * playback. onActivityResult reacts to two request codes, and the banner asks for storage or audio
 * permission before opening BeforeMp3FileManageActivity.
 */
package com.elrotec.android.bell365season2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.bell365season2.adapter.Mp3FileAdapter;
import com.elrotec.android.bell365season2.handler.Mp3FileManageHandler;
import com.elrotec.android.bell365season2.handler.Mp3ScopedStorageFileManageHandler;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.media.MediaFileMenu;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.storage.ScopedStorageUtil;
import com.elrotec.android.bell365season2.ui.LocalPreviewDialog;
import com.elrotec.android.bell365season2.ui.LocalPreviewPlayDialogBuffer;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.MediaFileManager;

import java.util.ArrayList;

public class Mp3FileManageActivity extends Activity {
    private final static String TAG = "[Mp3FileManageActivity]";
    /**
     * Id for the managed-dialog API; onCreateDialog builds the progress dialog for it.
     */
    protected final static int PROGRESS_DIALOG = 0;

    ///////////////////////////////////////////////////////////////////////////////////////////
    public static final int DELETE_PERMISSION_REQUEST = 10000;
    /**
     * Request codes whose results come back through onActivityResult with the same values.
     */
    public static final int WRITE_PERMISSION_REQUEST = 10001;
    ///////////////////////////////////////////////////////////////////////////
    //mediaFileManager
    private TextView titleTextView;
    private MediaFileManager mediaFileManager = null;

    ///////////////////////////////////////////////////////////////////////////
    //MediaFileAdapter
    private Mp3FileAdapter mp3Adapter = null;
    private ListView mediaListView = null;
    private TextView noHaveMediaFileTextView = null;
    private View footer;
    /**
     * Typed as a plain Handler because onCreate assigns one of two handler classes.
     */
    private Handler mp3FileManagerHandler = null;
    /**
     * Banner that leads to older downloads; it is hidden by default and shown only in legacy
     * external-storage mode when old MP3 files exist.
     */
    private LinearLayout layoutBeforeMp3FileManage;
    private TextView txtBeforeMp3FileManage;
    /**
     * Cleared and refilled on every onResume so that a deletion made elsewhere shows up.
     */
    private ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();

    /**
     * Same message protocol as the load path: 200 swaps between the list and the empty text and
     * closes the dialog, and 300 shows the dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler mediaInfoLoadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (mediaInfos.size() > 0) {
                        mp3Adapter.notifyDataSetChanged();
                        mediaListView.setVisibility(View.VISIBLE);
                        noHaveMediaFileTextView.setVisibility(View.GONE);
                    } else {
                        noHaveMediaFileTextView.setVisibility(View.VISIBLE);
                        mediaListView.setVisibility(View.GONE);
                    }

                    dismissDialog(PROGRESS_DIALOG);
                    break;
                case 300:
                    showDialog(PROGRESS_DIALOG);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only the deletion code is handled: obj carries the MediaInfo to remove, and any other code
     * is ignored.
     */
    Handler mediaFileUpdateRequestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.update_media_del_file:
                    MediaInfo mediaInfo = (MediaInfo) msg.obj;

                    updateMediaFileList(mediaInfo);

                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_file_manage);
        LogUtil.d("Mp3FileManageActivity onCreate()"  ) ;

        ///////////////////////////////////////////////////////////////////////////////////////////
        //스코프 스토리지 여부에 따라 핸들러 변경
        if (!App.isScopedStorageMode()) {
            mp3FileManagerHandler = new Mp3FileManageHandler(this, mediaFileUpdateRequestHandler);
        } else {
            mp3FileManagerHandler = new Mp3ScopedStorageFileManageHandler(this, mediaFileUpdateRequestHandler);
        }

        mediaFileManager = new MediaFileManager(this);
        // Must follow the handler choice because the adapter receives mp3FileManagerHandler. No
        // list is loaded here, since onResume runs right after onCreate and loads it.
        bindUiEvent();


        bottomNavigationSetting();
    }



    private void bottomNavigationSetting() {
        View cl = findViewById(R.id.media_file_list_layout);
        ViewCompat.setOnApplyWindowInsetsListener(cl, (v, insets) -> {
            Insets navigationBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), navigationBar.bottom);
            return insets;
        });
        getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
        getWindow().setStatusBarColor(Color.parseColor("#2b2c2d"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            View decorView = getWindow().getDecorView();
            // & binds before |: the light status-bar flag is cleared and the light navigation-bar
            // flag is set, matching the dark status bar and the white navigation bar.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }




    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On Android 10 and later, an approved delete request does not delete the file here; the
        // user is only asked to try the deletion again.
        if (resultCode == Activity.RESULT_OK && requestCode == DELETE_PERMISSION_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                Toast.makeText(this, "해당 파일 삭제를 다시 시도하세요.", Toast.LENGTH_SHORT).show();
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == WRITE_PERMISSION_REQUEST) {
            // The MediaInfo is read from this activity's own launching intent, not from the result
            // data. When that extra was never put there, the result is null and nothing is
            // deleted.
            MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra("INTENT_DEL_MEDIA_INFO");
            LogUtil.d("WRITE_PERMISSION_REQUEST delMediaInfo.toString() = " + mediaInfo);
            if ( mediaInfo != null ) {
                try {
                    // The stored path is parsed as a content Uri. Failures are logged and not
                    // rethrown. The list is not edited here, but the reload in onResume, which
                    // runs after this callback, reflects the deletion.
                    ScopedStorageUtil.getInstance(this).deleteMediaStoreFile(Uri.parse(mediaInfo.getPath()));

                } catch ( Exception e ) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * Shows the dialog at once and defers the reload by 200 ms on the main thread so the dialog
     * can draw first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 로딩 다이얼로그 출력
        showDialog(PROGRESS_DIALOG);

        mediaInfoLoadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaInfo> tmpMediaInfo = mediaFileManager.getBell365Mp3FileInfos();
                // Clearing before addAll keeps repeated resumes from listing the same file twice.
                mediaInfos.clear();
                mediaInfos.addAll(tmpMediaInfo);

                // The legacy and scoped checks are exclusive; in neither mode the banner and
                // footer stay as they are.
                if (App.isExternalStorageLegacy()) {
                    // 예전 외부 저장소에 다운로드 된 mp3 파일이 있는지 확인
                    ArrayList<MediaInfo> legacyMp3Files = mediaFileManager.getLegacyMp3FileInfos();
                    if (legacyMp3Files != null && legacyMp3Files.size() > 0) {      // 예전 다운로드 mp3파일 있을때만
                        layoutBeforeMp3FileManage.setVisibility(View.VISIBLE);
                    } else {
                        layoutBeforeMp3FileManage.setVisibility(View.GONE);
                    }
                } else if (App.isScopedStorageMode()) {
                    // Removing before adding keeps exactly one footer: without the removal, a
                    // second resume would attach the same footer view a second time.
                    mediaListView.removeFooterView(footer);
                    mediaListView.addFooterView(footer);
                }

                mediaInfoLoadingHandler.sendEmptyMessage(200);
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null drops every pending runnable and message, so a pause within 200 ms of
        // onResume cancels that load, and the next onResume starts a fresh one.
        mediaInfoLoadingHandler.removeCallbacksAndMessages(null);

        DownloadMediaPlayer.getInstance().interrupt();
        closePreviewPlayDialog();
    }


    /**
     * Exceptions while getting or dismissing the preview dialog are caught and ignored so onPause
     * still finishes.
     */
    private void closePreviewPlayDialog() {
        try {
            LocalPreviewDialog previewPlayDialog = LocalPreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
            if (previewPlayDialog != null) {
                previewPlayDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    private void bindUiEvent() {
        mediaListView = findViewById(R.id.media_file_list);
        mp3Adapter = new Mp3FileAdapter(this, -1, mediaInfos);
        mp3Adapter.setCallback(mp3FileManagerHandler);
        mediaListView.setAdapter(mp3Adapter);

        // Inflated once and reused; onResume attaches it only in scoped-storage mode.
        footer = getLayoutInflater().inflate(R.layout.view_footer_mp3list, null, false);

        noHaveMediaFileTextView = findViewById(R.id.media_file_no_have);
        noHaveMediaFileTextView.setText(R.string.message_app_download_mp3_nothing);
        titleTextView = findViewById(R.id.title_media_file_manage_textview);
        titleTextView.setText("Mp3 설정");

        ImageButton backbtn = (ImageButton) findViewById(R.id.back_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mp3FileManageActivity.this.finish();
            }
        });

        layoutBeforeMp3FileManage = findViewById(R.id.layout_before_mp3_file_manage);

        // 기본은 안 보임
        layoutBeforeMp3FileManage.setVisibility(View.GONE);


        // Tapping the banner text asks for permissions through TedPermission. When they are
        // granted, it creates the app folder and opens the legacy-file screen with the MP3 menu
        // index; when they are denied, it only logs the denied list.
        txtBeforeMp3FileManage = findViewById(R.id.txt_before_mp3_file_manage);
        txtBeforeMp3FileManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        LogUtil.d("Permission onPermissionGranted");
                        // 벨365 폴더 생성
                        MainActivity.getInstance().initBell365Folder();
                        Intent intent = new Intent(Mp3FileManageActivity.this, BeforeMp3FileManageActivity.class);
                        intent.putExtra(MediaFileMenu.KEY_MENU_INDEX, MediaFileMenu.MP3);

                        startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
                    }
                };

                // OS 버전에 따라 요청 권한 구분
                String[] permissions = null;
                String deniedMsg = null;
                // Android 13 and later ask for READ_MEDIA_AUDIO, and older versions ask for
                // external storage read and write, each with its own denied-message text.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                    permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
                    deniedMsg = Mp3FileManageActivity.this.getString(R.string.message_permission_denied_media);
                } else {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    deniedMsg = Mp3FileManageActivity.this.getString(R.string.message_permission_denied_storage);
                }

                // check() runs the request and later calls permissionListener with the outcome.
                new TedPermission(App.getAppContext())
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(deniedMsg)
                        .setPermissions(permissions)
                        .check();


            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case PROGRESS_DIALOG:
                // The spinner is indeterminate, with an empty title and the loading message.
                return ProgressDialog.show(Mp3FileManageActivity.this, "", getString(R.string.message_loading_wait), true);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes the activity and consumes the event; other keys fall through
        // to the default handling.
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

    /**
     * Removes the entry through the adapter, then applies the same list-or-empty-text rule as
     * message 200 based on mediaInfos' size, so deleting the last file shows the empty text.
     */
    public void updateMediaFileList(MediaInfo mediaInfo) {
        mp3Adapter.remove(mediaInfo);
        mp3Adapter.notifyDataSetChanged();
        if (mediaInfos.size() > 0) {
            mediaListView.setVisibility(View.VISIBLE);
            noHaveMediaFileTextView.setVisibility(View.GONE);
        } else {
            noHaveMediaFileTextView.setVisibility(View.VISIBLE);
            mediaListView.setVisibility(View.GONE);
        }
    }
}
