package com.elrotec.android.bell365season2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.bell365season2.bridge.AndroidBridge;
import com.elrotec.android.bell365season2.bridge.AndroidContactBridge;
import com.elrotec.android.bell365season2.bridge.AndroidWebViewBridge;
import com.elrotec.android.bell365season2.contact.Bell365Contact;
import com.elrotec.android.bell365season2.data.ActivityResultType;
import com.elrotec.android.bell365season2.data.BellInfo;
import com.elrotec.android.bell365season2.data.Mp3Info;
import com.elrotec.android.bell365season2.data.NotiSoundData;
import com.elrotec.android.bell365season2.data.NotiSoundInfo;
import com.elrotec.android.bell365season2.data.PrevInfo;
import com.elrotec.android.bell365season2.data.PreviewDataResponse;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.data.SoundInfo;
import com.elrotec.android.bell365season2.handler.PreviewDownloadHandler;
import com.elrotec.android.bell365season2.media.BellDownloader;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.media.PlayerState;
import com.elrotec.android.bell365season2.media.bell.BellUtils;
import com.elrotec.android.bell365season2.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365season2.net.APIInterface;
import com.elrotec.android.bell365season2.net.RetrofitCreator;
import com.elrotec.android.bell365season2.net.http.Bell365UserAgent;
import com.elrotec.android.bell365season2.purchase.TstorePurchaseData;
import com.elrotec.android.bell365season2.purchase.tstore.IAPCallback;
import com.elrotec.android.bell365season2.purchase.tstore.TstoreIAP20161202;
import com.elrotec.android.bell365season2.security.StringEncrypter;
import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.settings.ActivityCallbackType;
import com.elrotec.android.bell365season2.ui.DefaultProgressDialog;
import com.elrotec.android.bell365season2.ui.DialogUtils;
import com.elrotec.android.bell365season2.ui.PreviewDialog;
import com.elrotec.android.bell365season2.ui.PreviewPlayDialogBuffer;
import com.elrotec.android.bell365season2.utils.AndroidUtil;
import com.elrotec.android.bell365season2.utils.Bell365WebChromeClient;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.MuGoogleCredentialManager;
import com.elrotec.android.bell365season2.utils.MuGoogleCredentialManagerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.flexplatform.sdk.FlexOfferwall;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Besides being the screen, the activity is the purchase callback target through IAPCallback, so
 * paymentSuccess and paymentFail are called on it by the iap object created in initTstoreIAP.
 */
public class MainActivity extends FragmentActivity implements IAPCallback {

	private static final String TAG = "MainActivity";
	/**
	 * Request code used when EventPageHandler opens the system screen for changing system
	 * settings; onActivityResult checks it before any other code and, if the app may now write
	 * settings, calls the page function goContentsDownload.
	 */
	private static final int CODE_WRITE_SETTINGS_PERMISSION = 33333;
	/**
	 * Holds the same object as this once onCreate runs; anonymous listeners and callbacks use it
	 * as the Context for toasts and dialogs.
	 */
	private MainActivity mainContext = null;
	/**
	 * Static handle to the live activity, set in onCreate and set back to null in onDestroy, so
	 * getInstance returns null before creation and after destruction.
	 */
	public static MainActivity instance;
	private WebView webview = null;
	/**
	 * Receives received_mp3_full_path messages carrying a PrevInfo from the preview-scheme
	 * callbacks in executeBell365Scheme; it is assigned once in onCreate through
	 * initPreviewPlayFileDownloadHandler and can be replaced through setPreviewDownloadHandler.
	 */
	private Handler previewDownloadHandler;
	private ProgressBar webviewLoadingBar = null;
	/**
	 * Latest preview dialog, taken from receive_start_previewplay messages or from
	 * startSoundPreviewPlay; closePreviewPlayDialog dismisses it on every pause and resume, and
	 * notiSoundPreviewDownloadHandler shows it once the sound has downloaded.
	 */
	private Dialog previewPlayDialog = null;
	/**
	 * Two-press exit flag: the first back press at the root only shows a toast and sets it; a
	 * second press while it is still true finishes. A screen touch, a page start or any key action
	 * other than down or up clears it again.
	 */
	private boolean isTouchBackHardKey = false;
	/**
	 * Mirrors the lifecycle (true after onPause, false after onResume) and is passed to
	 * DownloadMediaPlayer.setInterrupted before previews start.
	 */
	private boolean isPause = false;

	/**
	 * Local error page loaded by onReceivedError; isErrorPage compares the WebView's original URL
	 * with it so the back key does not walk the stack from the error page.
	 */
	private String errorPageUri = "";
	/**
	 * Main page address: the url_main resource with its placeholder filled by "y". Several buttons
	 * reassign the same value; it also seeds previousUrlStack whenever the stack is reset.
	 */
	private String mainUrl;
	private String searchUrl;
	private String myBagUrl;
	protected static final int DOWNLOAD_MP3_POPUP = 0;
	private BellInfo permissionSavedBellInfo;
	private NotiSoundInfo permissionSavedNotiInfo;
	private String safRootUri;
	/**
	 * At most one mp3 download popup is shown: a new request_file_download message is ignored
	 * while this popup is still showing.
	 */
	private DownloadMp3Popup downloadMp3Popup = null;
	/**
	 * Counts retries of the purchase-result logging request; paymentSuccess sets it to 0, and the
	 * logging handler retries only while it is below 3.
	 */
	private int tstorePurchasedResultLoggingCount = 0;
	/**
	 * Mp3 info from the last request_file_download message; the success branch of
	 * mp3DownloadHandler builds the media-scan path from this field's title, not from the message
	 * object.
	 */
	private Mp3Info mp3Info = null;
	/**
	 * Set to the settings request code whenever the settings menu screen is opened;
	 * onActivityResult switches on its own parameter of the same name, not on this field.
	 */
	private int requestCode = 0;
	/**
	 * Set together with eventPageCallbackUrl by an EVENT_PAGE_GO message; onResume loads that URL
	 * once and then resets both values.
	 */
	private boolean eventPageGo = false;

	private String eventPageCallbackUrl = "";
	/**
	 * Cancelled with interruption in onDestroy when it is set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	private TstoreIAP20161202 iap = null;

	public static MainActivity getInstance() {
		return instance;
	}

	ImageButton mediaSettingBtn = null;

	/**
	 * Launcher for the offerwall screen started by EXTERNAL_GO_FLEX_AD. It is registered as a
	 * field initializer so registration happens while the activity is being constructed, before it
	 * starts, as the Activity Result API requires. The callback reacts only to RESULT_CANCELED and
	 * reads the returnData extra of the returned intent when one is present.
	 */
	ActivityResultLauncher<Intent> startActivityResultFlex = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
		if (result.getResultCode() == RESULT_CANCELED) {
			//클라이언트에서 콜백을 받는곳
			Intent intent = result.getData();
			if (intent != null) {
				String parameter = intent.getStringExtra("returnData");
				if (parameter != null && parameter.equals("top")) {
				}
			}
		}
	});

	/**
	 * When true, the next onResume reloads the current page and sets it back to false.
	 */
	private boolean isShowTnkAd = false;
	/**
	 * Created in initGoogleSignIn; signIn forwards the optional callback URL to it and its result
	 * returns through the callback given there.
	 */
	private MuGoogleCredentialManager googleCredentialManager;

	/**
	 * onActivityResult skips all of its request-code handling for this code and only calls through
	 * to super.
	 */
	private static final int RC_SIGN_IN = 9001;

	/**
	 * Passed to the WebView and contact JavaScript bridges, so calls from page scripts reach
	 * EventPageHandler as Messages processed on the main thread.
	 */
	EventPageHandler eventPageHandler = new EventPageHandler(this);

	/**
	 * App-managed back history. onPageFinished pushes a finished URL when it differs from the top
	 * entry and passes the domain and ignore filters; the back key pops it. Successful downloads
	 * and history-clear pages reset it to just mainUrl.
	 */
	private List<String> previousUrlStack = new ArrayList();
	/**
	 * Substrings of payment-related pages; a finished URL containing any of them is not pushed
	 * onto previousUrlStack.
	 */
	private List<String> ignoreUrl = new ArrayList<>();

	/**
	 * Domain substrings required for a finished URL to be pushed; when the stack is empty, the
	 * first finished URL is pushed without this check.
	 */
	private List<String> notPassDomain = new ArrayList<>();

	/**
	 * Substrings of pages that reset previousUrlStack to just mainUrl when they start loading.
	 */
	private List<String> historyClearUrl = new ArrayList<>();

	/**
	 * URL of the most recent onPageFinished; the back key compares it with the top of
	 * previousUrlStack, and isMainUrl uses it to detect the main page.
	 */
	private String lastFinishedUrl;

	/**
	 * Drives the mp3 download on the main thread. A Retrofit callback first sends
	 * request_file_download, which opens the download popup, and then received_download_start,
	 * which navigates back; the popup later reports received_succeeded or received_failed through
	 * this same handler.
	 */
	Handler mp3DownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case R.id.received_download_start:
					// Steps four entries back in WebView history and then loads the return URL
					// that arrived in msg.obj.
					webview.goBackOrForward(-4);
					webview.loadUrl((String) msg.obj);
					break;
				case R.id.received_failed:
					LogUtil.d("mp3 download received fail");
					DefaultProgressDialog.getInstance().closeDialog();
					break;
				case R.id.received_succeeded: {
					LogUtil.d("mp3 download received success");
					Mp3Info receivedMp3Info = (Mp3Info) msg.obj;
					DefaultProgressDialog.getInstance().closeDialog();
					if (!App.isScopedStorageMode()) {
						String mp3RepoPath = SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_mp3_repo_new);
						String mp3FileUri = "file://" + mp3RepoPath + "/" + mp3Info.getTitle() + ".mp3";
						LogUtil.d("mp3 scan start : " + mp3FileUri);
						MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mp3FileUri}, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String path, Uri uri) {
										LogUtil.i("Scanned " + path + ":");
										LogUtil.i("-> uri=" + uri);
									}
								});
					}
					break;
				}
				case R.id.request_file_download:
					mp3Info = (Mp3Info) msg.obj;
					// Guards against a second popup when a download request arrives while one is
					// still open; the stored mp3Info is still replaced first.
					if (downloadMp3Popup != null && downloadMp3Popup.isShowing()) {
						break;
					}
					downloadMp3Popup = new DownloadMp3Popup(MainActivity.this, mp3Info, mp3DownloadHandler);
					downloadMp3Popup.show();
					break;
				default:
					break;
			}
		}
	};

	AlertDialog bellDownloadDialog = null;

	/**
	 * Ringtone download flow on the main thread: request_bell_download shows progress and loads
	 * the return URL, then BellDownloader reports receive_start_previewplay, received_failed or
	 * received_succeeded with the BellInfo it was given.
	 */
	Handler bellDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case R.id.receive_start_previewplay:
					LogUtil.d("preview play download start");
					previewPlayDialog = (Dialog) msg.obj;
					break;
				case R.id.received_failed: {
					LogUtil.d("bell down received_failed");
					// Optional error text from the downloader, placed in front of the standard
					// failure text in the toast.
					String failMessage = msg.obj != null ? String.valueOf(msg.obj) : "";
					DefaultProgressDialog.getInstance().closeDialog();
					// If the failure dialog is still open, a toast is shown instead of stacking a
					// second dialog; the OK button sets bellDownloadDialog back to null so the
					// next failure can open a dialog again.
					if (bellDownloadDialog != null && bellDownloadDialog.isShowing()) {
						Toast.makeText(mainContext, failMessage + getString(R.string.message_bell_download_n_set_fail), Toast.LENGTH_LONG).show();
						break;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
					builder.setTitle(R.string.label_notification);
					builder.setMessage(getString(R.string.message_bell_download_n_set_fail_for_dialog));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							bellDownloadDialog = null;
						}
					});
					bellDownloadDialog = builder.create();
					bellDownloadDialog.show();
					break;
				}
				case R.id.received_succeeded: {
					LogUtil.d("bell down received_succeeded");
					BellInfo bellInfo = (BellInfo) msg.obj;
					DefaultProgressDialog.getInstance().closeDialog();
					// Resets the app back stack to just mainUrl and clears WebView history and
					// cache, so the next back press starts from the main page.
					previousUrlStack.clear();
					previousUrlStack.add(mainUrl);
					webview.clearHistory();
					webview.clearCache(true);
					LogUtil.d("webview.canGoBack() : " + webview.canGoBack() + ", " + webview.getUrl());
					// Registers the saved file as the phone ringtone using its title; a true
					// result shows the success dialog and stops, a false result falls through to
					// the failure dialog below.
					if (BellUtils.setBellInPhoneNguy2k(mainContext, bellInfo.getTitle(), bellInfo.getSavedFilePath(), RingtoneManager.TYPE_RINGTONE)) {
						DialogUtils.showDialog(mainContext, R.string.label_setting_dialog, R.string.message_setting_success, R.string.label_confirm);
						break;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
					builder.setTitle(R.string.label_notification);
					builder.setMessage("\n" + mainContext.getString(R.string.message_bell_download_n_set_fail_for_dialog));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					break;
				}
				case R.id.request_bell_download:
					DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_downloading));
					webview.loadUrl((String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shows the notification-sound preview only after its file has downloaded; it relies on
	 * previewPlayDialog having been set by startSoundPreviewPlay in notiSoundDownloadHandler
	 * before SONG_DOWNLOAD_END arrives.
	 */
	Handler notiSoundPreviewDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PlayerState.SONG_DOWNLOAD_END) {
				DefaultProgressDialog.getInstance().closeDialog();
				previewPlayDialog.show();
			} else if (msg.what == R.id.received_failed) {
				DefaultProgressDialog.getInstance().closeDialog();
			}
		}
	};

	/**
	 * Notification-sound counterpart of bellDownloadHandler, with two extra cases:
	 * received_mp3_full_path starts a sound preview, and request_noti_sound_bill only shows a
	 * waiting dialog.
	 */
	Handler notiSoundDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case R.id.receive_start_previewplay:
					LogUtil.d("preview play download start");
					previewPlayDialog = (Dialog) msg.obj;
					break;
				case R.id.received_failed:
					LogUtil.d("noti sound down received_failed");
					DefaultProgressDialog.getInstance().closeDialog();
					Toast.makeText(mainContext, R.string.message_noti_sound_download_n_set_fail, Toast.LENGTH_LONG).show();
					break;
				case R.id.received_mp3_full_path: {
					SoundInfo soundInfo = (SoundInfo) msg.obj;
					// Passes the current pause state to the shared player before the preview
					// starts, so a preview begun while the activity is paused is marked as
					// interrupted.
					DownloadMediaPlayer.getInstance().setInterrupted(isPause);
					previewPlayDialog = Bell365Mp3Info.getInstance().startSoundPreviewPlay(mainContext, notiSoundPreviewDownloadHandler, soundInfo);
					break;
				}
				case R.id.received_succeeded: {
					LogUtil.d("noti sound down received_succeeded");
					NotiSoundInfo notiSoundInfo = (NotiSoundInfo) msg.obj;
					DefaultProgressDialog.getInstance().closeDialog();
					previousUrlStack.clear();
					previousUrlStack.add(mainUrl);
					webview.clearHistory();
					webview.clearCache(true);
					// Uses the sound's name and the setting type stored in NotiSoundInfo, which
					// the download scheme sets to 2, instead of the fixed ringtone type used for
					// bells.
					if (BellUtils.setBellInPhoneNguy2k(mainContext, notiSoundInfo.getNotiSoundData().getName(), notiSoundInfo.getSavedFilePath(), notiSoundInfo.getSettingType())) {
						DialogUtils.showDialog(mainContext, R.string.label_setting_dialog, R.string.message_setting_success, R.string.label_confirm);
						break;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
					builder.setMessage(mainContext.getString(R.string.message_bell_download_n_set_fail_for_dialog));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					break;
				}
				case R.id.request_noti_download:
					LogUtil.d("request_noti_download");
					DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_downloading));
					webview.loadUrl((String) msg.obj);
					break;
				case R.id.request_noti_sound_bill:
					LogUtil.d("noti sound down request bill");
					DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_loading_wait));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Order matters: Firebase is initialized before anything can use it, mainContext and instance
	 * are set before any handler can run, the URLs and filter lists are filled before the WebView
	 * exists, and bindUIEvent comes last because it may postpone itself until the advertising id
	 * is ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseApp.initializeApp(this);
		setContentView(R.layout.activity_main);
		mainContext = this;
		instance = this;
		CookieSyncManager.createInstance(this);
		initBell365Folder();
		// The url_main resource holds a format placeholder; the same "y" is used wherever the main
		// URL is rebuilt.
		mainUrl = String.format(getString(R.string.url_main), "y");
		searchUrl = getString(R.string.url_search);
		myBagUrl = getString(R.string.url_mybag);
		errorPageUri = getString(R.string.resource_error_html_page);

		// Pages matching these substrings finish loading but are not pushed onto previousUrlStack,
		// so the back key skips them.
		ignoreUrl.add("m.bell365.com/ring3/ring_proc_select_cooff.asp");
		ignoreUrl.add("m.bell365.com/payment/Xpay/returnurl_pn.asp");
		ignoreUrl.add("m.bell365.com/payment/Xpay/payres_pn.asp");

		// Starting to load this page resets previousUrlStack in onPageStarted.
		historyClearUrl.add("m.bell365.com/ring3/ring_setend.asp");

		// Only finished URLs containing this domain are pushed onto previousUrlStack.
		notPassDomain.add("bell365.com");

		initPreviewPlayFileDownloadHandler();
		initTstoreIAP();
		initGoogleSignIn();
		bindUIEvent();

		//네비게이션 바 색상 변경
		bottomNavigationSetting();
	}

	/**
	 * Pads the bottom bar by the system-bar bottom inset so its buttons sit above the navigation
	 * bar, and paints the navigation bar white. On API 26 and later it also sets the light
	 * status-bar and navigation-bar flags so that the system icons are drawn dark on the light
	 * background.
	 */
	private void bottomNavigationSetting() {
		//dinamic 레이아웃 처리.. white navigation bar..
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.bottom_bar), (v, insets) -> {
			int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
			return insets;
		});

		// 네비게이션 바 색상 설정
		getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View view = getWindow().getDecorView();
			int flags = view.getSystemUiVisibility();
			flags |= 0x00002000; // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0x00002000
			flags |= 0x00000010; // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR == 0x00000010(API 27)
			view.setSystemUiVisibility(flags);
		}
	}

	/**
	 * Wraps the activity in a PreviewDownloadHandler and stores it as the target of preview
	 * messages from executeBell365Scheme.
	 */
	private void initPreviewPlayFileDownloadHandler() {
		Handler previewDownloadHandler = new PreviewDownloadHandler(this);
		setPreviewDownloadHandler(previewDownloadHandler);
	}

	public void setPreviewDownloadHandler(Handler previewDownloadHandler) {
		this.previewDownloadHandler = previewDownloadHandler;
	}

	/**
	 * Dispatches an app-scheme URL already accepted by checkBell365Scheme. Prefixes are tested in
	 * order with startsWith, so a URL matching more than one prefix takes the first branch. The
	 * first group (market, app start, recharge, the three previews, .mp3) is handled in the outer
	 * if; the three download schemes come after it. Preview and download branches encrypt or look
	 * up an id, return early with a toast when the id is missing, and continue asynchronously
	 * through Retrofit callbacks and Handlers.
	 */
	private void executeBell365Scheme(String url) {

		String marketLaunchScheme = getString(R.string.scheme_market_launch);
		String bellAppStartScheme = getString(R.string.scheme_bell_app_start);
		String rechargeStartScheme = getString(R.string.scheme_tstore_recharge);
		String move_noti_preview_play_scheme = getString(R.string.scheme_noti_preview_play);
		String bell_preview_play_scheme = getString(R.string.scheme_bell_preview_play);
		String mp3_preview_play_scheme = getString(R.string.scheme_mp3_preview_play);
		String download_bell_scheme = getString(R.string.scheme_bell_download);
		String download_noti_scheme = getString(R.string.scheme_noti_download);
		String download_mp3_scheme = getString(R.string.scheme_mp3_download);

		// Groups every scheme that is handled without a file download, plus direct .mp3 links; the
		// download schemes are tested only when none of these match.
		if (url.startsWith(marketLaunchScheme) || url.startsWith(bellAppStartScheme) || url.startsWith(rechargeStartScheme) || url.startsWith(bell_preview_play_scheme)
				|| url.startsWith(move_noti_preview_play_scheme) || url.startsWith(mp3_preview_play_scheme) || url.endsWith(".mp3")) {
			//구글 플레이 스토어 마켓 실행.
			if (url.startsWith(marketLaunchScheme)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith(bellAppStartScheme)) {
				Uri uri = Uri.parse(url);
				String returnUrl = uri.getQueryParameter("return_url");
				if (null != returnUrl) {
					// The single-argument decode uses the platform default charset; the decoded
					// return URL is loaded only when the WebView still exists.
					String decodedRtCode = URLDecoder.decode(returnUrl);
					if (null != decodedRtCode) {
						if (webview != null) {
							webview.loadUrl(decodedRtCode);
						}
					}
				}

			} else if (url.startsWith(rechargeStartScheme)) {

				// On API 30 and later the phone number permission is checked, earlier the phone
				// state permission; anything other than PERMISSION_DENIED counts as granted and
				// the purchase starts at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
						? ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_DENIED
						: ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
					// Rebuilds the user agent first so the purchase pages receive the current
					// encrypted phone number.
					setBell365UserAgent(webview.getSettings());
					Uri uri = Uri.parse(url);
					// The service path is the URI path with every slash removed, so "/a/b" becomes
					// "ab".
					String servicePath = uri.getPath().replace("/", "");
					String billCode = uri.getQueryParameter("bill_code");
					String priceStr = uri.getQueryParameter("price");
					String returnUrl = uri.getQueryParameter("return_url");
					String memberId = uri.getQueryParameter("member_id");
					LogUtil.d("billCode = " + billCode);
					LogUtil.d("price = " + priceStr);
					LogUtil.d("returnUrl = " + returnUrl);
					LogUtil.d("memberId = " + memberId);
					TstorePurchaseData tstorePurchaseData = new TstorePurchaseData();
					tstorePurchaseData.setPath(servicePath);
					tstorePurchaseData.setBillCode(billCode);
					tstorePurchaseData.setMemberId(memberId);
					tstorePurchaseData.setCtn(AndroidUtil.getPhoneNum(mainContext));
					try {
						// A missing or non-numeric price makes parseInt throw and the price
						// becomes 0; "1000" gives 1000.
						int price = Integer.parseInt(priceStr);
						tstorePurchaseData.setPrice(price);
					} catch (Exception e) {
						tstorePurchaseData.setPrice(0);
					}
					tstorePurchaseData.setReturnUrl(returnUrl);
					Message message = new Message();
					message.what = 100;
					message.obj = tstorePurchaseData;
					// Message 100 starts the pre-purchase request in tstorePrePurchaseHandler,
					// which also stores this object as the current purchase.
					tstorePrePurchaseHandler.sendMessage(message);
				} else {
					//폰 상태 정보 접근권한이 허용 안되었을 경우 권한 시나리오에 따라 프로세스 진행.
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(false);
					builder.setTitle(R.string.alert_dialog_pre_permission_phone_title);
					builder.setMessage(R.string.alert_dialog_pre_permission_phone_message);
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							PermissionListener permissionListener = new PermissionListener() {
								@Override
								public void onPermissionGranted() {
									LogUtil.d("Permission onPermissionGranted");
									setBell365UserAgent(webview.getSettings());
									Uri uri = Uri.parse(url);
									String servicePath = uri.getPath().replace("/", "");
									String billCode = uri.getQueryParameter("bill_code");
									String priceStr = uri.getQueryParameter("price");
									String returnUrl = uri.getQueryParameter("return_url");
									String memberId = uri.getQueryParameter("member_id");
									LogUtil.d("billCode = " + billCode);
									LogUtil.d("price = " + priceStr);
									LogUtil.d("returnUrl = " + returnUrl);
									LogUtil.d("memberId = " + memberId);
									TstorePurchaseData tstorePurchaseData = new TstorePurchaseData();
									tstorePurchaseData.setPath(servicePath);
									tstorePurchaseData.setBillCode(billCode);
									tstorePurchaseData.setMemberId(memberId);
									tstorePurchaseData.setCtn(AndroidUtil.getPhoneNum(mainContext));
									try {
										int price = Integer.parseInt(priceStr);
										tstorePurchaseData.setPrice(price);
									} catch (Exception e) {
										tstorePurchaseData.setPrice(0);
									}
									tstorePurchaseData.setReturnUrl(returnUrl);
									Message message = new Message();
									message.what = 100;
									message.obj = tstorePurchaseData;
									tstorePrePurchaseHandler.sendMessage(message);
								}

								@Override
								public void onPermissionDenied(ArrayList<String> deniedPermissions) {
									LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
								}
							};

							// The permission check runs on the application context; the listener
							// decides what happens on grant or denial.
							@SuppressLint("CheckResult")
							TedPermission tedPermission = new TedPermission(App.getAppContext())
									.setPermissionListener(permissionListener)
									.setDeniedMessage(getString(R.string.message_permission_denied_phone_state))
									.setPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? android.Manifest.permission.READ_PHONE_NUMBERS : android.Manifest.permission.READ_PHONE_STATE);

							tedPermission.check();
						}
					});
					builder.show();
				}
			} else if (url.startsWith(move_noti_preview_play_scheme)) {
				LogUtil.d("noti preview play ");
				Uri uri = Uri.parse(url);
				// The notification item id is the path with slashes removed; it is encrypted
				// before it is sent to the server.
				String itemId = uri.getPath().replace("/", "");
				String returnUrl = uri.getQueryParameter("return_url");
				if (null != returnUrl) {
					String decodedRtCode = URLDecoder.decode(returnUrl);
				}
				String popupType = uri.getQueryParameter("f");

				String soundId = null;
				try {
					String security_key = getString(R.string.security_key);
					String security_iv = getString(R.string.security_iv);
					// The id is encrypted with the key and IV from resources and then URL-encoded;
					// any failure leaves soundId null, which ends the method with an unknown-id
					// toast.
					StringEncrypter encrypter = new StringEncrypter(security_key, security_iv);
					String encryptedSoundId = encrypter.encrypt(itemId);
					soundId = URLEncoder.encode(encryptedSoundId);
				} catch (Exception e) {
					LogUtil.e(e);
				}

				if (soundId == null) {
					Toast.makeText(this, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
					return;
				}


				LogUtil.e("popupType:" + popupType);
				// Popup type "G" only loads the return URL; any other non-empty type fetches data
				// and shows a popup; a missing or empty type does nothing further after
				// encryption.
				if (null != popupType && popupType.equalsIgnoreCase("G")) {
					if (null != returnUrl) {
						String decodedRtCode = URLDecoder.decode(returnUrl);
						if (null != decodedRtCode) {
							if (webview != null) {
								webview.loadUrl(decodedRtCode);
							}
						}
					}
				} else if (null != popupType && !popupType.equalsIgnoreCase("")) {
					// webview에서 팝업으로 여는 방식
					if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
						APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
						// The encrypted, URL-encoded id is appended as the whole query string of
						// the listen-alarm endpoint.
						Call<String> call = apiService.requestListenAlarm("api/listen/listenalarm_api.asp?" + soundId);
						call.enqueue(new retrofit2.Callback<String>() {
							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								LogUtil.d("TAG", response.code() + "");
								try {
									if (response.isSuccessful()) {
										String security_key = getString(R.string.security_key);
										String security_iv = getString(R.string.security_iv);
										StringEncrypter encrypter = new StringEncrypter(security_key, security_iv);
										// The response body is decrypted with the same key and IV
										// before it is parsed; a missing JSON key throws and ends
										// in the catch block with the error toast.
										String result = encrypter.decrypt(response.body());
										LogUtil.d("받은 mp3 정보 : " + result);
										JSONObject jsonObject = new JSONObject(result);
										PrevInfo prevInfo = new PrevInfo();
										prevInfo.setContext(mainContext);
										prevInfo.setResult(jsonObject.getString("result"));
										prevInfo.setResult_comment(jsonObject.getString("result_comment"));
										// The notification preview response carries no image or
										// bell, ring and mp3 fields, so they are filled with empty
										// strings to keep PrevInfo complete.
										prevInfo.setImage("");
										prevInfo.setTitle(jsonObject.getString("title"));
										prevInfo.setTitle2(jsonObject.getString("title2"));
										prevInfo.setSinger(jsonObject.getString("singer"));
										prevInfo.setListenURL(jsonObject.getString("listenURL"));

										prevInfo.setBellstat("");
										prevInfo.setBellURL("");
										prevInfo.setRingstat("");
										prevInfo.setRingURL("");
										prevInfo.setMp3stat("");
										prevInfo.setMp3URL("");
										prevInfo.setPopupType(popupType);

										Message message = new Message();
										message.what = R.id.received_mp3_full_path;
										message.obj = prevInfo;
										// PreviewDownloadHandler receives the PrevInfo and takes
										// over the preview playback from here.
										previewDownloadHandler.sendMessage(message);
									} else {
										//상태 코드를 처리합니다.
										Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									LogUtil.d("e = " + e.getMessage());
									Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {
								call.cancel();
								//네트워크 오류 등 전송 실패
								LogUtil.e("서버 전송 실패: " + t.getMessage());
								Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
							}

						});
					} else {
						Toast.makeText(this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (url.startsWith(bell_preview_play_scheme)) {
				LogUtil.d("bell preview play ");
				Uri uri = Uri.parse(url);
				// For bell previews the id comes from the URI path with slashes removed; cont_flag
				// is later stored as the preview type of the list entry.
				String soundId = uri.getPath().replace("/", "");
				String returnUrl = uri.getQueryParameter("return_url");
				if (null != returnUrl) {
					String decodedRtCode = URLDecoder.decode(returnUrl);
				}
				String popupType = uri.getQueryParameter("f");
				LogUtil.d("bellPreviewPlayScheme returnUrl:" + returnUrl);
				LogUtil.d("bellPreviewPlayScheme popupType:" + popupType);
				String contFlag = uri.getQueryParameter("cont_flag");
				LogUtil.d("bellPreviewPlayScheme contFlag:" + contFlag);
				LogUtil.d("bellPreviewPlayScheme soundId:" + soundId);
				String bellCode = null;
				try {
					String security_key = getString(R.string.security_key);
					String security_iv = getString(R.string.security_iv);
					StringEncrypter encrypter = new StringEncrypter(security_key, security_iv);
					String encryptedSoundId = encrypter.encrypt(soundId);
					bellCode = URLEncoder.encode(encryptedSoundId);
				} catch (Exception e) {
					LogUtil.e(e);
				}

				if (bellCode == null) {
					Toast.makeText(this, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
					return;
				}
				LogUtil.d("bellPreviewPlayScheme bellCode:" + bellCode);
				// Popup type "N" fetches preview data for an in-page popup, "G" only loads the
				// return URL, and any other value, including none, opens the preview detail screen
				// once media permission is granted.
				if (null != popupType && popupType.equalsIgnoreCase("N")) {
					// webview에서 팝업으로 여는 방식
					if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
						APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
						Call<String> call = apiService.requestListenApi("api/listen/listen_api.asp?" + bellCode);
						call.enqueue(new retrofit2.Callback<String>() {
							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								LogUtil.d("TAG", String.valueOf(response.code()));
								try {
									if (response.isSuccessful()) {
										LogUtil.e("전송성공" + " response.code(): " + response.code());

										String security_key = getString(R.string.security_key);
										String security_iv = getString(R.string.security_iv);
										StringEncrypter encrypter = new StringEncrypter(security_key, security_iv);
										String result = encrypter.decrypt(response.body());
										LogUtil.d("받은 mp3 정보 : " + result);
										JSONObject jsonObject = new JSONObject(result);
										PrevInfo prevInfo = new PrevInfo();
										prevInfo.setContext(mainContext);
										prevInfo.setResult(jsonObject.getString("result"));
										prevInfo.setResult_comment(jsonObject.getString("result_comment"));
										prevInfo.setImage(jsonObject.getString("image"));
										prevInfo.setTitle(jsonObject.getString("title"));
										prevInfo.setTitle2(jsonObject.getString("title2"));
										prevInfo.setSinger(jsonObject.getString("singer"));
										prevInfo.setListenURL(jsonObject.getString("listenURL"));

										prevInfo.setBellstat(jsonObject.getString("bellstat"));
										prevInfo.setBellURL(jsonObject.getString("bellURL"));
										prevInfo.setRingstat(jsonObject.getString("ringstat"));
										prevInfo.setRingURL(jsonObject.getString("ringURL"));
										prevInfo.setMp3stat(jsonObject.getString("mp3stat"));
										prevInfo.setMp3URL(jsonObject.getString("mp3URL"));
										prevInfo.setPopupType(popupType);

										Message message = new Message();
										message.what = R.id.received_mp3_full_path;
										message.obj = prevInfo;
										previewDownloadHandler.sendMessage(message);

									} else {
										//상태 코드를 처리합니다.
										Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									LogUtil.e(e);
									Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {
								call.cancel();
								//네트워크 오류 등 전송 실패
								LogUtil.e("서버 전송 실패: " + t.getMessage());
								Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
							}

						});
					} else {
						Toast.makeText(this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}

				} else if (null != popupType && popupType.equalsIgnoreCase("G")) {
					if (null != returnUrl) {
						String decodedRtCode = URLDecoder.decode(returnUrl);
						if (null != decodedRtCode) {
							if (webview != null) {
								webview.loadUrl(decodedRtCode);
							}
						}
					}
				} else {
					// The effectively final copy lets the anonymous permission listener read the
					// encrypted code.
					String finalBellCode = bellCode;
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							LogUtil.d("Permission onPermissionGranted");
							// The media folders are created only after permission is granted,
							// right before the detail screen is opened.
							initBell365Folder(); //프로젝트 내 디렉토리 생성
							moveBellPreviewDetailActivity(finalBellCode, contFlag);
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
						}
					};

					@SuppressLint("CheckResult")
					TedPermission tedPermission;
					String deniedMessage;
					String[] permissions;
					// On API 33 and later only the audio media permission is requested; older
					// versions ask for external storage read and write, each with a matching
					// denial message.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
						deniedMessage = getString(R.string.message_permission_denied_media);
					} else {
						permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
						deniedMessage = getString(R.string.message_permission_denied_storage);
					}
					tedPermission = new TedPermission(this)
							.setPermissionListener(permissionListener)
							.setDeniedMessage(deniedMessage)
							.setPermissions(permissions);
					tedPermission.check();
				}

			} else if (url.startsWith(mp3_preview_play_scheme)) {
				LogUtil.d("mp3 preview play ");
				Uri uri = Uri.parse(url);
				// Unlike the other previews, the mp3 id comes from the bell_id query parameter,
				// not from the path.
				String bellId = uri.getQueryParameter("bell_id");
				String returnUrl = uri.getQueryParameter("return_url");
				if (null != returnUrl) {
					String decodedRtCode = URLDecoder.decode(returnUrl);
				}
				String popupType = uri.getQueryParameter("f");

				String mp3Code = null;

				try {
					String security_key = getString(R.string.security_key);
					String security_iv = getString(R.string.security_iv);
					StringEncrypter encrypter = new StringEncrypter(security_key, security_iv);
					String encryptedBellId = encrypter.encrypt(bellId);
					mp3Code = URLEncoder.encode(encryptedBellId);
				} catch (Exception e) {
					LogUtil.e(e);
				}

				if (mp3Code == null) {
					Toast.makeText(this, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
					return;
				}

				if (null != popupType && popupType.equalsIgnoreCase("N")) {
					// webview에서 팝업으로 여는 방식
					if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
						APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
						Call<String> call = apiService.requestListenApi("api/listen/listen_api.asp?" + mp3Code);
						call.enqueue(new retrofit2.Callback<String>() {
							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								LogUtil.d("TAG", response.code() + "");
								try {
									if (response.isSuccessful()) {
										LogUtil.e("전송성공" + " response.code(): " + response.code());

										String security_key = getString(R.string.security_key);
										String security_iv = getString(R.string.security_iv);
										StringEncrypter encrypter = new StringEncrypter(security_key, security_iv);
										String result = encrypter.decrypt(response.body());
										LogUtil.d("받은 mp3 정보 : " + result);
										JSONObject jsonObject = new JSONObject(result);
										PrevInfo prevInfo = new PrevInfo();
										prevInfo.setContext(mainContext);
										prevInfo.setResult(jsonObject.getString("result"));
										prevInfo.setResult_comment(jsonObject.getString("result_comment"));
										prevInfo.setImage(jsonObject.getString("image"));
										prevInfo.setTitle(jsonObject.getString("title"));
										prevInfo.setTitle2(jsonObject.getString("title2"));
										prevInfo.setSinger(jsonObject.getString("singer"));
										prevInfo.setListenURL(jsonObject.getString("listenURL"));

										prevInfo.setBellstat(jsonObject.getString("bellstat"));
										prevInfo.setBellURL(jsonObject.getString("bellURL"));
										prevInfo.setRingstat(jsonObject.getString("ringstat"));
										prevInfo.setRingURL(jsonObject.getString("ringURL"));
										prevInfo.setMp3stat(jsonObject.getString("mp3stat"));
										prevInfo.setMp3URL(jsonObject.getString("mp3URL"));
										prevInfo.setPopupType(popupType);

										Message message = new Message();
										message.what = R.id.received_mp3_full_path;
										message.obj = prevInfo;
										previewDownloadHandler.sendMessage(message);
									} else {
										//상태 코드를 처리합니다.
										Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									LogUtil.e(e);
									Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {
								call.cancel();
								//네트워크 오류 등 전송 실패
								LogUtil.e("서버 전송 실패: " + t.getMessage());
								Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
							}

						});
					} else {
						Toast.makeText(this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				} else if (null != popupType && popupType.equalsIgnoreCase("G")) {
					if (null != returnUrl) {
						String decodedRtCode = URLDecoder.decode(returnUrl);
						if (null != decodedRtCode) {
							if (webview != null) {
								webview.loadUrl(decodedRtCode);
							}
						}
					}
				} else {
					String finalMp3Code = mp3Code;
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							LogUtil.d("Permission onPermissionGranted");
							initBell365Folder(); //프로젝트 내 디렉토리 생성
							// Mirrors moveBellPreviewDetailActivity, but the preview type is
							// always "M". The service's preview database is re-initialized before
							// the request is sent.
							MediaPlayerService realAudioPlayService = App.getMediaPlayerService();
							realAudioPlayService.dbReInit();
							if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
								APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
								Call<String> call = apiService.requestPreviewData("api/listen/listenall_api_noenc.asp?" + finalMp3Code);
								call.enqueue(new retrofit2.Callback<String>() {
									@Override
									public void onResponse(Call<String> call, Response<String> response) {
										LogUtil.d("TAG", response.code() + "");
										try {
											if (response.isSuccessful()) {
												LogUtil.e("전송성공" + " response.code(): " + response.code());
												JSONObject jsonObject = new JSONObject(response.body());
												PreviewDataResponse prevObject = PreviewDataResponse.fromJson(jsonObject);
												LogUtil.d("prevObject = " + prevObject.toString());
												// Only a result of "Y" proceeds; any other value is
												// routed to the catch block by throwing, so it ends
												// in the error toast.
												if (null != prevObject && prevObject.getResult().equals("Y")) {

													prevObject.setPrevType("M");
													realAudioPlayService.getPrevDb().insertList(prevObject);
													realAudioPlayService.dataInit();

													PreviewListData previewListData = null;
													// Walks every stored preview row and records the
													// zero-based position of the row whose id matches
													// the fetched bell id; when several rows match, the
													// last one wins. For rows [x, y, z] and a fetched id
													// y, the position is 1.
													Cursor prevCursor = realAudioPlayService.getPrevDb().fetchAllList();
													if (prevCursor != null && prevCursor.getCount() > 0) {
														prevCursor.moveToFirst();
														LogUtil.d("쿼리 불러온 커서 값 : " + prevCursor);
														int position = 0;
														while (!prevCursor.isAfterLast()) {
															int id = prevCursor.getInt(0);
															String audioId = prevCursor.getString(1);
															String audioName = prevCursor.getString(2);
															String numId = prevCursor.getString(3);
															String singerName = prevCursor.getString(4);
															String imgUrl = prevCursor.getString(5);
															String lyricUrl = prevCursor.getString(6);
															String lastDate = prevCursor.getString(7);
															LogUtil.d("쿼리 불러온 값 _id : " + id);

															if (prevObject.getBellId().trim().equals(audioId.trim())) {
																previewListData = new PreviewListData(position, audioId, audioName, numId, singerName, imgUrl, lyricUrl, lastDate, "M");
															}
															prevCursor.moveToNext();
															position++;
														}
														prevCursor.close();
													}
													// Makes sure the player service runs before the
													// detail screen that depends on it opens.
													if (App.getMediaPlayerService() == null) {
														App.startServicePlayer();
													}
													// SINGLE_TOP reuses an existing detail screen at the
													// top of the stack instead of stacking another one.
													Intent intent2 = new Intent(MainActivity.this, PreviewDetailActivity.class)
															.putExtra("INTENT_PLAYLIST_DATA", previewListData)
															.putExtra("INTENT_PLAYLIST_INDEX", previewListData.getPosition())
															.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(intent2);

												} else {
													throw new NullPointerException();
												}
											} else {
												//상태 코드를 처리합니다.
												Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											LogUtil.e(e);
											Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
										}

									}

									@Override
									public void onFailure(Call<String> call, Throwable t) {
										call.cancel();
										//네트워크 오류 등 전송 실패
										LogUtil.e("서버 전송 실패: " + t.getMessage());
										Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
									}

								});
							} else {
								Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
						}
					};

					@SuppressLint("CheckResult")
					TedPermission tedPermission;
					String deniedMessage;
					String[] permissions;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
						deniedMessage = getString(R.string.message_permission_denied_media);
					} else {
						permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
						deniedMessage = getString(R.string.message_permission_denied_storage);
					}
					tedPermission = new TedPermission(this)
							.setPermissionListener(permissionListener)
							.setDeniedMessage(deniedMessage)
							.setPermissions(permissions);
					tedPermission.check();
				}
			} else if (url.endsWith(".mp3")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "audio/mp3");
				try {
					startActivity(intent);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		} else if (url.startsWith(download_bell_scheme)) {
			Uri uri = Uri.parse(url);
			String bellId = uri.getQueryParameter("bell_id");
			String sec = uri.getQueryParameter("sec");
			String giftId = uri.getQueryParameter("tgs_id");
			String returnUrl = uri.getQueryParameter("return_url");
			// The main page is the default return URL; a return_url parameter replaces it after
			// decoding.
			String loadUrl = String.format(getString(R.string.url_main), "y");
			if (null != returnUrl) {
				loadUrl = URLDecoder.decode(returnUrl);
			}
			// When bell_id is absent, the id is the whole slash-stripped path and sec is the part
			// after the first underscore; "/12345_16" gives id "12345_16" and sec "16", while a
			// path without an underscore gives sec "14".
			if (bellId == null) {
				LogUtil.d("\uad6c\ubc84\uc804 \ubc29\ubc95\uc73c\ub85c \ubca8 ID \uc5bb\uae30");
				bellId = uri.getPath().replace("/", "");
				String[] pathParts = bellId.split("_");
				sec = pathParts != null && pathParts.length > 1 ? pathParts[1] : "14";
			}
			LogUtil.d("download bell id : " + bellId);
			if (bellId == null) {
				Toast.makeText(this, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
				return;
			}
			BellInfo bellInfo = new BellInfo();
			bellInfo.setContext(this);
			bellInfo.setSec(sec);
			bellInfo.setGiftId(giftId);
			// The service path is taken from the same slash-stripped URI path.
			bellInfo.setServicePath(uri.getPath().replace("/", ""));
			if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
				LogUtil.d("\ubcf4\uc548\uad00\ub828\ud655\uc778::finalBellId:: " + bellId);
				String finalBellId = bellId;
				String mobileLoadUrl = loadUrl;
				APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
				Call<String> call = apiService.requestBellDownloadUrlQuery(bellId);
				call.enqueue(new retrofit2.Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						LogUtil.d("TAG", response.code() + "");
						try {
							if (response.isSuccessful()) {
								LogUtil.e("전송성공" + " response.code(): " + response.code());
								// The response body is pipe-separated with the download URL first
								// and the title second; a body with fewer than two fields throws
								// and ends in the error toast.
								String[] results = response.body().split("\\|");
								bellInfo.setSoundId(finalBellId);
								bellInfo.setDownloadUrl(results[0]);
								bellInfo.setTitle(results[1]);
								// A sec of "16" or "18" appends a different fixed suffix to the
								// title; other values leave it as it is.
								if (bellInfo.getSec().equals("16")) {
									bellInfo.setTitle(bellInfo.getTitle() + "(\uc55e\ubd80\ubd84)");
								} else if (bellInfo.getSec().equals("18")) {
									bellInfo.setTitle(bellInfo.getTitle() + "(\ub4b7\ubd80\ubd84)");
								}
								LogUtil.d("bellInfo.title = " + bellInfo.getTitle());
								// The handler message that shows progress and loads the return URL
								// is sent before the download is started with the same handler,
								// which later receives the result.
								Message message = new Message();
								message.what = R.id.request_bell_download;
								message.obj = mobileLoadUrl;
								bellDownloadHandler.sendMessage(message);
								BellDownloader.getInstance().startDownload(MainActivity.this, bellDownloadHandler, bellInfo);
							} else {
								Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							LogUtil.e(e);
							Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						call.cancel();
						//네트워크 오류 등 전송 실패
						LogUtil.e("서버 전송 실패: " + t.getMessage());
						Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
			}
		} else if (url.startsWith(download_noti_scheme)) {
			Uri uri = Uri.parse(url);
			String notiSoundServicePath = uri.getPath().replace("/", "");
			LogUtil.d("download path  : " + notiSoundServicePath);
			String soundId = uri.getQueryParameter("smsbell_id");
			String giftId = uri.getQueryParameter("tgs_id");
			LogUtil.d("gift id : " + giftId);
			String returnUrl = uri.getQueryParameter("return_url");
			String loadUrl = String.format(getString(R.string.url_main), "y");
			if (null != returnUrl) {
				loadUrl = URLDecoder.decode(returnUrl);
			}
			if (soundId == null) {
				Toast.makeText(this, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
				return;
			}
			NotiSoundInfo notiSoundInfo = new NotiSoundInfo();
			notiSoundInfo.setContext(this);
			if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
				String mobileLoadUrl = loadUrl;
				APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
				Call<String> call = apiService.requestNotiDownloadUrlQuery(soundId);
				call.enqueue(new retrofit2.Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						LogUtil.d("TAG", response.code() + "");
						try {
							if (response.isSuccessful()) {
								LogUtil.e("전송성공" + " response.code(): " + response.code());
								// Same pipe-separated response as the bell download: the URL
								// first, then the title.
								String[] results = response.body().split("\\|");
								notiSoundInfo.setSoundId(soundId);
								notiSoundInfo.setDownloadUrl(results[0]);
								notiSoundInfo.setTitle(results[1]);
								NotiSoundData notiSoundData = new NotiSoundData();
								notiSoundData.setItemId(soundId);
								notiSoundData.setName(notiSoundInfo.getTitle());
								notiSoundData.setGiftId(giftId);
								notiSoundInfo.setGiftId(giftId);
								notiSoundInfo.setNotiSoundData(notiSoundData);
								// The value 2 is later passed to setBellInPhoneNguy2k as the
								// ringtone type when the download succeeds.
								notiSoundInfo.setSettingType(2);
								notiSoundInfo.setServicePath(notiSoundServicePath);
								Message message = new Message();
								message.what = R.id.request_noti_download;
								message.obj = mobileLoadUrl;
								notiSoundDownloadHandler.sendMessage(message);
								BellDownloader.getInstance().startDownload(MainActivity.this, notiSoundDownloadHandler, notiSoundInfo);
							} else {
								Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							LogUtil.e(e);
							Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						call.cancel();
						//네트워크 오류 등 전송 실패
						LogUtil.e("서버 전송 실패: " + t.getMessage());
						Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
			}
		} else if (url.startsWith(download_mp3_scheme)) {
			Uri uri = Uri.parse(url);
			String soundId = uri.getQueryParameter("bell_id");
			String returnUrl = uri.getQueryParameter("return_url");
			String loadUrl = String.format(getString(R.string.url_main), "y");
			if (null != returnUrl) {
				loadUrl = URLDecoder.decode(returnUrl);
			}
			if (soundId == null) {
				Toast.makeText(this, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
				return;
			}
			Mp3Info downloadMp3Info = new Mp3Info();
			downloadMp3Info.setContext(this);
			downloadMp3Info.setFileType("D");
			if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
				String mobileLoadUrl = loadUrl;
				APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
				Call<String> call = apiService.requestMp3PreviewDownloadUrlQuery(soundId, "D");
				call.enqueue(new retrofit2.Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						LogUtil.d("TAG", response.code() + "");
						try {
							if (response.isSuccessful()) {
								LogUtil.e("전송성공" + " response.code(): " + response.code());
								// Expects five pipe-separated fields: title, singer, size, file
								// name and an encrypted download URL that is decrypted here; a
								// non-numeric size or a short body throws and ends in the error
								// toast.
								String[] results = response.body().split("\\|");
								String security_key = getString(R.string.security_key);
								String security_iv = getString(R.string.security_iv);
								StringEncrypter encrypter = new StringEncrypter(security_key, security_iv);
								String title = results[0];
								String singer = results[1];
								String fileSize = results[2];
								String fileName = results[3];
								String downloadUrl = encrypter.decrypt(results[4]);
								downloadMp3Info.setSoundId(soundId);
								downloadMp3Info.setTitle(title);
								downloadMp3Info.setSinger(singer);
								downloadMp3Info.setFileSize(Integer.parseInt(fileSize));
								downloadMp3Info.setFileName(fileName);
								downloadMp3Info.setDownloadUrl(downloadUrl);
								LogUtil.d("mp3 url : " + downloadUrl);
								Message message = new Message();
								message.what = R.id.request_file_download;
								message.obj = downloadMp3Info;
								// Both messages go to the same handler in this order, so the
								// download popup is opened with downloadMp3Info before the WebView
								// steps back and loads the return URL.
								mp3DownloadHandler.sendMessage(message);
								Message startMessage = new Message();
								startMessage.what = R.id.received_download_start;
								startMessage.obj = mobileLoadUrl;
								mp3DownloadHandler.sendMessage(startMessage);
							} else {
								Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							LogUtil.e(e);
							Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						call.cancel();
						//네트워크 오류 등 전송 실패
						LogUtil.e("서버 전송 실패: " + t.getMessage());
						Toast.makeText(MainActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches preview data for an encrypted bell code, stores it in the player service's preview
	 * database with contFlag as its type, finds its row position and opens the preview detail
	 * screen there. The database is re-initialized before the request, and any failure, including
	 * a result other than "Y", ends in the error toast.
	 */
	private void moveBellPreviewDetailActivity(String bellCode, String contFlag) {
		MediaPlayerService realAudioPlayService = App.getMediaPlayerService();
		realAudioPlayService.dbReInit();
		if (AndroidUtil.getNetworkState(App.getAppContext()) != NetworkInfo.State.UNKNOWN) {
			APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
			Call<String> call = apiService.requestPreviewData("api/listen/listenall_api_noenc.asp?" + bellCode);
			call.enqueue(new retrofit2.Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					LogUtil.d("TAG", response.code() + "");
					try {
						if (response.isSuccessful()) {
							LogUtil.e("전송성공" + " response.code(): " + response.code());
							JSONObject jsonObject = new JSONObject(response.body());
							PreviewDataResponse prevObject = PreviewDataResponse.fromJson(jsonObject);
							LogUtil.d("prevObject = " + prevObject.toString());
							if (null != prevObject && prevObject.getResult().equals("Y")) {
								prevObject.setPrevType(contFlag);
								realAudioPlayService.getPrevDb().insertList(prevObject);
								realAudioPlayService.dataInit();
								PreviewListData previewListData = null;
								Cursor prevCursor = realAudioPlayService.getPrevDb().fetchAllList();
								if (prevCursor != null && prevCursor.getCount() > 0) {
									prevCursor.moveToFirst();
									LogUtil.d("쿼리 불러온 커서 값 : " + prevCursor);
									int position = 0;
									while (!prevCursor.isAfterLast()) {
										// The row id column is read but not kept.
										prevCursor.getInt(0);
										String bellId = prevCursor.getString(1);
										String audioName = prevCursor.getString(2);
										String numId = prevCursor.getString(3);
										String singerName = prevCursor.getString(4);
										String imgUrl = prevCursor.getString(5);
										String lyricUrl = prevCursor.getString(6);
										String lastDate = prevCursor.getString(7);
										if (prevObject.getBellId().trim().equals(bellId.trim())) {
											previewListData = new PreviewListData(position, bellId, audioName, numId, singerName, imgUrl, lyricUrl, lastDate, contFlag);
										}
										prevCursor.moveToNext();
										position++;
									}
									prevCursor.close();
								}
								if (App.getMediaPlayerService() == null) {
									App.startServicePlayer();
								}
								Intent intent2 = new Intent(MainActivity.this, PreviewDetailActivity.class)
										.putExtra("INTENT_PLAYLIST_DATA", previewListData)
										.putExtra("INTENT_PLAYLIST_INDEX", previewListData.getPosition())
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent2);
							} else {
								throw new NullPointerException();
							}
						} else {
							Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						LogUtil.e(e);
						Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {
					call.cancel();
					//네트워크 오류 등 전송 실패
					LogUtil.e("서버 전송 실패: " + t.getMessage());
					Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
				}

			});
		} else {
			Toast.makeText(this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tests the same prefixes that executeBell365Scheme handles, plus the .mp3 suffix; both
	 * WebView override methods and the launch and new-intent paths call it first, so a new scheme
	 * needs an entry here as well as a branch there.
	 */
	private boolean checkBell365Scheme(String url) {

		String download_bell_scheme = getString(R.string.scheme_bell_download);
		String download_noti_scheme = getString(R.string.scheme_noti_download);
		String market_launch_scheme = getString(R.string.scheme_market_launch);
		String t_smeme = getString(R.string.scheme_tstore_recharge);
		String download_mp3_scheme = getString(R.string.scheme_mp3_download);
		String bellAppStartScheme = getString(R.string.scheme_bell_app_start);
		String bell_preview_play_scheme = getString(R.string.scheme_bell_preview_play);
		String move_noti_preview_play_scheme = getString(R.string.scheme_noti_preview_play);
		String mp3_preview_play_scheme = getString(R.string.scheme_mp3_preview_play);

		if (url.startsWith(download_bell_scheme)) {
			return true;
		}
		if (url.startsWith(download_noti_scheme)) {
			return true;
		}
		if (url.startsWith(bell_preview_play_scheme)) {
			return true;
		}
		if (url.startsWith(move_noti_preview_play_scheme)) {
			return true;
		}
		if (url.startsWith(market_launch_scheme)) {
			return true;
		}
		if (url.startsWith(t_smeme)) {
			return true;
		}
		if (url.startsWith(mp3_preview_play_scheme)) {
			return true;
		}
		if (url.startsWith(download_mp3_scheme)) {
			return true;
		}
		if (url.startsWith(bellAppStartScheme)) {
			return true;
		}
		if (url.endsWith(".mp3")) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the credential manager with a callback; failures only print the stack trace, and a
	 * successful sign-in is turned into a callback URL that the WebView loads.
	 */
	private void initGoogleSignIn() {
		googleCredentialManager = new MuGoogleCredentialManager(this, new MuGoogleCredentialManagerCallBack() {
			@Override
			public void handleFailureResult(GetCredentialException e) {
				e.printStackTrace();
			}

			@Override
			public void handleSignInResult(GoogleIdTokenCredential googleIdTokenCredential, String googleLoginCallUrl) {

				if (BuildConfig.LOG) LogUtil.d(TAG, "handleSignInResult::googleLoginCallUrl=" + googleLoginCallUrl);

				try {
					String displayName = googleIdTokenCredential.getDisplayName();
					String familyName = googleIdTokenCredential.getFamilyName();
					String givenName = googleIdTokenCredential.getGivenName();
					String id = googleIdTokenCredential.getId();
					String idToken = googleIdTokenCredential.getIdToken();
					Uri profilePictureUri = googleIdTokenCredential.getProfilePictureUri();

					// The ID token is a JWT; its second dot-separated segment is the payload,
					// which is decoded as URL-safe Base64 and whose "sub" claim becomes the unique
					// Google key. A token "a.b.c" yields the payload "b".
					String payload = idToken.split("\\.")[1];

					byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
					String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);

					String googleUniqueKey = "";

					JSONObject jsonObject = new JSONObject(decodedString);
					googleUniqueKey = (String) jsonObject.get("sub");

					if (BuildConfig.LOG) {
						LogUtil.d(TAG, "handleSignInResult::displayName=" + displayName);
						LogUtil.d(TAG, "handleSignInResult::familyName=" + familyName);
						LogUtil.d(TAG, "handleSignInResult::givenName=" + givenName);
						LogUtil.d(TAG, "handleSignInResult::id=" + id);
						LogUtil.d(TAG, "handleSignInResult::profilePictureUri=" + profilePictureUri);
						LogUtil.d(TAG, "handleSignInResult::uniqueIdentifier=" + profilePictureUri);
					} else {
						System.out.println("displayName=" + displayName);
						System.out.println("handleSignInResult::familyName=" + familyName);
						System.out.println("handleSignInResult::givenName=" + givenName);
						System.out.println("handleSignInResult::id=" + id);
						System.out.println("handleSignInResult::profilePictureUri=" + profilePictureUri);
						LogUtil.d(TAG, "handleSignInResult::uniqueIdentifier=" + profilePictureUri);
					}

					// A non-empty callback URL from the page gets email, name, gid and result
					// appended as a query string with the values inserted as they are; otherwise
					// the url_google_login_callback_url format is filled with the same four
					// values.
					String callbackUrl = "";
					if (googleLoginCallUrl != null && !googleLoginCallUrl.isEmpty()) {
						callbackUrl = googleLoginCallUrl + "?email=" + id + "&name=" + displayName + "&gid=" + googleUniqueKey + "&result=Y";
					} else {
						callbackUrl = String.format(getString(R.string.url_google_login_callback_url), id, displayName, googleUniqueKey, "Y");
					}

					String finalCallbackUrl = callbackUrl;
					// The load is posted to the WebView's queue so it runs on the UI thread.
					webview.post(new Runnable() {
						@Override
						public void run() {
							webview.loadUrl(finalCallbackUrl);
						}
					});
				} catch (Exception e) {
					if (BuildConfig.LOG) e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Creates the app's media folders under the external root, but only when scoped storage is not
	 * in use. Each folder is created with mkdir, which creates just the last path segment, so a
	 * folder whose parent is missing is not created.
	 */
	public void initBell365Folder() {
		if (!App.isScopedStorageMode()) {
			File file = new File(SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_bell365_new));
			LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell365_new):" + SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_bell365_new));
			if (!file.exists()) {
				LogUtil.d("file.exists():" + file.exists());
				file.mkdir();
			}

			file = new File(SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_media_new));
			LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_media_new):" + SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_media_new));
			if (!file.exists()) {
				LogUtil.d("file.exists():" + file.exists());
				file.mkdir();
			}

			file = new File(SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_audio_new));
			LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_audio_new):" + SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_audio_new));
			if (!file.exists()) {
				LogUtil.d("file.exists():" + file.exists());
				file.mkdir();
			}

			file = new File(SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_bell_repo_new));
			LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell_repo_new):" + SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_bell_repo_new));
			if (!file.exists()) {
				LogUtil.d("bellRepoFile.exists():" + file.exists());
				file.mkdir();
			}

			file = new File(SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_notification_repo_new));
			if (!file.exists()) {
				file.mkdir();
			}

			file = new File(SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_alrams_repo_new));
			if (!file.exists()) {
				file.mkdir();
			}

			File mp3_file = new File(SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_mp3_repo_new));
			if (!mp3_file.exists()) {
				mp3_file.mkdir();
			}
		}
	}


	/**
	 * Reads the push flag twice with opposite defaults only for the log: if the key is unset, the
	 * first read gives true and the second false; if it is set, both match. The settings button
	 * then gets its "new" icon when the stored recent_version_code is higher than the installed
	 * version code. mediaSettingBtn must already be assigned, which bindUIEvent does before
	 * calling this.
	 */
	public void initPlayServices() {
		LogUtil.d("initPlayServices()");

		SharedPreferences pref = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE);

		boolean push_ok_n = pref.getBoolean(getString(R.string.key_push_yn), true);
		boolean push_ok_y = pref.getBoolean(getString(R.string.key_push_yn), false);
		LogUtil.d("pushYn1==" + push_ok_n);
		LogUtil.d("pushYn2==" + push_ok_y);
		int recentVersionCode = pref.getInt("recent_version_code", 0);
		if (AndroidUtil.getPackageVersionCode(this) >= recentVersionCode) {
			mediaSettingBtn.setImageResource(R.drawable.navibar_setting);
		} else {
			mediaSettingBtn.setImageResource(R.drawable.navibar_setting_new);
		}
	}

	private void initWebView(String url) {
		SharedPreferences referrerPreferences = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE);
		String referreData = "";
		if (!referrerPreferences.getString(getString(R.string.key_referrer_data), "").equalsIgnoreCase("")) {
			referreData = referrerPreferences.getString(getString(R.string.key_referrer_data), "");
		}
		if (null != url && !url.equals("")) {
			// This fixed URL loads the main page and then opens the settings menu screen for a
			// result.
			if (url.startsWith("bell365movesetting://move")) {
				if (!referreData.equals("") && mainUrl.endsWith("?")) {
					webviewLoadUrl(mainUrl + referreData);
				} else if (!referreData.equals("") && !mainUrl.contains("?")) {
					webviewLoadUrl(mainUrl + "?" + referreData);
				} else if (!referreData.equals("") && mainUrl.contains("?") && !mainUrl.endsWith("?")) {
					webviewLoadUrl(mainUrl + "&" + referreData);
				} else {
					webviewLoadUrl(mainUrl);
				}
				Intent intent = new Intent(this, MediaFileManageMenuActivity.class);
				requestCode = ActivityResultType.ACTIVITY_SETTING;
				startActivityForResult(intent, ActivityResultType.ACTIVITY_SETTING);
				return;
			}
			String rtCode = Uri.parse(url).getQueryParameter("return_url");
			if (null != rtCode && !rtCode.equals("")) {
				try {
					String decodedRtCode = URLDecoder.decode(rtCode, "UTF-8");
					if (!Uri.parse(mainUrl).getHost().equals(Uri.parse(decodedRtCode).getHost())) decodedRtCode = mainUrl;
					if (!referreData.equals("") && decodedRtCode.endsWith("?")) {
						webviewLoadUrl(decodedRtCode + referreData);
						return;
					} else if (!referreData.equals("") && !decodedRtCode.contains("?")) {
						webviewLoadUrl(decodedRtCode + "?" + referreData);
						return;
					} else if (!referreData.equals("") && decodedRtCode.contains("?") && !decodedRtCode.endsWith("?")) {
						webviewLoadUrl(decodedRtCode + "&" + referreData);
						return;
					} else {
						webviewLoadUrl(decodedRtCode);
						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					if (!referreData.equals("") && mainUrl.endsWith("?")) {
						webviewLoadUrl(mainUrl + referreData);
					} else if (!referreData.equals("") && !mainUrl.contains("?")) {
						webviewLoadUrl(mainUrl + "?" + referreData);
					} else if (!referreData.equals("") && mainUrl.contains("?") && !mainUrl.endsWith("?")) {
						webviewLoadUrl(mainUrl + "&" + referreData);
					} else {
						webviewLoadUrl(mainUrl);
					}
					return;
				}
			}

			// changeMainPageUrl is true for any non-null, non-empty string, so a URL without
			// return_url is loaded itself, with the referrer appended.
			if (changeMainPageUrl(url)) {
				if (!referreData.equals("") && url.endsWith("?")) {
					webviewLoadUrl(url + referreData);
					return;
				} else if (!referreData.equals("") && !url.contains("?")) {
					webviewLoadUrl(url + "?" + referreData);
					return;
				} else if (!referreData.equals("") && url.contains("?") && !url.endsWith("?")) {
					webviewLoadUrl(url + "&" + referreData);
					return;
				} else {
					webviewLoadUrl(url);
				}
			} else {
				if (!referreData.equals("") && mainUrl.endsWith("?")) {
					webviewLoadUrl(mainUrl + referreData);
					return;
				} else if (!referreData.equals("") && !mainUrl.contains("?")) {
					webviewLoadUrl(mainUrl + "?" + referreData);
					return;
				} else if (!referreData.equals("") && mainUrl.contains("?") && !mainUrl.endsWith("?")) {
					webviewLoadUrl(mainUrl + "&" + referreData);
					return;
				} else {
					webviewLoadUrl(mainUrl);
				}
			}
		} else {
			// Referrer data stored with a leading "?" loses it here so that the separator logic
			// does not double it.
			if (referreData.startsWith("?")) {
				referreData = referreData.substring(1);
			}
			if (!referreData.equals("") && mainUrl.endsWith("?")) {
				webviewLoadUrl(mainUrl + referreData);
			} else if (!referreData.equals("") && !mainUrl.contains("?")) {
				webviewLoadUrl(mainUrl + "?" + referreData);
			} else if (!referreData.equals("") && mainUrl.contains("?") && !mainUrl.endsWith("?")) {
				webviewLoadUrl(mainUrl + "&" + referreData);
			} else {
				webviewLoadUrl(mainUrl);
			}
		}
	}

	public void webviewLoadUrl(String url) {
		webview.loadUrl(url);
	}

	private boolean changeMainPageUrl(String url) {
		if (url != null && !url.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates and initializes the purchase client with this activity; the client later calls
	 * paymentSuccess or paymentFail.
	 */
	private void initTstoreIAP() {
		iap = new TstoreIAP20161202(mainContext);
		iap.init();
	}

	/**
	 * The purchase in progress: set by message 100, given its tid, log index and transaction id
	 * along the way, and read by the result-logging handler.
	 */
	private TstorePurchaseData tstorePurchaseData;

	/**
	 * Re-posts itself every 200 ms while App.encryptedGoogleAID is still empty, because the user
	 * agent built below includes it; everything after this check runs once, on the first call that
	 * finds the id.
	 */
	private void bindUIEvent() {
		if(TextUtils.isEmpty(App.encryptedGoogleAID)) {
			//구글 광고 아이디가 준비될 때까지 대기
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bindUIEvent();
				}
			}, 200);
			return;
		}

		webviewLoadingBar = (ProgressBar) findViewById(R.id.webview_loading_bar);
		webview = (WebView) findViewById(R.id.bell365_webview);
		webview.setVerticalScrollbarOverlay(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			settings.setSafeBrowsingEnabled(false);
		}

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		cookieManager.setAcceptCookie(true);  // 웹에서 쿠키 허용 유무 설정.
		cookieManager.setAcceptThirdPartyCookies(webview, true);
		webview.setWebContentsDebuggingEnabled(true);  //enable remote debugging

		settings.setTextZoom(100);

		// Three JavaScript interfaces are registered under names from resources; the WebView and
		// contact bridges get eventPageHandler so page calls come back as Messages.
		String bridgeName = getString(R.string.android_bridge_name);
		String webViewBridgeName = getString(R.string.android_webview_bridge_name);
		String android_contact_bridge_name = getString(R.string.android_contact_bridge_name);
		webview.addJavascriptInterface(new AndroidBridge(mainContext), bridgeName);
		webview.addJavascriptInterface(new AndroidWebViewBridge(mainContext, webview,eventPageHandler), webViewBridgeName);
		webview.addJavascriptInterface(new AndroidContactBridge(mainContext, eventPageHandler), android_contact_bridge_name);
		settings.setSupportZoom(true);
		// The custom user agent is set before the first load so every request carries it.
		setBell365UserAgent(settings);
		LogUtil.d("User-Agent : " + settings.getUserAgentString());

		// The chrome client receives the loading bar, presumably to update its progress while
		// pages load.
		Bell365WebChromeClient webChromeClient = new Bell365WebChromeClient(this);
		webChromeClient.setWebviewLoadingBar(webviewLoadingBar);
		webview.setWebChromeClient(webChromeClient);
		// Both override methods follow the same order: app schemes, .apk downloads, ispmobile,
		// listed payment and security app patterns, intent: URLs, then everything else. The first
		// is the older String-based callback, the second the WebResourceRequest one.
		webview.setWebViewClient(new WebViewClient() {
			private AlertDialog dialog = null;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d("shouldOverrideUrlLoading : " + url);
				LogUtil.e("여기들어왔다여11");
				// App schemes are consumed here and never loaded by the WebView.
				if (checkBell365Scheme(url)) {
					LogUtil.e("여기들어왔다12");
					executeBell365Scheme(url);
					LogUtil.e("여기들어왔다13");
					return true;
				}
				LogUtil.e("여기들어왔다14");
				// An .apk link starts a background download and still returns the default super
				// result for the WebView.
				if (url.endsWith(".apk")) {
					new Thread(() -> downloadFile(url)).start();
					LogUtil.e("여기들어왔다15");
					return super.shouldOverrideUrlLoading(view, url);
				}

				// Opens the payment app through its scheme; if no app handles it, a fixed install
				// page is opened in the browser instead.
				if (url.startsWith("ispmobile:")) {
					LogUtil.e("여기들어왔다16");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.vpay.co.kr/jsp/MISP/andown.jsp"));
						startActivity(intent2);
					}
					// Matched payment and security app URLs are parsed as intents. An intent: URL
					// whose app is not installed opens the store details page for its package, or
					// returns false when it names no package; other schemes are opened with
					// ACTION_VIEW. The .apk suffix in this list is never reached because the
					// branch above catches it first.
					return true;
				} else if (url != null && (url.contains("vguard") || url.contains("tauthlink") || url.contains("ktauthexternalcall") || url.contains("upluscorporation") || url.contains("droidxantivirus")
						|| url.contains("mvaccine") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://") || url.contains("smshinhancardusim://") || url.contains("smartwall://")
						|| url.contains("appfree://") || url.contains("v3mobile") || url.contains("intmoney") || url.contains("market://") || url.contains("lottesmartpay")
						|| url.contains("shinhan-sr-ansimclick://") || url.contains("hanaansim") || url.contains("cloudpay") || url.contains("smartxpay")
						|| url.contains("market://details?id=com.shcard.smartpay") || url.contains("SAMSUNG") || url.contains("ilkansimmobilevaccine://")
						|| url.contains("mpocketansimclick://") || url.contains("citiansimmobilevaccine://") || url.contains("ansimclick") || url.contains("citispayapp")
						|| url.contains("lottecard") || url.toLowerCase().contains("vguardstart") || url.toLowerCase().contains("vguardend") || url.toLowerCase().contains("cloudpay://")
						|| url.endsWith("ansimclick") || url.endsWith(".apk") || url.contains("liivbank://"))) {
					LogUtil.e("여기들어왔다");
					Intent intent = null;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						LogUtil.e("여기들어왔다1");
					} catch (URISyntaxException ex) {
						return false;
					}
					LogUtil.e("여기들어왔다2");
					try {
						if (url.startsWith("intent")) { // chrome intent scheme 처리
							if (getPackageManager().resolveActivity(intent, 0) == null) {
								String packagename = intent.getPackage();
								if (packagename != null) {
									Uri uri = Uri.parse("market://details?id=" + packagename);
									intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
									return true;
								}
								return false;
							}
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							// startActivityIfNeeded returns false when this activity itself would
							// handle the intent, in which case the method falls through and
							// returns false.
							if (startActivityIfNeeded(intent, -1)) {
								return true;
							}
						} else {
							// 그 외 scheme 처리
							Intent secondtIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(secondtIntent);
							return true;
						}
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						return false;
					}
					return false;
				}
				// A generic intent: URL with no installed handler opens a store search for its
				// package and returns true even when no package is named; otherwise the intent is
				// started as a browsable one with its component cleared.
				if(url.startsWith("intent")) {
					LogUtil.e("여기들어왔다17");
					Intent intent;
					try{
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						LogUtil.e("intent getScheme     +++===>" + intent.getScheme());
						LogUtil.e("intent getDataString +++===>" + intent.getDataString());
					}catch(URISyntaxException ex){
						LogUtil.e("BrowserBad URI " + url + ":" + ex.getMessage());
						return false;
					}

					if(getPackageManager().resolveActivity(intent, 0) == null){
						String packagename = intent.getPackage();
						if (packagename != null){
							Uri uri = Uri.parse("market://search?q=pname:" + packagename);
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(marketIntent);
						}
						return true;
					}
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);

					try {
						startActivityIfNeeded(intent, -1);
						return true;
					} catch (ActivityNotFoundException e) {
						return false;
					}

				}
				else {
					// In this older callback, http and https pages are loaded by calling loadUrl
					// on the view and the method returns true; other schemes go to the system as
					// ACTION_VIEW.
					if (url.startsWith("http:") || url.startsWith("https:")) {
						LogUtil.e("여기들어왔다18");
						view.loadUrl(url);
					} else {
						LogUtil.e("여기들어왔다19");
						try {
							Uri uri = Uri.parse(url);
							Intent secondtIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(secondtIntent);
						} catch (Exception ex) {
							LogUtil.d("Activity Start Error : " + ex.getMessage());
						}
					}
				}

				return true;
			}

			// The newer callback returns false for http and https, letting the WebView load them
			// itself, and true only when another app was started.
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				Uri uri = request.getUrl();
				String url = uri.toString();
				LogUtil.d("shouldOverrideUrlLoading : " + url);
				LogUtil.e("여기들어왔다21");
				if (checkBell365Scheme(url)) {
					LogUtil.e("여기들어왔다22");
					executeBell365Scheme(url);
					LogUtil.e("여기들어왔다23");
					return true;
				} else if (url.endsWith(".apk")) {
					LogUtil.e("여기들어왔다24");
					new Thread(() -> downloadFile(url)).start();
					return super.shouldOverrideUrlLoading(webView, request);
				} else if (url.startsWith("ispmobile:")) {
					LogUtil.e("여기들어왔다25");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.vpay.co.kr/jsp/MISP/andown.jsp"));
						startActivity(intent2);
					}
					return true;
				} else if (url != null && (url.contains("vguard") || url.contains("tauthlink") || url.contains("ktauthexternalcall") || url.contains("upluscorporation") || url.contains("droidxantivirus")
						|| url.contains("mvaccine") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://") || url.contains("smshinhancardusim://") || url.contains("smartwall://")
						|| url.contains("appfree://") || url.contains("v3mobile") || url.contains("intmoney") || url.contains("market://") || url.contains("lottesmartpay")
						|| url.contains("shinhan-sr-ansimclick://") || url.contains("hanaansim") || url.contains("cloudpay") || url.contains("smartxpay") || url.contains("market://details?id=com.shcard.smartpay")
						|| url.contains("SAMSUNG") || url.contains("ilkansimmobilevaccine://") || url.contains("mpocketansimclick://") || url.contains("citiansimmobilevaccine://") || url.contains("ansimclick")
						|| url.contains("citispayapp") || url.contains("lottecard") || url.toLowerCase().contains("vguardstart") || url.toLowerCase().contains("vguardend") || url.toLowerCase().contains("cloudpay://")
						|| url.endsWith("ansimclick") || url.endsWith(".apk") || url.contains("liivbank://"))) {
					LogUtil.e("여기들어왔다26");
					Intent intent;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						return false;
					}

					try {
						if (url.startsWith("intent")) { // chrome intent scheme 처리
							if (getPackageManager().resolveActivity(intent, 0) == null) {
								String packagename = intent.getPackage();
								if (packagename != null) {
									uri = Uri.parse("market://details?id=" + packagename);
									intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
									return true;
								}
								return false;
							}
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							if (startActivityIfNeeded(intent, -1)) {
								return true;
							}
						} else {
							// 그 외 scheme 처리
							Intent secondtIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(secondtIntent);
							return true;
						}
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						return false;
					}
					return false;
				}
				if(url.startsWith("intent")) {
					Intent intent;
					try{
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						LogUtil.e("intent getScheme     +++===>" + intent.getScheme());
						LogUtil.e("intent getDataString +++===>" + intent.getDataString());
					}catch(URISyntaxException ex){
						LogUtil.e("BrowserBad URI " + url + ":" + ex.getMessage());
						return false;
					}

					if(getPackageManager().resolveActivity(intent, 0) == null){
						String packagename = intent.getPackage();
						if (packagename != null){
							uri = Uri.parse("market://search?q=pname:" + packagename);
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(marketIntent);
						}
						return true;
					}
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);

					try {
						startActivityIfNeeded(intent, -1);
						return true;
					} catch (ActivityNotFoundException e) {
						return false;
					}

				}
				else {
					if (!url.startsWith("http:") && !url.startsWith("https:")) {
						try {
							Intent secondtIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(secondtIntent);
							return true;
						} catch (Exception ex) {
							LogUtil.d("Activity Start Error : " + ex.getMessage());
							return false;
						}

					}
				}

				return false;
			}

			// A form resubmission is always sent again without asking the user.
			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				resend.sendToTarget();
			}

			// The D-pad left and right keys move back and forward in WebView history while such an
			// entry exists; other keys keep their default handling.
			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				int keyCode = event.getKeyCode();
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && webview.canGoBack()) {
					webview.goBack();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && webview.canGoForward()) {
					webview.goForward();
					return true;
				}
				return false;
			}

			private void hideWebviewLoadingBar() {
				webviewLoadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.d("onPageStarted : " + view + ", " + url);
				webviewLoadingBar.setVisibility(View.VISIBLE);
				webviewLoadingBar.setProgress(0);
				initBackHardKeyFlag();

				if (isHistoryClearUrl(url)) {
					//히스토리를 날려버림
					previousUrlStack.clear();
					previousUrlStack.add(mainUrl);

					LogUtil.e("isHistoryClearUrl = " + url);
				}
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				LogUtil.d("onReceivedError : " + description);
				Toast.makeText(mainContext, R.string.message_webview_error, Toast.LENGTH_SHORT).show();
				webView.stopLoading();
				hideWebviewLoadingBar();
				webView.setTag(failingUrl);
				webView.loadUrl(errorPageUri);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.d("onPageFinished : " + webview.getTitle() + ", " + url);
				hideWebviewLoadingBar();

				lastFinishedUrl = url;
				if (lastFinishedUrl != null) {
					if (previousUrlStack.isEmpty() || (!previousUrlStack.get(previousUrlStack.size()-1).equals(lastFinishedUrl)
							&& !isNoSaveUrl(lastFinishedUrl) && isSaveDomain(lastFinishedUrl))) {
						previousUrlStack.add(lastFinishedUrl);
						LogUtil.e("lastFinishedUrl saved = " + lastFinishedUrl);
					}
				}

				// When a card-charge completion page finishes, the page function setLinkChange is
				// called.
				if (url.startsWith(getString(R.string.url_card_charge_complete)) || url.startsWith(getString(R.string.url_card_charge_complete_test))) {
					if (webview != null) {
						webview.loadUrl("javascript:setLinkChange()");
					}
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

				int primaryError = error.getPrimaryError();
				String message = "SSL Certificate error.";

				switch (primaryError) {
					case SslError.SSL_UNTRUSTED:
						message = "The certificate authority is not trusted.";
						break;
					case SslError.SSL_EXPIRED:
						message = "The certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						message = "The certificate Hostname mismatch.";
						break;

					case SslError.SSL_NOTYETVALID:
						message = "The certificate is not yet valid.";
						break;
				}
				LogUtil.e("onReceivedSslError message(code) = " + message + "(" + error.getPrimaryError() + ")");
				LogUtil.e("onReceivedSslError url = " + error.getUrl());
				message = "해당 페이지의 보안(https) 인증서를 확인할 수 없어 컨텐츠를 표시하지 않습니다.";

				String title = "사용자 확인";
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel(); // 인증서 오류는 진행하지 않는다
					}
				});
				builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				if (dialog != null && dialog.isShowing()) {
					// 사용자 확인 없이는 진행하지 않는다
					handler.cancel();
				} else {
					dialog = builder.create();
					dialog.show();
				}
			}
		});

		((ImageButton) findViewById(R.id.home_browsing_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rebuilds mainUrl with the same placeholder value and loads the main page.
				mainUrl = String.format(getString(R.string.url_main), "y");
				webview.loadUrl(mainUrl);
			}
		});

		((ImageButton) findViewById(R.id.back_browsing_btn)).setOnClickListener(new View.OnClickListener() {
			// This button opens the preview list screen, starting the player service first when it
			// is not running; if that throws, the same steps are tried once more.
			public void onClick(View view) {
				LogUtil.d("webview.canGoBack() : " + webview.canGoBack() + ", " + webview.getUrl());
				LogUtil.d("webview.canGoBack() : " + webview.canGoBack());

				try {
					if (App.getMediaPlayerService() == null) {
						App.startServicePlayer();
					}
					Intent intent = new Intent(MainActivity.this, PreviewListActivity.class);
					startActivity(intent);
				}catch (Exception e) {
					LogUtil.e(e);
					if (App.getMediaPlayerService() == null) {
						App.startServicePlayer();
					}
					Intent intent = new Intent(MainActivity.this, PreviewListActivity.class);
					startActivity(intent);
				}

			}
		});
		((ImageButton) findViewById(R.id.search_browsing_btn)).setOnClickListener(new View.OnClickListener() {
			// Loads the search page; mainUrl is reset to its usual value first.
			public void onClick(View v) {
				LogUtil.d("webview.canGoBack() : " + webview.canGoForward());
				mainUrl = String.format(getString(R.string.url_main), "y");
				webview.loadUrl(searchUrl);
			}
		});

		((ImageButton) findViewById(R.id.mybag_browsing_btn)).setOnClickListener(new View.OnClickListener() {
			// The my-bag page needs the phone permission that matches the API level; without it,
			// an explanation dialog comes first and the page loads only after the permission is
			// granted, with the user agent rebuilt.
			public void onClick(View v) {
				LogUtil.d("새로 고침 : " + webview.getUrl());
				//모바일 폰 권한 체크
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(MainActivity.this,
						Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED) ||
						(Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(MainActivity.this,
								Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)) {
					//폰 상태 정보 접근권한이 허용 안되었을 경우 권한 시나리오에 따라 프로세스 진행.
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(false);
					builder.setTitle(R.string.alert_dialog_pre_permission_phone_title);
					builder.setMessage(R.string.alert_dialog_pre_permission_phone_message);
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							final PermissionListener permissionListener = new PermissionListener() {
								@Override
								public void onPermissionGranted() {
									LogUtil.d("Permission onPermissionGranted");
									setBell365UserAgent(webview.getSettings());
									mainUrl = String.format(getString(R.string.url_main), "y");
									webview.loadUrl(myBagUrl);
								}

								@Override
								public void onPermissionDenied(ArrayList<String> deniedPermissions) {
									LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
								}
							};

							@SuppressLint("CheckResult")
							TedPermission tedPermission = new TedPermission(App.getAppContext())
									.setPermissionListener(permissionListener)
									.setDeniedMessage(getString(R.string.message_permission_denied_phone_state))
									.setPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? android.Manifest.permission.READ_PHONE_NUMBERS : android.Manifest.permission.READ_PHONE_STATE);

							tedPermission.check();
						}
					});
					builder.show();
				} else {
					setBell365UserAgent(webview.getSettings());
					mainUrl = String.format(getString(R.string.url_main), "y");
					webview.loadUrl(myBagUrl);
				}
			}
		});

		mediaSettingBtn = (ImageButton) findViewById(R.id.media_setting_btn);
		// Opens the settings menu screen for a result; onActivityResult maps the chosen menu item
		// to a page.
		mediaSettingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MediaFileManageMenuActivity.class);
				requestCode = ActivityResultType.ACTIVITY_SETTING;
				startActivityForResult(intent, requestCode);
			}
		});

		// Runs after mediaSettingBtn is assigned, since it sets that button's icon.
		initPlayServices();

		// Decides the first page from the launch intent: an app-scheme URL is executed directly;
		// otherwise the link callback extra wins over the data URL when it is non-empty, and the
		// menu key extra picks the page.
		String dataUrl = getIntent().getDataString();
		if (BuildConfig.LOG) LogUtil.d("bindUIEvent::dataUrl:" + dataUrl);
		if (null != dataUrl) {
			if (checkBell365Scheme(dataUrl)) {
				executeBell365Scheme(dataUrl);
			} else {
				LogUtil.d("카카오링크전 dataUrl:" + dataUrl);
				String appLinkCallbackUrl = getIntent().getStringExtra(getString(R.string.key_kakao_link_callback_url));
				String realUrl = "";
				if (appLinkCallbackUrl == null || appLinkCallbackUrl.equalsIgnoreCase("")) {
					realUrl = dataUrl;
				} else {
					realUrl = appLinkCallbackUrl;
				}

				dataUrl = realUrl;
				LogUtil.d("다른액티비티 실행전 dataUrl:" + dataUrl);
				Intent intent = getIntent();
				int menuKey = intent.getIntExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, 0);

				switch (menuKey) {
					case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_HOME:
						initWebView(mainUrl);
						break;
					case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH:
						initWebView(searchUrl);
						break;
					case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG:
						initWebView(myBagUrl);
						break;
					case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING: {
						// The settings case loads the data URL and then opens the settings menu
						// screen on top of it.
						initWebView(dataUrl);
						Intent intent2 = new Intent(this, MediaFileManageMenuActivity.class);
						requestCode = ActivityResultType.ACTIVITY_SETTING;
						startActivityForResult(intent2, ActivityResultType.ACTIVITY_SETTING);
						break;
					}
					case ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL: {
						String url = intent.getStringExtra("returnUrl");
						initWebView(url);
						break;
					}
					case ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL:
						initWebView(dataUrl);
						break;
					case 0:
						// Removes the scheme name plus the fixed prefix; for a scheme name of 5
						// characters the remaining URL starts at index 16.
						if (dataUrl.startsWith(getString(R.string.dlp_scheme_name))) {
							// 스킴 이름 뒤의 고정 길이(11자) 접두부를 잘라낸다.
							dataUrl = dataUrl.substring(getString(R.string.dlp_scheme_name).length() + 11);
							initWebView(dataUrl);
						}  else {
							LogUtil.d("main data string = " + dataUrl);
							initWebView(dataUrl);
						}
						break;
					default:
						break;
				}
			}
		} else {
			// Without intent data, initWebView receives an empty string and loads the main page
			// with the referrer data.
			initWebView("");
		}
	}

	/**
	 * True when the URL contains any ignoreUrl entry as a substring.
	 */
	private boolean isNoSaveUrl(String lastFinishedUrl) {
		for (String url: ignoreUrl) {
			if (lastFinishedUrl.contains(url)) {
				LogUtil.e("똑같은거 있네"+url );
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the URL contains any historyClearUrl entry as a substring.
	 */
	private boolean isHistoryClearUrl(String url) {
		for (String clearUrl: historyClearUrl) {
			if (url.contains(clearUrl)) {
				LogUtil.e("히스토리 날린다!"+clearUrl );
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the URL contains any entry of notPassDomain as a substring.
	 */
	private boolean isSaveDomain(String lastFinishedUrl) {
		for (String url: notPassDomain) {
			if (lastFinishedUrl.contains(url)) {
				LogUtil.e("벨365도메인만 저장"+url );
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the user agent from the WebView's current one with the store name, a fixed flag,
	 * the app version, the URL-encoded advertising id and the encrypted phone number. A failure in
	 * either lookup leaves that value empty. Because it starts from the current string, repeated
	 * calls pass the already-extended user agent back into Bell365UserAgent.
	 */
	private void setBell365UserAgent(WebSettings settings) {
		String userAgent = "";
		userAgent = settings.getUserAgentString();
		LogUtil.d("userAgent:" + userAgent);
		App app = (App) getApplication();
		String GAID = "";
		String enctypedPhoneNum = "";
		try {
			GAID = URLEncoder.encode(App.encryptedGoogleAID);
		} catch (Exception e) {
		}
		try {
			enctypedPhoneNum = App.getEnctypedPhoneNum(true);
		} catch (Exception e) {
		}
		userAgent = Bell365UserAgent.getUserAgent(userAgent, "GOOGLE", "Y", AndroidUtil.getPackageVersion(mainContext), GAID, enctypedPhoneNum);
		settings.setUserAgentString(userAgent);
		LogUtil.i("GOOGLE" + ":" + AndroidUtil.getPackageVersion(this));
		LogUtil.d("setBell365UserAgent : " + userAgent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Return from the system write-settings screen: if writing is now allowed, the page
		// function goContentsDownload runs; if not, nothing happens.
		if (requestCode == CODE_WRITE_SETTINGS_PERMISSION) {
			//시스템 설정 권한 체크
			boolean canWrite = Settings.System.canWrite(mainContext);
			if (canWrite) {
				Log.d("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
				webview.loadUrl("javascript:goContentsDownload();");
			}
		} else if (requestCode != RC_SIGN_IN) {
			LogUtil.d("onActivityResult() : " + intent);
			LogUtil.d("resultCode : " + resultCode);
			LogUtil.d("requestCode : " + requestCode);
			String phoneNumber = null;
			switch (requestCode) {
				// Request code 1 comes from PERMISSION_CHECK_GO_CONTACT. The picked number is
				// written into the page field rcvCTN; backslashes and single quotes are escaped so
				// that the value stays inside the JavaScript string literal, so O'Neil becomes
				// O\'Neil.
				case 1:
					if (resultCode == RESULT_OK) {
						phoneNumber = Bell365Contact.extractPhoneNumber(mainContext, intent.getData());
						if (null == phoneNumber || phoneNumber.equals("")) break;
						LogUtil.d("pick phone number : " + phoneNumber);
						String escapedNumber = phoneNumber.replace("\\", "\\\\").replace("'", "\\'");
						String parameter = "javascript:document.getElementById(\"rcvCTN\").value = '" + escapedNumber + "';";
						webview.evaluateJavascript(parameter, null);
					}

					break;
				case 2:
					// Request code 2 comes from PERMISSION_CHECK_GO_CONTACT_PN and also strips
					// hyphens, so "010-1234-5678" becomes "01012345678".
					if (resultCode == RESULT_OK) {
						phoneNumber = Bell365Contact.extractPhoneNumber(mainContext, intent.getData());
						if (null == phoneNumber || phoneNumber.equals("")) break;
						phoneNumber = phoneNumber.replaceAll("-", "");
						LogUtil.d("pick phone number : " + phoneNumber);
						String escapedNumber = phoneNumber.replace("\\", "\\\\").replace("'", "\\'");
						String parameter = "javascript:document.getElementById('rcvCTN').value = '" + escapedNumber + "';";
						webview.evaluateJavascript(parameter, null);
					}

					break;

				case 100:
					// For request code 100, both OK and cancel load the returned data URL when
					// there is one, and otherwise go back one WebView history entry.
					if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
						if (hasDataStringInIntent(intent)) {
							webview.loadUrl(intent.getDataString());
						} else {
							webview.goBack();
						}
					}
					break;

				case ActivityResultType.ACTIVITY_SETTING:
					if (resultCode == RESULT_OK) {
						// The settings screen returns a menu key that selects the home, search or
						// my-bag page, or the sign-out page; any other key changes nothing.
						int selectedMenuKey = intent.getIntExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, 0);
						switch (selectedMenuKey) {
							case ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_HOME:
								webview.loadUrl(mainUrl);
								break;
							case ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_SEARCH:
								webview.loadUrl(searchUrl);
								break;
							case ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_MYBAG:
								webview.loadUrl(myBagUrl);
								break;
							case ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_SIGNOUT:
								//마이페이지 로그아웃 처리
								webview.loadUrl(getString(R.string.url_mypage_sign_out));
								break;
							default:
								break;
						}
					}
					break;
				default:
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * True only when the intent exists and carries a data string.
	 */
	private boolean hasDataStringInIntent(Intent intent) {
		if (intent != null && intent.getDataString() != null)
			return true;

		return false;
	}

	/**
	 * A menu key other than 0 takes priority over the data URL; otherwise an app-scheme URL is
	 * executed, and any other URL has the dlp prefix removed when present and goes through
	 * initWebView.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d("onNewIntent() : " + intent + ", " + intent.getBooleanExtra(getString(R.string.is_load_home), false));

		String dataUrl = intent.getDataString();
		int menuKey = intent.getIntExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, 0);

		if (menuKey != 0) {
			switch (menuKey) {
				case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_HOME:
					webview.loadUrl(mainUrl);
					break;
				case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH:
					webview.loadUrl(searchUrl);
					break;
				case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG:
					webview.loadUrl(myBagUrl);
					break;
				case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING:
					Intent intent2 = new Intent(this, MediaFileManageMenuActivity.class);
					requestCode = ActivityResultType.ACTIVITY_SETTING;
					startActivityForResult(intent2, ActivityResultType.ACTIVITY_SETTING);
					break;
				case ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL: {
					String url = intent.getStringExtra("returnUrl");
					webview.loadUrl(url);
					break;
				}
				default:
					break;
			}
		}else if(dataUrl != null ){
			if (checkBell365Scheme(dataUrl)){
				executeBell365Scheme(dataUrl);
			}else{
				if(dataUrl.startsWith(getString(R.string.dlp_scheme_name))){
					// 스킴 이름 뒤의 고정 길이(11자) 접두부를 잘라낸다.
					dataUrl = dataUrl.substring(getString(R.string.dlp_scheme_name).length() + 11);
					initWebView(dataUrl);
				}else{
					initWebView(dataUrl);
				}
			}
		}
		LogUtil.d("onNewIntent :: main data string = " + dataUrl);
		super.onNewIntent(intent);
	}

	@Override
	public void finish() {
		// While audio is playing, leaving only moves the task behind the home screen and the
		// activity is not finished; otherwise the player is released and its notification removed.
		// Any exception is logged and the activity finishes.
		try {
			MediaPlayerService realAudioPlayService = App.getMediaPlayerService();
			if(realAudioPlayService.getMediaPlayer() != null && realAudioPlayService.getMediaPlayer().isPlaying()) {
				LogUtil.d("홈화면으로 이동.");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				return;
			}else {
				realAudioPlayService.releaseMediaPlayer();
				realAudioPlayService.removeNotification();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The static instance is cleared first, then the WebView is destroyed and dropped so later
		// calls cannot reach it.
		instance = null;
		if (webview != null) webview.destroy();
		webview = null;
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Restarts the player service when it is gone, clears the pause state, closes leftover
		// dialogs and passes the new state to the download player, then loads a pending event page
		// or reloads after an ad.
		super.onResume();
		LogUtil.d("onResume()");
		if (App.getMediaPlayerService() == null) {
			App.startServicePlayer();
		}

		setPause(false);
		DefaultProgressDialog.getInstance().closeDialog();
		closePreviewPlayDialog();
		DownloadMediaPlayer.getInstance().setInterrupted(isPause);

		if (eventPageGo) {
			webview.loadUrl(eventPageCallbackUrl);
			eventPageGo = false;
			eventPageCallbackUrl = "";
		}

		if(isShowTnkAd){
			if (webview != null) {
				webview.reload();
				isShowTnkAd = false;
			}
		}
	}

	@Override
	protected void onPause() {
		// Marks the activity as paused, closes progress and preview dialogs and interrupts the
		// download player, so a preview cannot keep playing behind another screen.
		super.onPause();
		LogUtil.d("onPause()");
		setPause(true);
		DefaultProgressDialog.getInstance().closeDialog();
		closePreviewPlayDialog();
		DownloadMediaPlayer.getInstance().interrupt();
	}

	/**
	 * Dismisses both the preview dialog kept here and the one kept by PreviewPlayDialogBuffer; any
	 * exception during dismissal is ignored.
	 */
	private void closePreviewPlayDialog() {
		try {
			if (null != previewPlayDialog) {
				previewPlayDialog.dismiss();
			}
			PreviewDialog mp3Dialog = PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
			if (null != mp3Dialog) {
				mp3Dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch clears the two-press exit flag, so the next back press at the root shows the
		// toast again.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initBackHardKeyFlag();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		switch (action) {
			case KeyEvent.ACTION_DOWN:
				LogUtil.d("하드웨어 키 누름");
				// Back key: with more than one entry, the top entry is dropped when it is the
				// current page, and the new top is loaded and removed, since onPageFinished pushes
				// it back. With [main, A, B] on page B, the stack becomes [main] while A loads and
				// [main, A] after it finishes. With a single entry, that entry is removed and the
				// main page is loaded.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					int size = previousUrlStack.size();
					LogUtil.d("하드웨어 '뒤로' 키 누름 size = " + size);
					if (!(isErrorPage()) && !(isMainUrl()) && size > 1) {
						LogUtil.e("");
						if (!previousUrlStack.isEmpty() && (previousUrlStack.get(previousUrlStack.size()-1).equals(lastFinishedUrl))) {
							previousUrlStack.remove(size -1);
							LogUtil.e("lastUrl==" + lastFinishedUrl.toString() );
						}
						int remainingSize = previousUrlStack.size();
						LogUtil.i("change last position " + "onBackPressed" + remainingSize);
						int nextPosition = remainingSize - 1;
						LogUtil.e("AAAAAAAAAAAAAAAAAAAAAAAAAAAA"+ previousUrlStack.get(nextPosition).toString());
						webview.loadUrl(previousUrlStack.get(nextPosition));
						previousUrlStack.remove(nextPosition);
						return true;
					} else if (!(isErrorPage()) && !(isMainUrl()) && size == 1) {
						LogUtil.e("BBBBBBBBBBBBBBBBBBBBBBBBBBBB");
						previousUrlStack.remove(size - 1);
						webview.loadUrl(mainUrl);
						return true;
					} else {
						LogUtil.e("CCCCCCCCCCCCCCCCCCCCCCCCCCCC");
						SharedPreferences endPopClosePref = getSharedPreferences(getString(R.string.key_endpopup_pref_name), MODE_PRIVATE);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date toDay = new Date();
						String toDayADS = simpleDateFormat.format(toDay);
						// The exit popup shows when popup is "Y" and either the limit is "N" or
						// the limit is "Y" and it has not been opened today; otherwise the
						// two-press exit applies.
						if (endPopClosePref.getString(getString(R.string.key_endpopup_data_popupyn), "").equalsIgnoreCase("Y") && (endPopClosePref.getString(getString(R.string.key_endpopup_data_limityn), "").equalsIgnoreCase("Y") && !endPopClosePref.getString(getString(R.string.key_endpopup_data_open_date), "").equalsIgnoreCase(toDayADS) || endPopClosePref.getString(getString(R.string.key_endpopup_data_limityn), "").equalsIgnoreCase("N"))) {
							showEventDialog();
						} else {
							if (!isTouchBackHardKey) {
								Toast.makeText(mainContext, R.string.message_more_backkey_finish, Toast.LENGTH_LONG).show();
								isTouchBackHardKey = true;
								return true;
							} else {
								finish();
							}
						}
					}
				}
				break;
			case KeyEvent.ACTION_UP:
				break;
			default:
				initBackHardKeyFlag();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * False while there is no WebView or no original URL; otherwise compares the original URL with
	 * the error page, ignoring case.
	 */
	private boolean isErrorPage() {
		if (webview != null && webview.getOriginalUrl() != null) {
			return webview.getOriginalUrl().equalsIgnoreCase(errorPageUri);
		} else {
			return false;
		}
	}

	private boolean isMainUrl() {
		String currentPageUrl = lastFinishedUrl;
		if (currentPageUrl != null) {
			boolean isMain = mainUrl.startsWith(currentPageUrl);
			LogUtil.d("currentPageUrl:" + currentPageUrl);
			LogUtil.d("mainUrl:" + mainUrl);
			LogUtil.d("isMainUrl:" + isMain);
			return isMain;
		}
		return false;
	}

	private void initBackHardKeyFlag() {
		isTouchBackHardKey = false;
	}

	public TstorePurchaseData getTstorePurchaseData() {
		return tstorePurchaseData;
	}

	public void setTstorePurchaseData(TstorePurchaseData tstorePurchaseData) {
		this.tstorePurchaseData = tstorePurchaseData;
	}

	public int getTstorePurchasedResultLoggingCount() {
		return tstorePurchasedResultLoggingCount;
	}

	public void setTstorePurchasedResultLoggingCount(int tstorePurchasedResultLoggingCount) {
		this.tstorePurchasedResultLoggingCount = tstorePurchasedResultLoggingCount;
	}

	/**
	 * Pre-purchase flow: 100 sends the request, received_succeeded parses the reply and starts
	 * payment, and received_failed offers a retry. Responses come back as Messages to this handler
	 * so that dialogs and toasts run on its thread.
	 */
	Handler tstorePrePurchaseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 100:
					tstorePurchaseData = (TstorePurchaseData) msg.obj;
					DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_loading_wait));
					// The transaction id is the bill code, an underscore and the phone number,
					// e.g. "B100_01012345678"; the log index is cleared until the server returns
					// one.
					StringBuffer sb = new StringBuffer();
					sb.append(tstorePurchaseData.getBillCode());
					sb.append("_");
					sb.append(AndroidUtil.getPhoneNum(mainContext));
					String tid = sb.toString();
					LogUtil.d("tid = " + tid);
					tstorePurchaseData.setTid(tid);
					tstorePurchaseData.setLogIndex("");
					LogUtil.d(tstorePurchaseData.toString());
					APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
					Call<String> call = apiService.requestTstoreReq(tstorePurchaseData.getParams());
					call.enqueue(new retrofit2.Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							LogUtil.d("TAG", response.code() + "");
							try {
								if (response.isSuccessful()) {
									LogUtil.e("전송성공" + " response.code(): " + response.code());
									Message message = Message.obtain(tstorePrePurchaseHandler, R.id.received_succeeded);
									message.obj = response.body();
									message.sendToTarget();
								} else {
									//상태 코드를 처리합니다.
									Message message = Message.obtain(tstorePrePurchaseHandler, R.id.received_failed);
									message.obj = tstorePurchaseData;
									message.sendToTarget();
								}
							} catch (Exception e) {
								LogUtil.e(e);
								Message message = Message.obtain(tstorePrePurchaseHandler, R.id.received_failed);
								message.obj = tstorePurchaseData;
								message.sendToTarget();
							}

						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							call.cancel();
							//네트워크 오류 등 전송 실패
							LogUtil.e("서버 전송 실패: " + t.getMessage());
							Message message = Message.obtain(tstorePrePurchaseHandler, R.id.received_failed);
							message.obj = tstorePurchaseData;
							message.sendToTarget();
						}

					});
					break;
				case R.id.received_succeeded:
					String json = (String) msg.obj;
					LogUtil.d("json : " + json);
					DefaultProgressDialog.getInstance().closeDialog();
					try {
						JSONObject jsonObject = new JSONObject(json);
						int result = jsonObject.getInt("result");
						String result_msg = jsonObject.getString("result_msg");
						// Payment starts only when result is 0 and a non-empty log_index came
						// back; any other outcome shows the server's result_msg.
						if (result == 0) {
							LogUtil.d("가결제 성공 :부분유료화 팝업 호출");
							String logIndex = jsonObject.getString("log_index");
							if (logIndex != null && !logIndex.equals("")) {
								tstorePurchaseData.setLogIndex(logIndex);
								if (iap.requestPayment(tstorePurchaseData) == null) {
									LogUtil.d("Request Fail");
								} else {
									LogUtil.d("Request Success");
								}
							} else {
								Toast.makeText(mainContext, result_msg, Toast.LENGTH_SHORT).show();
							}
						} else {
							LogUtil.d("가결제 결과 에러 : " + result_msg);
							Toast.makeText(mainContext, result_msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.d(e.getMessage());
						Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}

					break;

				case R.id.received_failed:
					LogUtil.d("tstorePurchaseData");
					DefaultProgressDialog.getInstance().closeDialog();
					AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
					builder.setTitle(R.string.label_notification);
					builder.setMessage(R.string.message_error_and_reconnect);
					// Retry sends message 100 again with the same purchase, which rebuilds its tid
					// and resends the request.
					builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Message message = tstorePrePurchaseHandler.obtainMessage();
							message.what = 100;
							message.obj = tstorePurchaseData;
							message.sendToTarget();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					break;

			}
		}
	};

	/**
	 * Result logging after a payment: 103 sends the purchase to the logging endpoint,
	 * received_succeeded checks the result, and received_failed only closes progress and logs.
	 */
	Handler tstorePurchasedResultLoggingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 103:
					APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
					Call<String> call = apiService.requestTstoreRealReq(tstorePurchaseData.getParams());
					call.enqueue(new retrofit2.Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							LogUtil.d("TAG", response.code() + "");
							try {
								if (response.isSuccessful()) {
									LogUtil.e("전송성공" + " response.code(): " + response.code());
									Message message = Message.obtain(tstorePurchasedResultLoggingHandler, R.id.received_succeeded);
									message.obj = response.body();
									message.sendToTarget();
								} else {
									//상태 코드를 처리합니다.
									Message message = Message.obtain(tstorePurchasedResultLoggingHandler, R.id.received_failed);
									message.obj = tstorePurchaseData;
									message.sendToTarget();
								}
							} catch (Exception e) {
								LogUtil.e(e);
								Message message = Message.obtain(tstorePurchasedResultLoggingHandler, R.id.received_failed);
								message.obj = tstorePurchaseData;
								message.sendToTarget();
							}

						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							call.cancel();
							//네트워크 오류 등 전송 실패
							LogUtil.e("서버 전송 실패: " + t.getMessage());
							Message message = Message.obtain(tstorePurchasedResultLoggingHandler, R.id.received_failed);
							message.obj = tstorePurchaseData;
							message.sendToTarget();
						}

					});
					break;
				case R.id.received_succeeded:
					String json = (String) msg.obj;
					LogUtil.d("json : " + json);
					DefaultProgressDialog.getInstance().closeDialog();
					int result;
					String resultMsg;
					String returnUrl;
					try {
						JSONObject jsonObject = new JSONObject(json);
						result = jsonObject.getInt("result");
						resultMsg = jsonObject.getString("result_msg");
						try {
							// A return_url in the reply, when present, replaces the purchase's
							// return URL; its absence is caught and does not stop the rest of the
							// handling.
							returnUrl = jsonObject.getString("return_url");
							tstorePurchaseData.setReturnUrl(returnUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result != 0) {
							LogUtil.d("실결제 로깅 실패 : " + resultMsg);
							// A non-zero result is retried while the counter is below 3: the
							// counter goes 0→1→2→3, so there are at most three retries after the
							// first failure.
							if (getTstorePurchasedResultLoggingCount() < 3) {
								tstorePurchasedResultLoggingCount++;
								LogUtil.d("실결제 로깅 실패 재시도 : " + tstorePurchasedResultLoggingCount);
								Message message = tstorePurchasedResultLoggingHandler.obtainMessage();
								message.what = 103;
								message.obj = tstorePurchaseData;
								message.sendToTarget();
							}
						} else {
							// On success the purchase's return URL is loaded when it is non-empty;
							// otherwise the current page is reloaded.
							if (null != tstorePurchaseData && null != tstorePurchaseData.getReturnUrl() && !tstorePurchaseData.getReturnUrl().equals("")) {
								webview.loadUrl(tstorePurchaseData.getReturnUrl());
							} else {
								webview.reload();
							}
							LogUtil.d("실결제 로깅 성공");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LogUtil.d("실결제 로깅 성공" + " : " + tstorePurchaseData.toString());

					break;

				case R.id.received_failed:
					tstorePurchaseData = (TstorePurchaseData) msg.obj;
					DefaultProgressDialog.getInstance().closeDialog();
					LogUtil.d("실결제 로깅 실패" + " : " + tstorePurchaseData.toString());
					break;

			}
		}
	};

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isPause() {
		return isPause;
	}

	// 파일 다운로드 메서드
	private void downloadFile(String dwnurl) {
		URL url;
		try {
			url = new URL(dwnurl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			url = null;
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			File file = new File("sdcard/v3mobile.apk");
			if (file.createNewFile()) {
				FileOutputStream fos = new FileOutputStream("sdcard/v3mobile.apk");
				int read = 0;
				while ((read = is.read()) != -1) {
					fos.write(read);
				}
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		runOnUiThread(() -> Toast.makeText(getApplicationContext(), "download complete", Toast.LENGTH_SHORT).show());

		File apk_file = new File(Environment.getExternalStorageDirectory() + "/v3mobile.apk");

		Intent apk_i = new Intent(Intent.ACTION_VIEW);
		// The file is shared through the app's FileProvider authority with read permission granted
		// to the installer.
		apk_i.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk_file), "application/vnd.android.package-archive");
		apk_i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(apk_i);
	}

	/**
	 * Exit popup: one button finishes; the other queues an EVENT_PAGE_GO message, so that onResume
	 * loads the event URL later, and opens an external view URL. The stored open date is cleared
	 * when the limit is "N" and set to today otherwise, which limits the popup to once a day when
	 * the limit is "Y".
	 */
	public void showEventDialog() {
		SharedPreferences endPodPref = getSharedPreferences(getString(R.string.key_endpopup_pref_name), MODE_PRIVATE);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(mainContext);
		builder.setTitle(R.string.label_app_exit);
		builder.setMessage(endPodPref.getString(getString(R.string.key_endpopup_data_message), ""));
		builder.setPositiveButton(R.string.label_app_exit_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.setNegativeButton(R.string.label_app_exit_event_go, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String eventUrl = endPodPref.getString(getString(R.string.key_endpopup_data_url), String.format(getString(R.string.url_main), "y"));
				// A stored empty event URL falls back to the main page, just as a missing one
				// does.
				eventUrl = eventUrl.equalsIgnoreCase("") ? String.format(getString(R.string.url_main), "y") : eventUrl;
				Message message = new Message();
				message.what = ActivityCallbackType.EVENT_PAGE_GO;
				message.obj = eventUrl;
				eventPageHandler.sendMessage(message);

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(endPodPref.getString(getString(R.string.key_endpopup_webview_url), getString(R.string.url_connected_bell365_market))));
				startActivity(i);
			}
		});
		builder.show();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date toDay = new Date();
		String toDayADS = simpleDateFormat.format(toDay);

		SharedPreferences.Editor pref5 = endPodPref.edit();
		if (endPodPref.getString(getString(R.string.key_endpopup_data_limityn), "").equalsIgnoreCase("N")) {
			pref5.putString(getString(R.string.key_endpopup_data_open_date), "");
		} else {
			pref5.putString(getString(R.string.key_endpopup_data_open_date), toDayADS);
		}
		pref5.commit();
	}

	/**
	 * Called by the purchase client after a successful payment: it marks the result "Y", stores
	 * the transaction id, queues the logging request and resets the retry counter.
	 */
	@Override
	public void paymentSuccess(String txid) {
		// 로깅을 위해 구매루트 데이터에 purchaseResult, txid 값을 추가한다. (purchaseResult : 결재성공여부 Y OR N , txid : 발급된 고유트랙젝션 아이디)
		tstorePurchaseData.setPurchasedResult("Y");
		tstorePurchaseData.setTxid(txid);
		// 실결제 로깅 진행
		Message message = tstorePurchasedResultLoggingHandler.obtainMessage();
		message.what = 103;
		message.obj = tstorePurchaseData;
		message.sendToTarget();
		setTstorePurchasedResultLoggingCount(0);
		LogUtil.d("onItemPurchaseComplete : 실결제 로그 요청");
	}

	public WebView getWebview() {
		return webview;
	}

	public void setWebview(WebView webview) {
		this.webview = webview;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Starts Google sign-in; a null callback URL makes the result use the
	 * url_google_login_callback_url format.
	 */
	public void signIn(String googleLoginCallUrl) {
		googleCredentialManager.signIn(googleLoginCallUrl);
	}

	public void getGoogleLogin() {
		LogUtil.d("loginGoogle()");
		signIn(null);
	}

	/**
	 * Only when no push token is saved: fetches one from Firebase, saves it, and if push is
	 * enabled (true when unset) registers it on a background queue together with the advertising
	 * id, which has to be read off the main thread. The service code depends on the package name.
	 */
	public void onCheckFCMTokenId() {
		try {
			SharedPreferences pref = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE);
			String savedToken = pref.getString(getString(R.string.key_push_reg_id), "");
			Log.e("NEW_INACTIVITY_TOKEN", savedToken);
			if (TextUtils.isEmpty(savedToken.trim())) {
				FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String newToken = instanceIdResult.getToken();
						Log.e("newToken", newToken);
						SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE).edit();
						editor.putString(getString(R.string.key_push_reg_id), newToken);
						editor.commit();
						if (pref.getBoolean(getString(R.string.key_push_yn), true)) {
							LogUtil.d(" \uc0ac\uc6a9 \uc77c\ub54c\ub294 \ud1a0\ud070 \uc11c\ubc84\ub85c \uc815\ubcf4 \ubcf4\ub0b8\ub2e4.");
							App.globalQueue.postRunnable(new Runnable() {
								@Override
								public void run() {
									LogUtil.d("=======================globalQueue.postRunnable====================");
									try {
										String pushRegId = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE)
												.getString(getString(R.string.key_push_reg_id), "");
										String adId = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this).getId();
										LogUtil.d("adId =========================== " + adId);
										String serviceCode = getPackageName().equals("com.elrotec.android.bell365new") ? "BELL365_3" : "BELL365_2";
										APIInterface apiService = RetrofitCreator.createRetrofit().create(APIInterface.class);
										Call<Void> call = apiService.requestPostFcmTokenRegistered("", pushRegId, adId, "A", serviceCode);
										call.enqueue(new retrofit2.Callback<Void>() {
											@Override
											public void onResponse(Call<Void> call, Response<Void> response) {
												LogUtil.d("TAG", response.code() + "");
												if (response.isSuccessful()) {
													LogUtil.e("전송성공" + " response.code(): " + response.code());
													return;
												}
												LogUtil.e("\uc804\uc1a1\uc5d0\ub7ec response.code(): " + response.code());
											}

											@Override
											public void onFailure(Call<Void> call, Throwable t) {
												call.cancel();
												LogUtil.e("서버 전송 실패: " + t.getMessage());
											}
										});
									} catch (Exception e) {
										LogUtil.e(e);
									}
								}
							});
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void paymentFail() {
	}

	/**
	 * Static handler holding the activity only through a WeakReference. Each case asks for the
	 * permissions it needs through TedPermission and then calls back into the page or starts a
	 * screen; it also relays plain URL loads, the offerwall launch and the pending event page.
	 */
	private static final class EventPageHandler extends Handler {
		private final WeakReference<MainActivity> activityRef;

		private EventPageHandler(MainActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			// Chooses the phone permission that matches the API level; the storage cases request
			// it together with their media permissions.
			String phonePermission;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				phonePermission = Manifest.permission.READ_PHONE_NUMBERS;
			} else {
				phonePermission = Manifest.permission.READ_PHONE_STATE;
			}
			LogUtil.d("eventPageHandler::msg.what=" + msg.what);
			switch (msg.what) {
				// After media and phone permissions are granted, the folders are created, the user
				// agent is rebuilt and the page function goContentsDownload runs.
				case ActivityCallbackType.PERMISSION_CHECK_GO_STORAGE: {
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							LogUtil.d("Permission onPermissionGranted1");
							activity.initBell365Folder();
							activity.setBell365UserAgent(activity.webview.getSettings());
							activity.webview.loadUrl("javascript:goContentsDownload();");
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
						}
					};
					String[] permissions;
					String deniedMessage;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO, phonePermission};
						deniedMessage = activity.getString(R.string.message_permission_denied_media_n_phone_state);
					} else {
						permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, phonePermission};
						deniedMessage = activity.getString(R.string.message_permission_denied_storage_n_phone_state);
					}
					new TedPermission(App.getAppContext())
							.setPermissionListener(permissionListener)
							.setDeniedMessage(deniedMessage)
							.setPermissions(permissions)
							.check();
					break;
				}
				// Same as the storage case, but also requires permission to change system
				// settings; without it, the OK button opens the system screen with
				// CODE_WRITE_SETTINGS_PERMISSION, and onActivityResult continues the download.
				case ActivityCallbackType.PERMISSION_CHECK_GO_STORAGE_SETTING_CHECK: {
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							LogUtil.d("Permission onPermissionGranted");
							activity.initBell365Folder();
							activity.setBell365UserAgent(activity.webview.getSettings());
							if (!Settings.System.canWrite(activity.mainContext)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage("\ud574\ub2f9 \uae30\ub2a5 \uc0ac\uc6a9\uc744 \uc704\ud574\uc11c\ub294 \uc2dc\uc2a4\ud15c \uc124\uc815 \ubcc0\uacbd \ud5c8\uc6a9\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.\n\ud734\ub300\ud3f0 \uc124\uc815>\uc571>\ubca8365>\uc2dc\uc2a4\ud15c \uc124\uc815 \ubcc0\uacbd\uc744 \ud5c8\uc6a9\uc73c\ub85c \ubcc0\uacbd\ud574\uc8fc\uc138\uc694.");
								builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
										intent.setData(Uri.parse("package:" + activity.mainContext.getPackageName()));
										activity.mainContext.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
									}
								});
								builder.show();
								return;
							}
							activity.webview.loadUrl("javascript:goContentsDownload();");
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
						}
					};
					String[] permissions;
					String deniedMessage;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO, phonePermission};
						deniedMessage = activity.getString(R.string.message_permission_denied_media_n_phone_state);
					} else {
						permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, phonePermission};
						deniedMessage = activity.getString(R.string.message_permission_denied_storage_n_phone_state);
					}
					new TedPermission(App.getAppContext())
							.setPermissionListener(permissionListener)
							.setDeniedMessage(deniedMessage)
							.setPermissions(permissions)
							.check();
					break;
				}
				// Opens the contact picker with request code 1, which onActivityResult turns into
				// the rcvCTN field value.
				case ActivityCallbackType.PERMISSION_CHECK_GO_CONTACT: {
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							LogUtil.d("Permission onPermissionGranted");
							Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							activity.startActivityForResult(intent, 1);
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
						}
					};
					new TedPermission(App.getAppContext())
							.setPermissionListener(permissionListener)
							.setDeniedMessage(activity.getString(R.string.message_permission_denied_contact))
							.setPermissions(Manifest.permission.READ_CONTACTS)
							.check();
					break;
				}
				// Same as the contact case but with request code 2, so onActivityResult also
				// strips hyphens from the number.
				case ActivityCallbackType.PERMISSION_CHECK_GO_CONTACT_PN: {
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							LogUtil.d("Permission onPermissionGranted");
							Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							activity.startActivityForResult(intent, 2);
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
						}
					};
					new TedPermission(App.getAppContext())
							.setPermissionListener(permissionListener)
							.setDeniedMessage(activity.getString(R.string.message_permission_denied_contact))
							.setPermissions(Manifest.permission.READ_CONTACTS)
							.check();
					break;
				}
				// msg.obj names a page function that is called with true or false; "cb" becomes
				// "javascript:cb(true);". A one-element array is used so that the listeners can
				// replace the string.
				case ActivityCallbackType.PERMISSION_CHECK_GO_PHONE_STATE: {
					String[] loadFuncName = {(String) msg.obj};
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
							? ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED
							: ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setCancelable(false);
						builder.setTitle(R.string.alert_dialog_pre_permission_phone_title);
						builder.setMessage(R.string.alert_dialog_pre_permission_phone_message);
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								loadFuncName[0] = "javascript:" + loadFuncName[0] + "(false);";
								LogUtil.e(loadFuncName[0]);
								activity.webview.loadUrl(loadFuncName[0]);
							}
						});
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								PermissionListener permissionListener = new PermissionListener() {
									@Override
									public void onPermissionGranted() {
										LogUtil.d("Permission onPermissionGranted");
										activity.setBell365UserAgent(activity.webview.getSettings());
										loadFuncName[0] = "javascript:" + loadFuncName[0] + "(true);";
										LogUtil.e(loadFuncName[0]);
										activity.webview.loadUrl(loadFuncName[0]);
									}

									@Override
									public void onPermissionDenied(ArrayList<String> deniedPermissions) {
										LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
										loadFuncName[0] = "javascript:" + loadFuncName[0] + "(false);";
										LogUtil.e(loadFuncName[0]);
										activity.webview.loadUrl(loadFuncName[0]);
									}
								};
								new TedPermission(App.getAppContext())
										.setPermissionListener(permissionListener)
										.setDeniedMessage(activity.getString(R.string.message_permission_denied_phone_state))
										.setPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE)
										.check();
							}
						});
						builder.show();
						break;
					}
					activity.setBell365UserAgent(activity.webview.getSettings());
					loadFuncName[0] = "javascript:" + loadFuncName[0] + "(true);";
					LogUtil.e(loadFuncName[0]);
					activity.webview.loadUrl(loadFuncName[0]);
					break;
				}
				// Loads any URL sent by a bridge on the main thread.
				case ActivityCallbackType.LOAD_URL:
					activity.webview.loadUrl((String) msg.obj);
					break;
				case ActivityCallbackType.EXTERNAL_GO_FLEX_AD: {
					String userKey = (String) msg.obj;
					String offerCode;
					try {
						ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
						// The offer code comes from the app's manifest meta-data key "offercode",
						// or "" when there is no meta-data; a missing package is rethrown as a
						// RuntimeException.
						offerCode = applicationInfo.metaData != null ? applicationInfo.metaData.getString("offercode") : "";
					} catch (PackageManager.NameNotFoundException e) {
						throw new RuntimeException(e);
					}
					Intent intent = new Intent(activity, FlexOfferwall.class);
					intent.putExtra("offercode", offerCode);
					intent.putExtra("userkey", userKey);
					intent.putExtra("flexcode", "");
					intent.putExtra("screenMode", "PORTRAIT");
					intent.putExtra("paddingTOP", "0");
					intent.putExtra("paddingLEFT", "0");
					intent.putExtra("paddingRIGHT", "0");
					intent.putExtra("paddingBOTTOM", "0");
					activity.startActivityResultFlex.launch(intent);
					break;
				}
				// Only stores the URL and sets the flag; onResume loads it the next time the
				// activity returns to the foreground.
				case ActivityCallbackType.EVENT_PAGE_GO:
					activity.eventPageGo = true;
					activity.eventPageCallbackUrl = (String) msg.obj;
					break;
				default:
					break;
			}
		}
	}
}
