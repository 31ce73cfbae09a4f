/*
 * Robolectric tests for push handling. FCMService is built with Robolectric and given a
 * RemoteMessage or a new token, and AppHost.runJobs is run on the application before results are
 * read. The tests then check the posted notification, the intent saved in its tap PendingIntent
 * and the stub server's records for fcm_receive, fcm_connected and fcm_auto.
 * GCMNotificationGatewayActivity is driven by that tap intent to check where a tap leads. A
 * turned-off push preference must suppress the notification.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elrotec.android.bell365season2.host.AppHost;
import com.elrotec.android.bell365season2.host.FirstRun;
import com.elrotec.android.bell365season2.host.StubServer;
import com.elrotec.android.bell365season2.service.FCMService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private Application app;
    /**
     * The system NotificationManager, whose Robolectric shadow exposes posted notifications by id.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void pushMessagePostsNotificationThatOpensTheGateway() throws Exception {
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(message("77", "L"));
        AppHost.runJobs(app);

        // The notification id equals the message's pushId, 77.
        Notification notification = shadowOf(notifications).getNotification(77);
        // The title and body are sent URL-encoded and must appear decoded, as the original text.
        assertEquals("1+1 이벤트 안내", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("전 곡 50% 할인", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(App.CHANNEL_ID, notification.getChannelId());
        // The tap intent targets the gateway activity and carries the message's linkUrl.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GCMNotificationGatewayActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://localhost:18443/m/event.asp", tap.getStringExtra("linkUrl"));
        Host.waitFor(() -> server.requests("gcm/fcm_receive.asp").size() == 1);
        // The receipt report to fcm_receive carries the push id as push_id.
        assertEquals("77", server.requests("gcm/fcm_receive.asp").get(0).params.get("push_id"));
    }

    @Test
    public void pushWithoutTextOrLinkIsPostedAndOpensTheApp() throws Exception {
        // This message carries only a pushId, with no title, body or link.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("pushId", "79").build());
        AppHost.runJobs(app);

        Intent tap = shadowOf(shadowOf(notifications).getNotification(79).contentIntent).getSavedIntent();
        GCMNotificationGatewayActivity gateway = Robolectric.buildActivity(GCMNotificationGatewayActivity.class, tap).setup().get();
        // Without a link, the gateway sends the tap on to IntroActivity.
        assertEquals(IntroActivity.class.getName(), shadowOf(gateway).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushIsDroppedWhenTheUserTurnedPushOff() throws Exception {
        // commit writes the preference synchronously, so it is set before the message is
        // delivered.
        app.getSharedPreferences(app.getString(R.string.key_pref_name), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.key_push_yn), false).commit();

        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(message("78", "B"));
        AppHost.runJobs(app);

        // No notification at all may be posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void tappingAPageLinkPushReportsOnceAndLoadsItsPage() {
        Intent tap = new Intent(app, GCMNotificationGatewayActivity.class)
                .putExtra("pushId", 77).putExtra("linkType", "pageLink").putExtra("linkUrl", "https://localhost:18443/m/event.asp");

        // The gateway is launched twice with the same tap intent, and only the first launch's
        // started intro intent is kept.
        GCMNotificationGatewayActivity gateway = Robolectric.buildActivity(GCMNotificationGatewayActivity.class, tap).setup().get();
        Intent intro = shadowOf(gateway).getNextStartedActivity();
        Robolectric.buildActivity(GCMNotificationGatewayActivity.class, tap).setup();
        // FirstRun turns the intro intent into the intent that MainActivity is built from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, FirstRun.toMain(FirstRun.launch(intro))).setup().get();

        Host.waitFor(() -> main.getWebview() != null && Host.lastLoadedUrl(main) != null);
        assertEquals("https://localhost:18443/m/event.asp", Host.lastLoadedUrl(main));
        // Despite two gateway launches, fcm_connected is requested once, carrying push id 77.
        assertEquals(1, server.requests("gcm/fcm_connected.asp").size());
        assertEquals("77", server.requests("gcm/fcm_connected.asp").get(0).params.get("push_id"));
    }

    @Test
    public void newTokenIsStoredAndRegistered() throws Exception {
        Robolectric.buildService(FCMService.class).create().get().onNewToken("token-123");
        // The token must be saved under the key_push_reg_id preference and registered with
        // fcm_auto, with reg_id set to the token and app_path set to BELL365_2.
        AppHost.runJobs(app);

        assertEquals("token-123", app.getSharedPreferences(app.getString(R.string.key_pref_name), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.key_push_reg_id), null));
        Host.waitFor(() -> !server.requests("gcm/fcm_auto.asp").isEmpty());
        StubServer.Request registered = server.requests("gcm/fcm_auto.asp").get(0);
        assertEquals("token-123", registered.params.get("reg_id"));
        assertEquals("BELL365_2", registered.params.get("app_path"));
    }

    /**
     * Builds a data-only message with link, image and text_type fields. The title and body are
     * URL-encoded as UTF-8, and textType is passed through as given.
     */
    private static RemoteMessage message(String pushId, String textType) throws Exception {
        return new RemoteMessage.Builder("sender@fcm")
                .addData("pushId", pushId)
                .addData("title", URLEncoder.encode("1+1 이벤트 안내", "UTF-8"))
                .addData("body", URLEncoder.encode("전 곡 50% 할인", "UTF-8"))
                .addData("linkType", "pageLink")
                .addData("linkUrl", "https://localhost:18443/m/event.asp")
                .addData("imgUrl", "https://localhost:18443/files/image/1001.png")
                .addData("bigImgUrl", "https://localhost:18443/files/image/1002.png")
                .addData("text_type", textType)
                .build();
    }
}
