/*
 * Sets up process-wide state when the application starts. It names the notification channels,
 * starts a background lookup that ends in an encrypted advertising ID, encrypts the phone number
 * when permission allows, and binds the player and downloader services. One shared
 * ServiceConnection stores the bound services in static fields, and other code reads these statics
 * along with the app context and encrypted IDs. exit() tears everything down in a fixed order,
 * from releasing media to killing the process. The UUID and advertising ID are also kept in one
 * private preferences file.
 */
package com.elrotec.android.bell365season2;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.elrotec.android.bell365season2.security.StringEncrypter;
import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.service.MultiDownloaderService;
import com.elrotec.android.bell365season2.utils.AndroidUtil;
import com.elrotec.android.bell365season2.utils.DispatchQueue;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.PhoneInfo;

import java.net.URLEncoder;
import java.util.UUID;

public class App extends MultiDexApplication {
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    /**
     * Stays null until onCreate runs, so the static helpers that use it, such as
     * getEnctypedPhoneNum and startServicePlayer, need onCreate to have run first.
     */
    private static Context appContext;
    /**
     * Set and cleared only by serviceConnection callbacks, so it is null before binding completes
     * and after a disconnect.
     */
    private static MediaPlayerService mediaPlayerService;

    public static PhoneInfo phoneInfo;

    /**
     * These stay empty strings until onCreate assigns them.
     */
    public static String CHANNEL_ID = "";
    public static String CHANNEL_ID_PLAY = "";
    public static String CHANNEL_ID_DOWNLOAD = "";
    /**
     * Stays null until the background task in googleADIDBackground finishes and encryption
     * succeeds.
     */
    public static String encryptedGoogleAID = null;
    /**
     * Caches the encrypted phone number without URL encoding; an empty value means it has not been
     * computed yet.
     */
    private static String encryptedPhoneNumber = "";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("onCreate");

        appContext = getApplicationContext();

        CHANNEL_ID = appContext.getString(R.string.app_name);
        CHANNEL_ID_PLAY = "벨365 음악플레이어";
        CHANNEL_ID_DOWNLOAD = "벨365 다운로드";

        LogUtil.d("App onCreate getGoogleAID 호출");
        // Exceptions from the ID lookups are swallowed here so the service binding below still
        // runs.
        try {
            // The return value is ignored; the call only starts the async lookup, which fills
            // encryptedGoogleAID later.
            getEncryptedGoogleAID(appContext);
            //통신사 가입전화번호가 있으면 암호화 해 놓는다.
            getEnctypedPhoneNum(true);
        }catch (Exception e) {}

        startServicePlayer();
        startServiceDownloader();
    }

    /**
     * Returns the cached ciphertext, or else computes it. It returns "" when permission is denied,
     * the number is empty, or encryption throws. In each of those cases nothing is cached, so a
     * later call retries.
     */
    public static String getEnctypedPhoneNum(boolean urlEncode) {
        if (TextUtils.isEmpty(encryptedPhoneNumber)) {
            LogUtil.d("getEnctypedPhoneNum encryptedPhoneNumber = " + encryptedPhoneNumber);
            //권한을 가지고 있는지 체크한다.********************************
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11 (R) the phone number needs READ_PHONE_NUMBERS; older levels
                // check READ_PHONE_STATE below.
                if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED) {
                    return "";
                }
            } else {
                if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                    return "";
                }
            }
            String phoneNum = AndroidUtil.getPhoneNum(App.getAppContext());
            LogUtil.d("getEnctypedPhoneNum phoneNum = " + phoneNum);
            if(TextUtils.isEmpty(phoneNum)) return "";
            // The same key and IV resources are used in onPostExecute, so both IDs are encrypted
            // alike.
            String securityKey = appContext.getString(R.string.security_key);
            String securityIv = appContext.getString(R.string.security_iv);

            try {
                // The cache holds the raw ciphertext, and URL encoding is applied per call. For
                // example, '+' and '=' in the ciphertext become '%2B' and '%3D'.
                encryptedPhoneNumber = new StringEncrypter(securityKey, securityIv).encrypt(phoneNum);
                LogUtil.d("getEnctypedPhoneNum encryptedPhoneNumber = " + encryptedPhoneNumber);
                if (urlEncode) return URLEncoder.encode(encryptedPhoneNumber);
                else return encryptedPhoneNumber;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The cached value is URL-encoded when asked, as on the first successful call.
            if (urlEncode) return URLEncoder.encode(encryptedPhoneNumber);
            return encryptedPhoneNumber;
        }
        // Reached only when StringEncrypter throws.
        return "";
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    public static PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public static void setPhoneInfo(PhoneInfo phoneInfo) {
        App.phoneInfo = phoneInfo;
    }

    /**
     * Binds through an implicit action limited to this package. BIND_AUTO_CREATE creates the
     * service if it is not running, and result is false when binding fails.
     */
    public void startServiceDownloader() {//다운로더 서비스 bind 시킨다.
        LogUtil.d("startServiceDownloader::serviceConnection = " + serviceConnection);
        Intent intent = new Intent("com.elrotec.android.bell365season2.service.multidownloaderservice");
        // Without setPackage, binding a service with an implicit intent throws
        // IllegalArgumentException from Lollipop on.
        intent.setPackage(appContext.getPackageName());
        boolean result = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtil.d("service result = " + result);
    }

    public static void startServicePlayer() {//플레이어 서비스 bind 시킨다.
        LogUtil.d("startServicePlayer::serviceConnection = " + serviceConnection);
        Intent intent = new Intent("com.elrotec.android.bell365season2.service.mediaplayerservice");
        intent.setPackage(appContext.getPackageName());
        appContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds and then stops the player. Any Throwable, such as unbinding a connection that is not
     * bound, is only logged so exit() can go on.
     */
    private static void stopServicePlayer(Context context) {
        try {
            Intent intent = new Intent("com.elrotec.android.bell365season2.service.mediaplayerservice");
            intent.setPackage(appContext.getPackageName());
            context.getApplicationContext().unbindService(serviceConnection);
            context.getApplicationContext().stopService(intent);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Only stops the downloader; it does not call unbindService itself.
     */
    private static void stopServiceDownloader(Context context) {
        try {
            Intent intent = new Intent("com.elrotec.android.bell365season2.service.multidownloaderservice");
            intent.setPackage(appContext.getPackageName());
            context.getApplicationContext().stopService(intent);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private static MultiDownloaderService multiDownloaderService;    //Activity에서 Multi 다운로더 서비스 얻기 위한 stub

    /**
     * A single connection is shared by both bindings. Each callback tells the services apart by
     * comparing the component class name.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(android.content.ComponentName name) {
            LogUtil.d("************************************************");
            LogUtil.d("name = " + name);
            if (name.getClassName().equals(MultiDownloaderService.class.getName())) {
                multiDownloaderService = null;
            } else if (name.getClassName().equals(MediaPlayerService.class.getName())) {
                mediaPlayerService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d("name = " + name + ", service = " + service);
            // A null binder is ignored. The casts below assume each service returns its own Binder
            // subclass.
            if (service == null) return;
            if (name.getClassName().equals(MultiDownloaderService.class.getName())) {
                multiDownloaderService = ((MultiDownloaderService.MultiDownloadBinder) service).getService();
            } else if (name.getClassName().equals(MediaPlayerService.class.getName())) {
                mediaPlayerService = ((MediaPlayerService.MediaPlayerServiceBinder) service).getMediaPlayerService();
            }
        }
    };

    /**
     * Returns null until the downloader connects or after it disconnects, so callers must check.
     */
    public static MultiDownloaderService getMultiDownloaderService() {
        return multiDownloaderService;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MediaPlayerService getMediaPlayerService() {
        return mediaPlayerService;
    }

    /**
     * Each step runs in its own try block so one failure does not skip the rest. Media is released
     * and downloads are interrupted before the services are stopped.
     */
    public static void exit() {
        LogUtil.e("****************exit()*****************");
        try {
            // Throws NullPointerException, caught below, when the player service is not bound.
            getMediaPlayerService().getMediaPlayer().release();
        } catch (Exception e) {
            LogUtil.e("mediaPlayer release exception = " + e);
        }

        try {
            getMultiDownloaderService().interruptMultiDownloadThread();
        } catch (Exception e) {
            LogUtil.e("MultiDownloaderService interrupt exception = " + e);
        }

        stopServicePlayer(App.getAppContext());
        stopServiceDownloader(App.getAppContext());

        try {
            // The two notifications are cancelled in separate try blocks, so a failure on the
            // first still lets the second be cancelled.
            NotificationManager nm = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(9426543);
        } catch (Exception e) {
            LogUtil.e("notification cancel exception = " + e);
        }
        try {
            NotificationManager nm = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(MultiDownloaderService.NOTIFICATION_ID);
        } catch (Exception e) {
            LogUtil.e("notification cancel exception = " + e);
        }

        LogUtil.e("MainActivity.getInstance() = " + MainActivity.getInstance());
        // Each tracked activity is finished only if its static instance is set.
        if (MainActivity.getInstance() != null) {
            try {
                MainActivity.getInstance().finish();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        LogUtil.e("PreviewDetailActivity.getInstance() = " + PreviewDetailActivity.getInstance());
        if (PreviewDetailActivity.getInstance() != null) {
            try {
                PreviewDetailActivity.getInstance().finish();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        LogUtil.e("PreviewDeleteActivity.getInstance() = " + PreviewDeleteActivity.getInstance());
        if (PreviewDeleteActivity.getInstance() != null) {
            try {
                PreviewDeleteActivity.getInstance().finish();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        LogUtil.e("PreviewListActivity.getInstance() = " + PreviewListActivity.instance);
        if (PreviewListActivity.instance != null) {
            try {
                PreviewListActivity.instance.finish();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // 현재 실행되고 있는 아이디로 App의 프로세스를 종료한다.
        LogUtil.d("프로세스 아이디로 앱 종료.");
        try {
            // Ends this process, so all static state, including the cached IDs and services, is
            // lost.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            LogUtil.e("kill Process exception = " + e);
        }
    }

    /**
     * For example, SDK 28 gives false and SDK 29 (Q) gives true.
     */
    public static boolean isScopedStorageMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageLegacy() {
        // Environment.isExternalStorageLegacy exists only from Q, so it is asked only there.
        if (isScopedStorageMode()) {
            return Environment.isExternalStorageLegacy();
        } else {
            return false;
        }
    }

    //UUID 저장하기
    public static void saveUUID(Context context, String uuid) {
        // All four preference helpers share one private file named by key_pref_name; apply()
        // writes asynchronously.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.key_pref_name), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.key_uuid_data), uuid);
        editor.apply();
    }

    //UUID 조회하기
    public static String getUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.key_pref_name), context.MODE_PRIVATE);
        // A missing key yields "", which callers treat as no UUID stored.
        String uuid = sharedPreferences.getString(context.getString(R.string.key_uuid_data), "");
        return uuid;
    }

    //구글 AID 저장하기
    public static void saveSPGoogleAID(Context context, String googleAID) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.key_pref_name), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null googleAID, which happens when the ID was unavailable, removes the key, because
        // putString with null acts as remove.
        editor.putString(context.getString(R.string.key_googleaid_data), googleAID);
        editor.apply();
    }

    //구글 AID 조회하기
    public static String getSPGoogleAID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.key_pref_name), context.MODE_PRIVATE);
        String gooleaid = sharedPreferences.getString(context.getString(R.string.key_googleaid_data), "");
        return gooleaid;
    }

    //구글 AID 가져오기
    public static String getEncryptedGoogleAID(Context context) {
        // Only starts the background lookup when nothing is cached. The first call therefore
        // returns null, and later calls return the ciphertext once onPostExecute has stored it.
        if (TextUtils.isEmpty(encryptedGoogleAID)) {
            googleADIDBackground(context);
        }
        return encryptedGoogleAID;
    }

    private static void googleADIDBackground(Context context) {
        // Runs on THREAD_POOL_EXECUTOR because getAdvertisingIdInfo blocks and throws
        // IllegalStateException on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String advertId = null;
                AdvertisingIdClient.Info adInfo = null;
                try{
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    //Google AID 설정 OFF일때
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        String uuid = App.getUUID(context);
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = UUID.randomUUID().toString();
                            App.saveUUID(context, uuid);
                        }
                        return uuid;
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // adInfo stays null if getAdvertisingIdInfo threw, for example when Play
                    // services is missing.
                    if (adInfo != null) {
                        advertId = adInfo.getId();
                    }
                    String oldAdvertId = App.getSPGoogleAID(context);
                    LogUtil.d("oldAdvertId = " + (TextUtils.isEmpty(oldAdvertId) ? "" : oldAdvertId) );
                    App.saveSPGoogleAID(context, advertId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 구글 AID를 가져올 수 없는경우 guid를 생성해서 사용한다.
                if (TextUtils.isEmpty(advertId)) {
                    // For example, if Play services is missing, advertId is null, so the stored
                    // UUID is used; if none is stored, a new random one is saved. The same
                    // fallback ID then survives restarts.
                    advertId = App.getUUID(context);
                    if (TextUtils.isEmpty(advertId)) {
                        advertId = UUID.randomUUID().toString();
                        App.saveUUID(context, advertId);
                    }
                }
                return advertId;
            }

            // Runs on the main thread. If encryption throws, encryptedGoogleAID stays null, so the
            // next getEncryptedGoogleAID call starts a new lookup.
            protected void onPostExecute(String advertId){
                LogUtil.d("advertId = " + advertId);
                String securityKey = appContext.getString(R.string.security_key);
                String securityIv = appContext.getString(R.string.security_iv);
                try {
                    encryptedGoogleAID = new StringEncrypter(securityKey, securityIv).encrypt(advertId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
