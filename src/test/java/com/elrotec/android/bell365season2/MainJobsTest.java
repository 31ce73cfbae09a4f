/*
 * Robolectric tests of what MainActivity does around its WebView: bottom-bar buttons, the back key
 * and exit popup, the WebView client's scheme and error handling, the JavaScript bridges,
 * permission prompts, and payment and sign-in flows. Each test starts from a main screen built in
 * setUp with a phone line number set. It then drives buttons, bridge calls or the client directly,
 * answers dialogs and permission requests, and checks the last loaded URL or evaluated script,
 * started intents, toasts or the server's request log. tearDown clears the purchase plugin's paid
 * flag.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrotec.android.bell365season2.bridge.AndroidBridge;
import com.elrotec.android.bell365season2.bridge.AndroidContactBridge;
import com.elrotec.android.bell365season2.bridge.AndroidWebViewBridge;
import com.elrotec.android.bell365season2.host.AppHost;
import com.elrotec.android.bell365season2.host.ContactsStandIn;
import com.elrotec.android.bell365season2.host.GoogleSignInStandIn;
import com.elrotec.android.bell365season2.host.StubServer;
import com.elrotec.android.bell365season2.security.StringEncrypter;
import com.skplanet.dodo.IapPlugin;

import net.flexplatform.sdk.FlexOfferwall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Started fresh in setUp; payment tests read its per-path request log and make chosen paths
     * fail.
     */
    private StubServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        // The line number is given in international form. The phone bridge test expects it back in
        // domestic form.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        main = Host.main();
    }

    /**
     * setPaidForTest is static, so the flag is cleared after every test to keep one test's paid
     * state out of the next.
     */
    @After
    public void tearDown() {
        IapPlugin.setPaidForTest(false);
    }

    @Test
    public void bottomBarLoadsPagesAndSettingsMenuSignsOut() {
        // Each bottom-bar button loads its page URL from string resources into the main WebView.
        main.findViewById(R.id.search_browsing_btn).performClick();
        assertEquals(app.getString(R.string.url_search), Host.lastLoadedUrl(main));

        // My-bag first shows a notice. Confirming it leads to a permission request, and only after
        // the grant does the page load, with a ctn field now in the user agent.
        main.findViewById(R.id.mybag_browsing_btn).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppHost.answerPermissionRequest(app, true);
        assertEquals(app.getString(R.string.url_mybag), Host.lastLoadedUrl(main));
        assertTrue(main.getWebview().getSettings().getUserAgentString().contains(";ctn="));

        // The settings menu is started for a result. The test builds it from that intent, taps
        // sign out, and feeds the menu's result code and intent back to main, which then loads the
        // sign-out page.
        main.findViewById(R.id.media_setting_btn).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        MediaFileManageMenuActivity menu = Robolectric.buildActivity(MediaFileManageMenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.menu_sign_out).performClick();
        shadowOf(main).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals(app.getString(R.string.url_mypage_sign_out), Host.lastLoadedUrl(main));
    }

    @Test
    public void backOnTheMainPageWarnsThenLeaves() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back on the main page only shows the finish-warning toast; the second back
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.message_more_backkey_finish), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);

        assertTrue(main.isFinishing());
    }

    @Test
    public void exitPopupShowsTheEventAndItsButtonLoadsTheEventPage() {
        // These preferences are the same end-popup keys that LaunchTest sees filled from the
        // version reply. commit writes them synchronously, so they are in place before the back
        // key is pressed.
        app.getSharedPreferences(app.getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.key_endpopup_data_popupyn), "Y")
                .putString(app.getString(R.string.key_endpopup_data_limityn), "N")
                .putString(app.getString(R.string.key_endpopup_data_message), "이벤트 안내")
                .putString(app.getString(R.string.key_endpopup_data_url), "https://localhost:18443/m/event.asp")
                .putString(app.getString(R.string.key_endpopup_webview_url), "https://localhost:18443/m/event_page.asp").commit();

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("이벤트 안내", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // The negative button opens the webview_url page in an outside activity. The later
        // onResume loads the data_url page in the main WebView.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Uri.parse("https://localhost:18443/m/event_page.asp"), shadowOf(main).getNextStartedActivity().getData());
        main.onResume();
        assertEquals("https://localhost:18443/m/event.asp", Host.lastLoadedUrl(main));
    }

    @Test
    public void schemesAndErrorsInTheWebViewClient() {
        // A market link is passed to an outside activity instead of being loaded in the WebView.
        Host.open(main, "market://details?id=com.example.app");
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadowOf(main).getNextStartedActivity().getData());

        // The app-start scheme with an encoded return_url loads the decoded URL in the main
        // WebView.
        Host.open(main, app.getString(R.string.scheme_bell_app_start) + "?return_url=" + Uri.encode("https://localhost:18443/m/ring.asp"));
        assertEquals("https://localhost:18443/m/ring.asp", Host.lastLoadedUrl(main));

        WebViewClient client = shadowOf(main.getWebview()).getWebViewClient();
        // Error -2 is a host-lookup failure. It must show the error toast and load the bundled
        // error page, and orgUrlReload must then reload the URL that failed.
        client.onReceivedError(main.getWebview(), -2, "host lookup", "https://localhost:18443/m/broken.asp");
        assertEquals(app.getString(R.string.message_webview_error), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.resource_error_html_page), Host.lastLoadedUrl(main));
        webViewBridge().orgUrlReload();
        ShadowLooper.idleMainLooper();
        assertEquals("https://localhost:18443/m/broken.asp", Host.lastLoadedUrl(main));

        // A finished page on the card-charge-complete URL, even with a query appended, makes the
        // client run setLinkChange in the page.
        client.onPageFinished(main.getWebview(), app.getString(R.string.url_card_charge_complete) + "?ok=1");
        assertEquals("javascript:setLinkChange()", Host.lastLoadedUrl(main));

        // An intent link for a package the test does not install leads to a market search for that
        // package name.
        Host.open(main, "intent://pay#Intent;scheme=cardpay;package=com.example.cardpay;end");
        assertEquals(Uri.parse("market://search?q=pname:com.example.cardpay"), shadowOf(main).getNextStartedActivity().getData());

        // answered[0] records proceed and answered[1] records cancel. Confirming the SSL warning
        // dialog must cancel the load and never proceed.
        boolean[] answered = new boolean[2];
        client.onReceivedSslError(main.getWebview(), new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                answered[0] = true;
            }

            @Override
            public void cancel() {
                answered[1] = true;
            }
        }, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
                new android.net.http.SslCertificate("localhost", "localhost", new java.util.Date(), new java.util.Date()), "https://localhost:18443/m/x.asp"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(answered[0]);
        assertTrue(answered[1]);
    }

    @Test
    public void bridgesHandOutIdsAndAnswerPermissionQuestions() throws Exception {
        // Bridges are fetched by the JavaScript names they were registered under, read from string
        // resources.
        AndroidBridge bridge = (AndroidBridge) shadowOf(main.getWebview()).getJavascriptInterface(app.getString(R.string.android_bridge_name));
        // Built from the same key and IV resources as the app, so the encrypted phone number below
        // can be decrypted back.
        StringEncrypter encrypter = new StringEncrypter(app.getString(R.string.security_key), app.getString(R.string.security_iv));
        // getDeviceId returns App.encryptedGoogleAID as it is; the encrypt variant called with
        // true returns it URL-encoded.
        assertEquals(App.encryptedGoogleAID, bridge.getDeviceId());
        assertEquals(URLEncoder.encode(App.encryptedGoogleAID), bridge.getEncryptDeviceId(true));

        // Asking for phone state first shows a notice dialog. Confirming it raises a permission
        // request, and each step is posted to the main looper, hence the idles between them.
        webViewBridge().getReadPermissionPhoneState("onPhone");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppHost.answerPermissionRequest(app, true);
        ShadowLooper.idleMainLooper();

        // The grant is reported by loading a javascript: URL that calls the named callback with
        // true.
        assertEquals("javascript:onPhone(true);", Host.lastLoadedUrl(main));
        // The international line number from setUp comes back with a leading 0 in place of the
        // country code. The encrypted variant URL-decodes and decrypts to the same value.
        assertEquals("01012345678", bridge.getPhoneNum());
        assertEquals("01012345678", encrypter.decrypt(Uri.decode(bridge.getEncryptPhoneNumber(true))));
    }

    @Test
    public void refusedPhonePermissionIsReportedToThePage() {
        // Same flow as the granted case, but refusing makes the callback get false and shows the
        // phone-state denial toast.
        webViewBridge().getReadPermissionPhoneState("onPhone");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppHost.answerPermissionRequest(app, false);
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:onPhone(false);", Host.lastLoadedUrl(main));
        assertEquals(app.getString(R.string.message_permission_denied_phone_state), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionMakesTheFoldersAndStartsTheDownload() {
        // Both permissions are granted beforehand, so the storage request needs no prompt and the
        // page's download script is called straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_PHONE_NUMBERS);

        webViewBridge().getReadPermissionStorage(false);
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:goContentsDownload();", Host.lastLoadedUrl(main));
    }

    @Test
    public void failedPaymentOpenAsksToReconnectAndRetries() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // The payment-open path is made to fail. The reconnect dialog must appear, and its confirm
        // button must send the open request a second time.
        server.fail("mcash/paymentopen_TS.asp");

        Host.open(main, recharge());
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog reconnect = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_error_and_reconnect), ((TextView) reconnect.findViewById(android.R.id.message)).getText().toString());
        reconnect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Host.waitFor(() -> server.requests("mcash/paymentopen_TS.asp").size() == 2);
    }

    @Test
    public void pickedContactNumberIsWrittenIntoThePage() {
        // The contact is added with a dashed number; the page must receive it with the dashes
        // removed.
        Uri picked = ContactsStandIn.add("홍길동", "010-9876-5432");
        AndroidContactBridge bridge = (AndroidContactBridge) shadowOf(main.getWebview()).getJavascriptInterface(app.getString(R.string.android_contact_bridge_name));

        // The pick flow answers a permission request, then starts an ACTION_PICK for a result. The
        // picked contact's number is written into the rcvCTN field through evaluated JavaScript.
        bridge.pickPhoneNumber();
        ShadowLooper.idleMainLooper();
        AppHost.answerPermissionRequest(app, true);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals("javascript:document.getElementById('rcvCTN').value = '01098765432';", shadowOf(main.getWebview()).getLastEvaluatedJavascript());
    }

    @Test
    public void offerwallOpensWithTheManifestOfferCode() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);

        // The offer code must be the manifest value offer-local, and the user key is the argument
        // passed to showFlexAd.
        webViewBridge().showFlexAd("user-9");
        ShadowLooper.idleMainLooper();

        Intent offerwall = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FlexOfferwall.class.getName(), offerwall.getComponent().getClassName());
        assertEquals("offer-local", offerwall.getStringExtra("offercode"));
        assertEquals("user-9", offerwall.getStringExtra("userkey"));
        // Building the offerwall activity from that intent here leaves RESULT_CANCELED as its
        // result.
        Activity closed = Robolectric.buildActivity(FlexOfferwall.class, offerwall).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void tstorePurchaseIsLoggedButStaysUnpaidWithoutTheStore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);

        // Without the paid flag, the purchase is opened with bill_code 1000 from the recharge
        // link, but no close request follows.
        Host.open(main, recharge());

        Host.waitFor(() -> server.requests("mcash/paymentopen_TS.asp").size() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals("1000", server.requests("mcash/paymentopen_TS.asp").get(0).params.get("bill_code"));
        assertTrue(server.requests("mcash/paymentclose_TS.asp").isEmpty());
    }

    @Test
    public void paidTstorePurchaseIsClosedAndReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // With the paid flag set, the purchase is closed with a txid starting with TX, and main
        // then loads the charge-done page with bill_code=1000.
        IapPlugin.setPaidForTest(true);

        Host.open(main, recharge());

        Host.waitFor(() -> server.requests("mcash/paymentclose_TS.asp").size() == 1);
        Host.waitFor(() -> "https://localhost:18443/m/charge_done.asp?bill_code=1000".equals(Host.lastLoadedUrl(main)));
        assertTrue(server.requests("mcash/paymentclose_TS.asp").get(0).params.get("txid").startsWith("TX"));
    }

    @Test
    public void ringPaymentReturnsTheSuccessUrlToTheMainScreen() {
        // The payment screen loads the first URL. Moving to the success URL finishes it with a
        // result that main then loads.
        webViewBridge().launchRingPaymentActivity("https://localhost:18443/m/ring_pay.asp",
                "https://localhost:18443/m/ring_ok.asp", "https://localhost:18443/m/ring_cancel.asp");
        Intent payment = shadowOf(main).getNextStartedActivityForResult().intent;
        RingPaymentActivity screen = Robolectric.buildActivity(RingPaymentActivity.class, payment).setup().get();
        android.webkit.WebView page = screen.findViewById(R.id.ring_payment_webview);
        assertEquals("https://localhost:18443/m/ring_pay.asp", shadowOf(page).getLastLoadedUrl());
        // A hand-built WebResourceRequest for the success URL with order=5 is offered to the
        // payment screen's WebView client.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost:18443/m/ring_ok.asp?order=5"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        });
        shadowOf(main).receiveResult(payment, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(screen.isFinishing());
        assertEquals("https://localhost:18443/m/ring_ok.asp?order=5", Host.lastLoadedUrl(main));
    }

    @Test
    public void googleSignInLoadsTheCallbackWithTheAccount() {
        // The account fields are appended to the callback URL as email, name and gid plus
        // result=Y, with the name left unencoded in the expected string.
        GoogleSignInStandIn.setAccount("minji@example.com", "김민지", "108234567890");

        webViewBridge().startGoogleLogin("https://localhost:18443/m/login.asp");

        Host.waitFor(() -> "https://localhost:18443/m/login.asp?email=minji@example.com&name=김민지&gid=108234567890&result=Y"
                .equals(Host.lastLoadedUrl(main)));
    }

    @Test
    public void googleSignInWithoutAnAccountStaysOnThePage() throws Exception {
        String page = Host.lastLoadedUrl(main);

        webViewBridge().startGoogleLogin("https://localhost:18443/m/login.asp");
        // With no account set, a second of real time and a looper idle pass, and the page must
        // stay the one loaded before the call.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();

        assertEquals(page, Host.lastLoadedUrl(main));
    }

    /**
     * The store recharge scheme with bill code 1000, price 1100, member id m55 and an encoded
     * return URL.
     */
    private String recharge() {
        return app.getString(R.string.scheme_tstore_recharge) + "/ring?bill_code=1000&price=1100&member_id=m55&return_url="
                + Uri.encode("https://localhost:18443/m/charge.asp");
    }

    /**
     * Fetches the WebView bridge by its registered JavaScript name.
     */
    private AndroidWebViewBridge webViewBridge() {
        return (AndroidWebViewBridge) shadowOf(main.getWebview()).getJavascriptInterface(app.getString(R.string.android_webview_bridge_name));
    }
}
