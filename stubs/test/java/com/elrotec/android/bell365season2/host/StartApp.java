/*
 * The start command: runs the app in its host here, Robolectric, with the stand-ins (see README).
 * It launches IntroActivity, goes through the first-run dialogs with every permission granted to
 * MainActivity, prints what the screen shows, then hands each URL of -Durls (comma-separated) to
 * MainActivity's WebViewClient as the site would and prints what followed.
 */
package com.elrotec.android.bell365season2.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrotec.android.bell365season2.MainActivity;
import com.elrotec.android.bell365season2.data.SaveForderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent toMain = FirstRun.toMain(FirstRun.launch(launch));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        settle(main, 5000);
        System.out.println("== start");
        print(main);

        String urls = System.getProperty("urls", "");
        for (String url : urls.split(",")) {
            if (url.trim().isEmpty()) {
                continue;
            }
            WebView webView = main.getWebview();
            System.out.println("== url " + url.trim());
            boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url.trim());
            System.out.println("handled by the app: " + handled);
            settle(main, 8000);
            print(main);
        }
    }

    /** Lets the app's threads and the main looper run for a while. */
    private static void settle(MainActivity main, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void print(MainActivity main) {
        Intent started = shadowOf(main).peekNextStartedActivity();
        System.out.println("screen: " + (started != null ? started.getComponent() + " started over " : "") + main.getClass().getSimpleName());
        WebView webView = main.getWebview();
        if (webView != null) {
            System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message != null ? message.getText() : dialog.getClass().getSimpleName()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        for (StatusBarNotification notification : notifications.getActiveNotifications()) {
            System.out.println("notification: " + notification.getNotification().extras.getCharSequence("android.title"));
        }
        System.out.println("default ringtone: " + RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        System.out.println("default notification sound: " + RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
        try (Cursor rows = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (rows != null && rows.moveToNext()) {
                System.out.println("media store: " + rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                        + rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                        + " (" + new File(rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).length() + " bytes)");
            }
        }
        printFiles(new File(SaveForderData.EXTERNAL_ROOT_PATH));
    }

    private static void printFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                printFiles(file);
            } else {
                System.out.println("file: " + file.getPath() + " (" + file.length() + " bytes)");
            }
        }
    }
}
