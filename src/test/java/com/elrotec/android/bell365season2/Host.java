package com.elrotec.android.bell365season2;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrotec.android.bell365season2.host.AppHost;
import com.elrotec.android.bell365season2.host.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The tests' share of the host: the stand-ins, the main screen, and waiting on the app's threads. */
final class Host {

    private Host() {
    }

    static StubServer start() throws Exception {
        return AppHost.start(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    static void waitFor(BooleanSupplier condition) {
        // Ten-second limit, so a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main looper for 50 ms, then sleeps 20 ms so the app's background threads
            // get time to post their results.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens MainActivity and waits until it has set up its WebView. */
    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the WebView exists and has loaded some page. Until then open() and
        // lastLoadedUrl have nothing to act on.
        waitFor(() -> activity.getWebview() != null && shadowOf(activity.getWebview()).getLastLoadedUrl() != null);
        return activity;
    }

    /** Hands a URL to MainActivity's WebViewClient, as the site's page would. */
    static boolean open(MainActivity activity, String url) {
        WebView webView = activity.getWebview();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The URL goes through the same client the page uses. The return value says whether the
        // client took the URL over.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    static String lastLoadedUrl(MainActivity activity) {
        return shadowOf(activity.getWebview()).getLastLoadedUrl();
    }
}
