/*
 * Robolectric tests of launch through IntroActivity: the version request, the permission notice,
 * the update popup, and forwarding to MainActivity. FirstRun.launch gives the intro activity for a
 * launching intent, and FirstRun.toMain gives the intent it starts next. Tests then inspect that
 * intent, the server's request log and saved preferences. Other tests call the update-popup rule
 * directly, check how shared links are routed into the main WebView, and check that an install
 * referrer is appended to the first page.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import com.elrotec.android.bell365season2.data.response.VersionQueryResponse;
import com.elrotec.android.bell365season2.host.FirstRun;
import com.elrotec.android.bell365season2.host.StubServer;
import com.elrotec.android.bell365season2.ui.PermissionFragmentDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The action and category a launcher uses to start the app.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchAsksVersionAndOpensMainThenSkipsTheNotices() {
        Intent main = FirstRun.toMain(FirstRun.launch(LAUNCHER));

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The version request's user agent must carry market, app flag, version name and a
        // device_id key. Only the text up to device_id= is fixed.
        String userAgent = server.requests("function/appver_ini2.asp").get(0).userAgent;
        assertTrue(userAgent, userAgent.contains(";market=GOOGLE;appflag=Y;app_version=2.01.07;device_id="));
        // The launch stores the version reply's event message in the end-popup preferences, the
        // same keys MainJobsTest fills for the exit popup.
        SharedPreferences endPopup = app.getSharedPreferences(app.getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE);
        assertEquals("이벤트에 참여하고 벨소리를 받아 가세요!", endPopup.getString(app.getString(R.string.key_endpopup_data_message), null));

        // A second launch in the same test must show no permission notice and still go on to
        // MainActivity.
        IntroActivity second = FirstRun.launch(LAUNCHER);
        assertNull(second.getSupportFragmentManager().findFragmentByTag(PermissionFragmentDialog.TAG));
        assertEquals(MainActivity.class.getName(), FirstRun.toMain(second).getComponent().getClassName());
    }

    @Test
    public void cancellingThePermissionNoticeClosesTheApp() {
        IntroActivity intro = FirstRun.launch(LAUNCHER);
        PermissionFragmentDialog notice = (PermissionFragmentDialog) intro.getSupportFragmentManager().findFragmentByTag(PermissionFragmentDialog.TAG);

        // Cancel on the permission notice finishes the intro activity.
        notice.getView().findViewById(R.id.permission_cancel_button).performClick();

        assertTrue(intro.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdatePopupWhoseConfirmOpensTheStore() {
        // The server reports version code 108, higher than the app's own, so an update popup is
        // due.
        server.setVersionField("version_code", "108");
        IntroActivity intro = FirstRun.launch(LAUNCHER);
        // At hour 0 the rule shows no popup (see the at(0) case in updatePopupRules), so at
        // midnight the test only checks that main opens.
        boolean popupHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) != 0;

        Intent next = FirstRun.toMainOrDialog(intro);

        if (!popupHour) {
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            return;
        }
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새 버전이 나왔습니다. 지금 업데이트하시겠습니까?", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // Confirming the popup starts both MainActivity and the store page. Idling the main looper
        // lets posted starts run before the queue is drained.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<String> started = new ArrayList<>();
        // Explicit intents are recorded by class name and view intents by data string, so both
        // kinds can be checked in one list.
        for (Intent intent = shadowOf(intro).getNextStartedActivity(); intent != null; intent = shadowOf(intro).getNextStartedActivity()) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        assertTrue(started.toString(), started.containsAll(Arrays.asList(MainActivity.class.getName(), "market://details?id=com.elrotec.android.bell365season2")));
    }

    @Test
    public void failedVersionRequestGoesStraightToMain() {
        // The version request is made to fail; the intro must still forward to MainActivity.
        server.fail("function/appver_ini2.asp");

        Intent main = FirstRun.toMain(FirstRun.launch(LAUNCHER));

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void updatePopupRules() throws Exception {
        // The intro is taken through to main first, so isShowAppUpdatePopup is called on an
        // activity that has already run its launch.
        IntroActivity intro = FirstRun.launch(LAUNCHER);
        FirstRun.toMain(intro);
        JSONObject reply = new JSONObject("{\"result\":0,\"apps_version\":\"2.01.09\",\"market\":\"GOOGLE\",\"version_code\":\"109\","
                + "\"update_yn\":\"Y\",\"version_msg\":\"m\",\"url\":\"u\",\"view_cnt\":\"1\",\"pop_set\":\"A\",\"update_msg\":\"m\",\"new_url\":\"n\"}");
        Date noon = at(12);

        // The reply has version_code 109. At noon, installed 107 shows the popup, while hour 0 or
        // an installed 109 equal to the reply does not.
        assertTrue(intro.isShowAppUpdatePopup(noon, 107, VersionQueryResponse.fromJson(reply)));
        assertFalse(intro.isShowAppUpdatePopup(at(0), 107, VersionQueryResponse.fromJson(reply)));
        assertFalse(intro.isShowAppUpdatePopup(noon, 109, VersionQueryResponse.fromJson(reply)));
        // JSONObject.put edits reply in place and returns it, so every later case keeps pop_set P.
        // The view_cnt case also sets update_yn back to Y before setting view_cnt to 0.
        assertFalse(intro.isShowAppUpdatePopup(noon, 107, VersionQueryResponse.fromJson(reply.put("pop_set", "P"))));
        assertTrue(intro.isShowAppUpdatePopup(noon, 108, VersionQueryResponse.fromJson(reply)));
        assertFalse(intro.isShowAppUpdatePopup(noon, 108, VersionQueryResponse.fromJson(reply.put("update_yn", "N"))));
        assertFalse(intro.isShowAppUpdatePopup(noon, 108, VersionQueryResponse.fromJson(reply.put("update_yn", "Y").put("view_cnt", "0"))));
    }

    @Test
    public void sharedLinkOpensInMainScreen() {
        // A ringlink open carrying a page address on the app's own host must load that page in
        // MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ringlink://open?https://localhost:18443/m/share.asp?bell_id=1001"));

        Intent main = FirstRun.toMain(FirstRun.launch(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        Host.waitFor(() -> activity.getWebview() != null && Host.lastLoadedUrl(activity) != null);
        assertEquals("https://localhost:18443/m/share.asp?bell_id=1001", Host.lastLoadedUrl(activity));

        // A return_url pointing at another host is not followed; the main page URL with its %s
        // filled by y loads instead.
        Intent foreign = new Intent(Intent.ACTION_VIEW, Uri.parse("ringlink://open?https://localhost:18443/m/share.asp?return_url="
                + Uri.encode("https://elsewhere.example/page.asp")));
        MainActivity second = Robolectric.buildActivity(MainActivity.class, FirstRun.toMain(FirstRun.launch(foreign))).setup().get();
        Host.waitFor(() -> second.getWebview() != null && Host.lastLoadedUrl(second) != null);
        assertEquals(app.getString(R.string.url_main).replace("%s", "y"), Host.lastLoadedUrl(second));
    }

    @Test
    public void installReferrerIsAppendedToTheFirstPage() {
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad");
        // The referrer broadcast arrives before any MainActivity exists, so the first page load
        // must already carry it.
        new com.elrotec.android.bell365season2.receiver.InstallReferrerReceiver().onReceive(app, broadcast);

        MainActivity activity = Host.main();

        // The referrer text is joined to the main URL with an ampersand.
        assertEquals(activity.getString(R.string.url_main).replace("%s", "y") + "&utm_source=ad", Host.lastLoadedUrl(activity));
    }

    /**
     * Today's date with only the hour field replaced; minutes and seconds keep their current
     * values.
     */
    private static Date at(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }
}
