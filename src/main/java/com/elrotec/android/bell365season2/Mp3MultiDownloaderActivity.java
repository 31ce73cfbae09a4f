/*
 * Shows the progress of a queued multi-file MP3 download and lets the user leave the screen or
 * interrupt the download. On its first resume it opens the download-list database, decrypts a JSON
 * payload from the launching intent and stores one row per item. It then registers its listener
 * with the app-wide download service and starts that service's thread if the thread is not already
 * running. The service reports back through the listener with list setup and refresh, per-file
 * progress, success, completion, and storage or network errors, and each error becomes an
 * AlertDialog whose buttons restart the thread or clear a service flag. Every navigation control
 * returns to MainActivity with a menuKey extra and finishes this screen, and onDestroy closes the
 * database.
 */
package com.elrotec.android.bell365season2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.elrotec.android.bell365season2.adapter.MultiDownloaderStandByAdapter;
import com.elrotec.android.bell365season2.data.ActivityResultType;
import com.elrotec.android.bell365season2.data.DialogType;
import com.elrotec.android.bell365season2.data.Mp3DownloadData;
import com.elrotec.android.bell365season2.data.Mp3DownloadListDBClass;
import com.elrotec.android.bell365season2.security.StringEncrypter;
import com.elrotec.android.bell365season2.service.MultiDownloaderServiceListner;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mp3MultiDownloaderActivity extends Activity {
    /**
     * Log tag, passed to LogUtil.d together with the messages logged by the database helpers.
     */
    protected static final String TAG = "[Mp3MultiDownloaderActivity]";

    /**
     * Holds the dialog most recently built by showSettingDialog; each call replaces the reference
     * without dismissing the earlier dialog.
     */
    private AlertDialog alert;

    /**
     * Starts as an empty list. setMp3DataList replaces the reference, without copying, whenever
     * the service calls downloadUIInit or downloadUIRefresh.
     */
    private ArrayList<Mp3DownloadData> mp3DataList = new ArrayList<Mp3DownloadData>();

    private Button backButton;
    private Button mybagButton;
    private Button interruptButton;

    /**
     * Stays empty until downloadDataParser reads "returnUrl" from the decrypted payload. Every
     * back path compares it with the empty string to choose between the return-URL menu key and
     * the cancel menu key.
     */
    private String returnUrl = "";

    private ListView standbyListView = null;

    /**
     * Assigned only in downloadUIInit and null until the service first calls it, which is why
     * downloadDataParser checks it before notifying.
     */
    private MultiDownloaderStandByAdapter standbyAdapter = null;

    private LinearLayout nowDownloadLayout = null;
    private LinearLayout downloadLitstLayout = null;
    private RelativeLayout downloadAreaLayout = null;
    private LinearLayout completeLayout = null;

    /**
     * Assigned in openMp3DbData before open() is tried, so it is non-null even when opening fails,
     * and onDestroy still calls close on it.
     */
    private Mp3DownloadListDBClass downloadMp3DB = null;

    /**
     * Guards the one-time setup in onResume. It is an instance field, so a newly created instance
     * of this activity runs that setup again.
     */
    private boolean onStarted = false;

    private TextView downloadTitleTextView = null;
    private TextView downloadFileSizeTextView = null;
    private TextView downloadPercentTextView = null;
    private ProgressBar downloadProgressBar = null;

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the main looper; the two progress callbacks use it for their view updates.
     */
    private Handler postHandler = new Handler();

    /**
     * Id of the managed loading dialog built in onCreateDialog; showDialog and dismissDialog must
     * both use this same id.
     */
    private static final int PROGRESS_DIALOG = 0;

    /**
     * The same listener instance is registered on every resume, from the interrupt button and from
     * both network-dialog buttons, and the service drives this screen's views through these
     * callbacks.
     */
    private MultiDownloaderServiceListner multidownloadServiceListner = new MultiDownloaderServiceListner() {

        // Passes the failed item to the DIALOG_NETWORK_EXCEPTION dialog so its Cancel button can
        // delete that item's row from the download DB.
        public void downloadFail(final Mp3DownloadData mp3Data) {
            LogUtil.d("downloadFail 다이얼로그 보임::mp3Data = "
                    + mp3Data.toString());
            Context context = Mp3MultiDownloaderActivity.this;
            showSettingDialog(context, DialogType.DIALOG_NETWORK_EXCEPTION, mp3Data);
        }

        public void downloadSuccess() {
            // Hides only the current-file panel. downloadStateInit is what makes it visible again.
            visibleDownloadLayout(false);
        }

        public void downloadComplete() {
            // Swaps the whole download area for the completion panel. onResume also calls this
            // directly when the database cannot be opened.
            visibleDownloadAreaLayout(false);
            visibleCompleteLayout(true);
        }

        public void downloadUIInit(ArrayList<Mp3DownloadData> downList) {
            LogUtil.d("downloadUIInit : " + downList);
            setMp3DataList(downList);
            // The adapter is built over the list just stored, and each row is laid out with
            // row_mp3_standbylist.
            standbyAdapter = new MultiDownloaderStandByAdapter(Mp3MultiDownloaderActivity.this,
                    R.layout.row_mp3_standbylist, getMp3DataList());
            standbyListView.setAdapter(standbyAdapter);
            standbyAdapter.notifyDataSetChanged();
        }

        public void startLoadingProgress() {
            // Shows the same managed dialog that onResume shows and dismisses around its own
            // setup.
            showDialog(PROGRESS_DIALOG);
        }

        public void endLoadingProgress() {
            // Activity.dismissDialog throws IllegalArgumentException for an id that was never
            // shown through showDialog, so this expects an earlier startLoadingProgress.
            dismissDialog(PROGRESS_DIALOG);
        }

        public void downloadStateInit(final long curLength,
                                      final int initDownloadPercent,
                                      final Mp3DownloadData mp3Data) {
            // Posted to postHandler so that the bar and text views are changed on the main thread.
            postHandler.post(new Runnable() {

                public void run() {
                    // The bar counts bytes: its max is the file size and its progress is the
                    // number of bytes received so far, so no percent conversion is needed to fill
                    // it.
                    downloadProgressBar.setMax(mp3Data.getFileSize());
                    downloadProgressBar
                            .setProgress((int) curLength);
                    // The cast binds before the division, so both sizes use integer division that
                    // drops the remainder. For example, curLength 2,621,440 and a file size of
                    // 5,242,880 give "2560KB/5120KB", and 1,500 bytes shows as 1KB.
                    downloadFileSizeTextView.setText((int) curLength
                            / 1024
                            + "KB"
                            + "/"
                            + mp3Data.getFileSize()
                            / 1024 + "KB");
                    // The title and the singer are shown joined by a slash.
                    downloadTitleTextView.setText(mp3Data.getTitle() + "/"
                            + mp3Data.getSinger());
                    // The percent is displayed exactly as the service passes it; it is not derived
                    // from the byte counts here.
                    downloadPercentTextView.setText(initDownloadPercent + "%");
                    // Reveals the current-file panel that downloadUiView hides at start and
                    // downloadSuccess hides again.
                    visibleDownloadLayout(true);
                }
            });
        }

        public void downloadStateUpdate(final long curProgress,
                                        final int curDownloadPercent, final Mp3DownloadData mp3Data) {
            // Unlike downloadStateInit, this leaves the bar's max and the title untouched, so it
            // depends on downloadStateInit having already run for the same file.
            postHandler.post(new Runnable() {

                public void run() {
                    downloadProgressBar
                            .setProgress((int) curProgress);
                    // Uses the same truncating integer-kilobyte text as downloadStateInit.
                    downloadFileSizeTextView.setText((int) curProgress
                            / 1024
                            + "KB"
                            + "/"
                            + mp3Data.getFileSize()
                            / 1024 + "KB");
                    downloadPercentTextView.setText(curDownloadPercent + "%");
                }
            });
        }

        // Code DIALOG_SDCARD_EMPTY_EXCEPTION shows the no-storage dialog. Code
        // DIALOG_SDCARD_FULL_EXCEPTION shows the storage-full dialog. Both pass no item.
        public void notStorage() {
            LogUtil.d("SD카드 없음 다이얼로그 보임");
            Context context = Mp3MultiDownloaderActivity.this;
            showSettingDialog(context, DialogType.DIALOG_SDCARD_EMPTY_EXCEPTION, null);

        }

        public void notEnoughStorage() {
            LogUtil.d("SD카드 FULL 다이얼로그 보임");
            Context context = Mp3MultiDownloaderActivity.this;
            showSettingDialog(context, DialogType.DIALOG_SDCARD_FULL_EXCEPTION, null);
        }

        public void downloadUIRefresh(ArrayList<Mp3DownloadData> downList) {
            LogUtil.d("downloadUIRefresh : " + downList);
            // Stores the new list and re-attaches the adapter that downloadUIInit built. The
            // adapter is not rebuilt here, so standbyAdapter must already exist.
            setMp3DataList(downList);
            standbyListView.setAdapter(standbyAdapter);
            standbyAdapter.notifyDataSetChanged();
        }

    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);

        /************************************시작 init*******************************************/

        nowDownloadLayout = (LinearLayout) findViewById(R.id.downloader_download_layout);
        // Views are looked up once here. onResume, which registers the listener, always runs after
        // onCreate, so the callbacks and the visibility helpers find these fields set.
        downloadLitstLayout = (LinearLayout) findViewById(R.id.downloader_listview_layout);
        downloadAreaLayout = (RelativeLayout) findViewById(R.id.downloader_download_total_layout);
        completeLayout = (LinearLayout) findViewById(R.id.downloader_complete_layout);

        standbyListView = (ListView) findViewById(R.id.downloader_standbylist_listview);

        mybagButton = (Button) findViewById(R.id.downloader_menu_mybagmove);
        backButton = (Button) findViewById(R.id.downloader_back);
        interruptButton = (Button) findViewById(R.id.downloader_menu_interrupt);

        downloadTitleTextView = (TextView) findViewById(R.id.downloader_now_download_title);
        downloadFileSizeTextView = (TextView) findViewById(R.id.downloader_now_download_size);
        downloadPercentTextView = (TextView) findViewById(R.id.downloader_now_percent);
        downloadProgressBar = (ProgressBar) findViewById(R.id.downloader_now_progressbar);

        // Both this menu button and the bottom-bar button go to the main screen with menuKey
        // ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG and close this screen.
        mybagButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Mp3MultiDownloaderActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
                // the task, and finish() then closes this screen as well. Every other navigation
                // path here uses the same pair.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG);
                startActivity(intent);
                finish();
            }
        });

        // Goes back with menuKey ACTIVITY_DOWNLOADER_REQUEST_RETURNURL plus the returnUrl when the
        // parsed data gave one. Otherwise it uses ACTIVITY_DOWNLOADER_CANCEL. The hardware back key
        // and the bottom-bar back button repeat this same rule.
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Mp3MultiDownloaderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!returnUrl.equalsIgnoreCase("")) {
                    intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                            ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL);
                    intent.putExtra("returnUrl", returnUrl);
                    startActivity(intent);
                } else {
                    intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                            ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL);
                    startActivity(intent);
                }
                finish();
            }
        });

        // Does nothing at all when the download service is null, so no dialog appears in that
        // case.
        interruptButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Registers the listener before checking the thread flag, so any later callback
                // reaches this screen. When no thread is running it shows
                // DIALOG_INTERRUPT_NO_EXCEPTION only. Otherwise it interrupts the thread and shows
                // DIALOG_INTERRUPT_EXCEPTION, whose button leaves the screen.
                if (App.getMultiDownloaderService() != null) {
                    App.getMultiDownloaderService()
                            .registerMultiDownloaderServiceListner(
                                    multidownloadServiceListner);
                    if (!App.getMultiDownloaderService()
                            .isDownloadThreadFlag()) {
                        Context context = Mp3MultiDownloaderActivity.this;
                        showSettingDialog(context, DialogType.DIALOG_INTERRUPT_NO_EXCEPTION, null);
                    } else {
                        App.getMultiDownloaderService()
                                .interruptMultiDownloadThread();
                        Context context = Mp3MultiDownloaderActivity.this;
                        showSettingDialog(context, DialogType.DIALOG_INTERRUPT_EXCEPTION, null);
                    }
                }
            }
        });

        /**
         * 최하단 메뉴바
         */
        // 홈
        ImageButton gohome = (ImageButton) findViewById(R.id.home_browsing_btn);
        // Home returns to MainActivity with ACTIVITY_DOWNLOADER_MENU_PARAM_HOME so that
        // MainActivity can pick the home menu.
        gohome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mp3MultiDownloaderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                        ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_HOME);
                startActivity(intent);
                finish();
            }
        });
        // 뒤로가기
        ImageButton goBack = (ImageButton) findViewById(R.id.back_browsing_btn);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mp3MultiDownloaderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!returnUrl.equalsIgnoreCase("")) {
                    intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                            ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL);
                    intent.putExtra("returnUrl", returnUrl);
                    startActivity(intent);
                } else {
                    intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                            ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL);
                    startActivity(intent);
                }
                finish();
            }
        });
        // 코드검색
        ImageButton goSearch = (ImageButton) findViewById(R.id.search_browsing_btn);
        // Search returns to MainActivity with ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH.
        goSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Mp3MultiDownloaderActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                        ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH);
                startActivity(intent);
                finish();
            }
        });
        // 보관함
        ImageButton goMybag = (ImageButton) findViewById(R.id.mybag_browsing_btn);
        goMybag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.d("보관함 클릭");
                Intent intent = new Intent(Mp3MultiDownloaderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                        ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG);
                startActivity(intent);
                finish();
            }
        });
        // 환경설정
        ImageButton goMybell = (ImageButton) findViewById(R.id.media_setting_btn);
        // Settings returns to MainActivity with ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING, although
        // the text it logs is the same as the text the storage-box button logs.
        goMybell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.d("보관함 클릭");
                Intent intent = new Intent(Mp3MultiDownloaderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                        ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING);
                startActivity(intent);
                finish();
            }
        });

        // Called last, after every view and listener is in place.
        bottomNavigationSetting();

        /************************************끝 init*******************************************/

    }

    /**
     * Keeps the bottom bar clear of the system navigation bar and sets the colours and icon styles
     * of both system bars.
     */
    private void bottomNavigationSetting(){
        // Only the bottom padding is replaced with the system-bar inset and the other three
        // paddings are kept, so a 48px navigation bar gives the bar 48px of bottom padding. The
        // insets are returned unconsumed, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.bottom_bar), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return windowInsets;
        });
        getWindow().setStatusBarColor(Color.parseColor("#2b2c2d"));
        getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, hence the check; below that
        // level the visibility flags are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Clearing the light-status flag requests light status-bar icons, and setting the
            // light-navigation flag requests dark navigation icons against the white navigation
            // bar.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume of this instance runs the full setup; later resumes just
        // re-register the listener and may restart the thread.
        if (!onStarted) {
            onStarted = true;

            // Resets the panels to their starting visibility before any service callback can
            // change them.
            downloadUiView();

            // Shown and dismissed within this same call on the main thread, with the database work
            // and parsing in between.
            showDialog(PROGRESS_DIALOG);

            // Parsing runs only when the database opened, because parsed items are written into
            // it. A missing intent extra skips parsing, but the service is still registered and
            // started below.
            if (openMp3DbData()) {
                LogUtil.d("getIntent().getStringExtra(getString(R.string.key_download_json_data)):"
                                + getIntent().getStringExtra(
                                getString(R.string.key_download_json_data)));
                if (getIntent().getStringExtra(
                        getString(R.string.key_download_json_data)) != null) {
                    downloadDataParser(getIntent().getStringExtra(
                            getString(R.string.key_download_json_data)));
                }
            } else {
                // When the database will not open, the user sees the failure toast and the
                // completion panel, yet the code below still registers with the service and may
                // start its thread.
                Toast.makeText(this,
                        getString(R.string.message_mp3_download_fail),
                        Toast.LENGTH_SHORT).show();
                multidownloadServiceListner.downloadComplete();
            }

            LogUtil.d("Bell365HybridApp.getMultiDownloaderService():"
                    + App.getMultiDownloaderService());
            if (App.getMultiDownloaderService() != null) {

                App.getMultiDownloaderService()
                        .registerMultiDownloaderServiceListner(
                                multidownloadServiceListner);
                // A thread that is already running is not started a second time; the service only
                // receives setActivityReCreateFlag(true).
                if (!App.getMultiDownloaderService().isDownloadThreadFlag()) {
                    App.getMultiDownloaderService().startMultiDownloadThread();
                } else {
                    App.getMultiDownloaderService().setActivityReCreateFlag(
                            true);
                }
            }

            dismissDialog(PROGRESS_DIALOG);

        } else {
            // Later resume: the loading dialog wraps only the listener registration and the
            // conditional restart.
            showDialog(PROGRESS_DIALOG);

            if (App.getMultiDownloaderService() != null) {

                App.getMultiDownloaderService()
                        .registerMultiDownloaderServiceListner(
                                multidownloadServiceListner);
                // On later resumes the thread is restarted only when it is stopped and the service
                // is not waiting on a storage dialog. The dialog flag is cleared by the confirm
                // buttons of DIALOG_SDCARD_EMPTY_EXCEPTION and DIALOG_SDCARD_FULL_EXCEPTION.
                if (!App.getMultiDownloaderService().isDownloadThreadFlag()
                        && !App.getMultiDownloaderService()
                        .isActivityDialogNotiFlag()) {
                    App.getMultiDownloaderService().startMultiDownloadThread();
                }
            }
            dismissDialog(PROGRESS_DIALOG);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the saved state, so returnUrl, the list and onStarted are not carried
        // across a recreation.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy. Any false result from closeMp3DbData is ignored here.
        closeMp3DbData();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only PROGRESS_DIALOG is built here; every other id falls through to the framework
        // default.
        switch (id) {
            case PROGRESS_DIALOG:
                // ProgressDialog.show builds an indeterminate dialog with an empty title and shows
                // it at once. The managed-dialog system then keeps it for later showDialog calls
                // with this id.
                return ProgressDialog.show(this, "",
                        getString(R.string.message_loading_wait), true);
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Only the back key on ACTION_DOWN navigates away. Other keys, and the back key's up action,
     * go straight to super, and even after finish() the back event is still passed to
     * super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            LogUtil.d("하드웨어 키 누름");
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                LogUtil.d("하드웨어 '뒤로' 키 누름");
                Intent intent = new Intent(Mp3MultiDownloaderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!returnUrl.equalsIgnoreCase("")) {
                    intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                            ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL);
                    intent.putExtra("returnUrl", returnUrl);
                    startActivity(intent);
                } else {
                    intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                            ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL);
                    startActivity(intent);
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the intent payload in two stages: decryption first, then JSON parsing into database
     * rows.
     */
    private void downloadDataParser(String downDataJsonString) {

        String decryptData = null;
        // The key and the IV come from string resources and are handed to StringEncrypter.
        String KEY = getString(R.string.security_key);
        String IV = getString(R.string.security_iv);
        try {
            StringEncrypter sencrypter = new StringEncrypter(KEY, IV);
            decryptData = sencrypter.decrypt(downDataJsonString);
            LogUtil.d("decryptData:" + decryptData);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Mp3MultiDownloaderActivity.this,
                    getString(R.string.message_mp3_parse_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            // The decrypted text must be an object holding "returnUrl" and "data". "data" holds an
            // array of objects, each with mp3Id, title, singer, fileSize, fileName, mp3UrlPath and
            // albumName.
            JSONObject jsonObject = new JSONObject(decryptData);
            LogUtil.d(jsonObject.toString());
            // returnUrl is stored before "data" is read, so a later failure in the items leaves it
            // set. A missing returnUrl throws here, and then no rows are inserted.
            returnUrl = jsonObject.getString("returnUrl");
            LogUtil.d(jsonObject.toString());
            // org.json getString coerces the value to text, so "data" may be a real JSON array or
            // a string holding one; both are parsed again here.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

            for (int i = 0; i < jsonArray.length(); i++) {
                // When the database helper is null, each item is skipped without any message.
                if (downloadMp3DB != null) {
                    // Each element becomes one database row. A missing or non-numeric field throws
                    // JSONException, which ends the loop, and rows already created stay. For
                    // example, with three items where the second lacks "singer", only the first is
                    // stored and the toast is shown.
                    downloadMp3DB.createDownloadList(
                            jsonArray.getJSONObject(i).getInt("mp3Id"),
                            jsonArray.getJSONObject(i).getString("title"),
                            jsonArray.getJSONObject(i).getString("singer"),
                            jsonArray.getJSONObject(i).getInt("fileSize"),
                            jsonArray.getJSONObject(i).getString("fileName"),
                            jsonArray.getJSONObject(i).getString("mp3UrlPath"),
                            jsonArray.getJSONObject(i).getString("albumName"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Mp3MultiDownloaderActivity.this, getString(R.string.message_mp3_parse_error), Toast.LENGTH_SHORT).show();
        }

        // Reached after JSON errors too. It is skipped when downloadUIInit has not yet created the
        // adapter.
        if (standbyAdapter != null) {
            standbyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when open() completes without throwing. Any exception is logged and turned
     * into false.
     */
    private Boolean openMp3DbData() {
        downloadMp3DB = new Mp3DownloadListDBClass(this);
        try {
            downloadMp3DB.open();
        } catch (Exception e) {
            LogUtil.d(TAG, "DB 오픈 실패");
            return false;
        }
        return true;
    }

    /**
     * Returns true when there is no helper or when close succeeds. A close failure is logged and
     * returns false.
     */
    private Boolean closeMp3DbData() {
        if (downloadMp3DB != null) {
            try {
                downloadMp3DB.close();
            } catch (Exception e) {
                LogUtil.d(TAG, "DB 닫기 실패");
                return false;
            }
        }
        return true;
    }

    /**
     * GONE removes the panel from layout so neighbouring views take its space; the three helpers
     * below follow the same pattern.
     */
    private void visibleDownloadLayout(boolean visible) {
        if (visible) {
            nowDownloadLayout.setVisibility(View.VISIBLE);
        } else {
            nowDownloadLayout.setVisibility(View.GONE);
        }
    }

    private void visibleDownloadListLayout(boolean visible) {
        if (visible) {
            downloadLitstLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLitstLayout.setVisibility(View.GONE);
        }
    }

    private void visibleDownloadAreaLayout(boolean visible) {
        if (visible) {
            downloadAreaLayout.setVisibility(View.VISIBLE);
        } else {
            downloadAreaLayout.setVisibility(View.GONE);
        }
    }

    private void visibleCompleteLayout(boolean visible) {
        if (visible) {
            completeLayout.setVisibility(View.VISIBLE);
        } else {
            completeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starting layout: the download area and the waiting list are visible, and the current-file
     * panel and completion panel stay hidden until service callbacks reveal them.
     */
    private void downloadUiView() {
        visibleDownloadAreaLayout(true);
        visibleDownloadLayout(false);
        visibleDownloadListLayout(true);
        visibleCompleteLayout(false);
    }

    /**
     * Replaces the stored reference; the standby adapter built earlier keeps whatever list it was
     * given at construction.
     */
    public void setMp3DataList(ArrayList<Mp3DownloadData> mp3DataList) {
        this.mp3DataList = mp3DataList;
    }

    public ArrayList<Mp3DownloadData> getMp3DataList() {
        return mp3DataList;
    }

    /**
     * button_type selects the dialog: DIALOG_NETWORK_EXCEPTION is a network failure for one item,
     * DIALOG_SDCARD_EMPTY_EXCEPTION means no storage, DIALOG_SDCARD_FULL_EXCEPTION means storage is
     * full, DIALOG_INTERRUPT_EXCEPTION means interrupted, DIALOG_INTERRUPT_NO_EXCEPTION means
     * nothing to interrupt. Any other value builds an empty dialog. mp3Data is used only by
     * DIALOG_NETWORK_EXCEPTION.
     */
    private void showSettingDialog(Context context, final int button_type,
                                   final Object mp3Data) {

        // The builder is filled by button_type below, and the same create-and-show step runs for
        // every case.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        switch (button_type) {
            case DialogType.DIALOG_NETWORK_EXCEPTION:
                // The negative slot carries the confirm label and retries the queue. The positive
                // slot carries the cancel label, deletes the failed item's row first and then
                // continues the queue the same way.
                alertDialog
                        .setTitle(R.string.label_information)
                        .setMessage(
                                R.string.message_dialog_multidownload_network_exception_message)
                        .setNegativeButton(R.string.label_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The listener is re-registered before the thread flag is
                                        // read, and the thread is started only if it is not
                                        // already running.
                                        if (App.getMultiDownloaderService() != null) {

                                            App.getMultiDownloaderService()
                                                    .registerMultiDownloaderServiceListner(
                                                            multidownloadServiceListner);
                                            if (!App.getMultiDownloaderService()
                                                    .isDownloadThreadFlag()) {
                                                App.getMultiDownloaderService()
                                                        .startMultiDownloadThread();
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.label_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    // instanceof is false for null, so only a real item passed
                                    // from downloadFail causes a delete.
                                    if (mp3Data instanceof Mp3DownloadData) {
                                        Mp3DownloadData mp3DownloadData = (Mp3DownloadData) mp3Data;
                                        if (BuildConfig.LOG) {
                                            LogUtil.d(
                                                    "showSettingDialog::취소함::mp3Data = "
                                                            + mp3DownloadData.toString());
                                        }
                                        // The row is removed by the database index carried on the
                                        // item, not by its mp3Id.
                                        long putDownDataIndex = mp3DownloadData.getDbIndex();

                                        downloadMp3DB.deleteDownloadList(putDownDataIndex);
                                    }
                                    // After the delete the queue continues exactly as on the
                                    // confirm button: register, then start only if stopped.
                                    if (App.getMultiDownloaderService() != null) {

                                        App.getMultiDownloaderService()
                                                .registerMultiDownloaderServiceListner(
                                                        multidownloadServiceListner);
                                        if (!App.getMultiDownloaderService()
                                                .isDownloadThreadFlag()) {
                                            App.getMultiDownloaderService()
                                                    .startMultiDownloadThread();
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                break;
            case DialogType.DIALOG_SDCARD_EMPTY_EXCEPTION:
                alertDialog.setTitle(
                        R.string.label_dialog_multidownload_sdcard_empty_exception_title)
                        .setMessage(
                                R.string.message_dialog_multidownload_sdcard_empty_exception_message)
                        .setPositiveButton(R.string.label_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    // Clearing this flag is what lets a later onResume restart the
                                    // thread; this button does not restart it itself.
                                    if (App.getMultiDownloaderService() != null) {
                                        App.getMultiDownloaderService()
                                                .setActivityDialogNotiFlag(false);
                                    }
                                    dialog.dismiss();
                                }
                            });
                break;
            case DialogType.DIALOG_SDCARD_FULL_EXCEPTION:
                alertDialog
                        .setTitle(
                                R.string.label_dialog_multidownload_sdcard_full_exception_title)
                        .setMessage(
                                R.string.message_dialog_multidownload_sdcard_full_exception_message)
                        .setPositiveButton(R.string.label_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    // Same as the no-storage dialog: it only clears the service's
                                    // dialog flag and leaves the restart to the next onResume.
                                    if (App.getMultiDownloaderService() != null) {
                                        App.getMultiDownloaderService()
                                                .setActivityDialogNotiFlag(false);
                                    }
                                    dialog.dismiss();
                                }
                            });
                break;
            case DialogType.DIALOG_INTERRUPT_EXCEPTION:
                alertDialog
                        .setTitle(R.string.label_information)
                        .setMessage(
                                R.string.message_dialog_multidownload_interrupt_message)
                        .setPositiveButton(R.string.label_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Dismissed before leaving for the main screen with
                                        // menuKey ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG, so the
                                        // dialog does not outlive the finished activity.
                                        dialog.dismiss();
                                        Intent intent = new Intent(
                                                Mp3MultiDownloaderActivity.this,
                                                MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra(
                                                ActivityResultType.ACTIVITY_MENUKEY_COLUMN,
                                                ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                break;
            case DialogType.DIALOG_INTERRUPT_NO_EXCEPTION:
                alertDialog
                        .setTitle(R.string.label_information)
                        .setMessage(
                                R.string.message_dialog_multidownload_interrupt_no_message)
                        .setPositiveButton(R.string.label_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only closes the dialog, since no download thread was
                                        // running to interrupt.
                                        dialog.dismiss();
                                    }
                                });
                break;

            default:
                break;
        }
        // The dialog is created and shown even for an unmatched button_type, and the reference is
        // kept in alert.
        alert = alertDialog.create();
        alert.show();
    }

}
