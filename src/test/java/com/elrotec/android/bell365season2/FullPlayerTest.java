/*
 * Robolectric tests of the preview player. Most tests hand a preview link to MainActivity's
 * WebView client, build the PreviewDetailActivity the app tried to start, and wait until the app's
 * MediaPlayerService plays the expected listen file from the test server. The service is shared
 * App state, so items opened earlier in a test stay in its playlist and affect stepping, history
 * and deletion. Playback, server calls and toasts arrive off the test thread, so checks poll
 * through Host.waitFor. A file counts as playing only when the shadow player's data source equals
 * the listen URL built from its file name.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotec.android.bell365season2.host.AppHost;
import com.elrotec.android.bell365season2.host.StubServer;
import com.elrotec.android.bell365season2.receiver.NotificationReceiver;
import com.elrotec.android.bell365season2.service.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FullPlayerTest {

    /**
     * Started fresh in setUp; its per-path request log shows which API calls the app made and with
     * which parameters.
     */
    private StubServer server;
    private Application app;
    /**
     * Built once per test through Host.main(); openPlayer hands every preview link to its WebView
     * client.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        // The audio permission is granted up front so the opens below need no permission answer.
        // refusedAudioPermissionOpensNoPlayer denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        main = Host.main();
    }

    @Test
    public void bellPreviewOpensFullPlayerOnTheStoredItem() {
        PreviewDetailActivity player = openPlayer("ringapp://bellpreview/1001");

        assertEquals("봄날의 종소리", text(player, R.id.prev_detail_activity_song_title));
        assertEquals("하늘밴드", text(player, R.id.prev_detail_activity_song_album_title));
        assertEquals("봄이 오면\n종이 울려요", text(player, R.id.prev_detail_activity_song_word));
        // Item 1001 opened through the bell preview link leaves the bell button clickable and the
        // MP3 button not.
        assertTrue(player.findViewById(R.id.prev_detail_activity_bell_imagebutton).isClickable());
        assertFalse(player.findViewById(R.id.prev_detail_activity_mp3_imagebutton).isClickable());
        // A single open leaves exactly one playlist entry.
        assertEquals(1, service().getPlayList().size());
    }

    @Test
    public void seekBarTapWithoutDragKeepsPlaying() {
        PreviewDetailActivity player = openPlayer("ringapp://bellpreview/1001");

        // A touch start followed at once by a stop, with no progress change between them, must
        // leave the first file of 1001 playing.
        player.onStartTrackingTouch(null);
        player.onStopTrackingTouch(null);

        assertTrue(playing("1001_1"));
    }

    @Test
    public void refusedAudioPermissionOpensNoPlayer() {
        // The denial overrides setUp's grant, so the open must raise a permission request.
        // Answering no must show the denial toast, and the listen API must never be called.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);

        Host.open(main, "ringapp://bellpreview/1001");
        AppHost.answerPermissionRequest(app, false);

        assertEquals(app.getString(R.string.message_permission_denied_media), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("api/listen/listenall_api_noenc.asp").isEmpty());
    }

    @Test
    public void nextWrapsAroundAndSectionsReplay() {
        // A bell preview and then an MP3 preview give a two-item playlist. The second open uses
        // the bell_id query form that openPlayer also parses.
        openPlayer("ringapp://bellpreview/1001");
        PreviewDetailActivity player = openPlayer("ringapp://mp3preview?bell_id=3001");
        assertEquals(2, service().getPlayList().size());

        // Two Next presses step to the other item and then back again, so stepping past the end of
        // the two-item list wraps around.
        player.findViewById(R.id.prev_detail_activity_next_imagebutton).performClick();
        Host.waitFor(() -> playing("1001_1"));
        player.findViewById(R.id.prev_detail_activity_next_imagebutton).performClick();
        Host.waitFor(() -> playing("3001_1"));

        // Section layouts map to file suffixes as sec3 to _2, sec4 to _3 and sec2 to _4, so layout
        // names and file numbers do not line up one to one.
        player.findViewById(R.id.prev_detail_activity_sec3_layout).performClick();
        Host.waitFor(() -> playing("3001_2"));
        player.findViewById(R.id.prev_detail_activity_sec4_layout).performClick();
        Host.waitFor(() -> playing("3001_3"));
        player.findViewById(R.id.prev_detail_activity_sec2_layout).performClick();
        Host.waitFor(() -> playing("3001_4"));
    }

    @Test
    public void sectionTheItemLacksShowsItsDialog() {
        PreviewDetailActivity player = openPlayer("ringapp://bellpreview/1002");
        // The request count is taken before the click, so the final check proves the click on a
        // section this item lacks sent no new listen request.
        int requests = server.requests("api/listen/listenall_api_noenc.asp").size();

        player.findViewById(R.id.prev_detail_activity_sec3_layout).performClick();

        assertEquals("해당 구간은 제공되지 않습니다", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The missing section only raises the dialog; the first file keeps playing.
        assertTrue(playing("1002_1"));
        assertEquals(requests, server.requests("api/listen/listenall_api_noenc.asp").size());
    }

    /**
     * Each press moves to the next of four modes and announces it in a toast. The fourth press
     * ends on the play-one-once mode, whose icon is checked last.
     */
    @Test
    public void playModeCyclesThroughTheFourModes() {
        PreviewDetailActivity player = openPlayer("ringapp://bellpreview/1001");

        player.findViewById(R.id.prev_detail_activity_play_mode_imagebutton).performClick();
        assertEquals("재생중인 곡이 반복 재생됩니다.", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.prev_detail_activity_play_mode_imagebutton).performClick();
        assertEquals("재생목록이 전체 1번 재생됩니다.", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.prev_detail_activity_play_mode_imagebutton).performClick();
        assertEquals("재생목록이 랜덤 재생됩니다.", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.prev_detail_activity_play_mode_imagebutton).performClick();
        assertEquals("재생중인 곡만 1번 재생됩니다.", ShadowToast.getTextOfLatestToast());
        // The shadow reports which resource the drawable was created from, because ImageButton
        // offers no getter for the resource id it shows.
        assertEquals(R.drawable.btn_now_1play2, shadowOf(((android.widget.ImageButton) player.findViewById(R.id.prev_detail_activity_play_mode_imagebutton)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cartKeepsTheItemOnceForTheSignedInMember() {
        PreviewDetailActivity player = openPlayer("ringapp://bellpreview/1003");
        // The member cookie is set on the main WebView's current page URL after the player opens
        // and before the first cart tap. The cart request then carries member index 55 from it.
        CookieManager.getInstance().setCookie(main.getWebview().getUrl(), "bell365_member_idx=55");

        player.findViewById(R.id.prev_detail_activity_mybag_imagebutton).performClick();
        // The first tap must send exactly one cart request and show the saved-to-cart toast. The
        // second tap must show the already-in-cart toast.
        Host.waitFor(() -> server.requests("api/cart/cart_s2.asp").size() == 1);
        Host.waitFor(() -> "마이페이지 > 장바구니에 보관되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        player.findViewById(R.id.prev_detail_activity_mybag_imagebutton).performClick();
        Host.waitFor(() -> "이미 장바구니에 등록된 컨텐츠 입니다.".equals(ShadowToast.getTextOfLatestToast()));

        // The first logged cart request holds the opened item as conts_id and the cookie's member
        // index as member_idx.
        assertEquals("1003", server.requests("api/cart/cart_s2.asp").get(0).params.get("conts_id"));
        assertEquals("55", server.requests("api/cart/cart_s2.asp").get(0).params.get("member_idx"));
    }

    @Test
    public void historyListsNewestFirstAndDeleteScreenRemovesCheckedRows() throws Exception {
        openPlayer("ringapp://bellpreview/1001");
        // Pauses of just over a second separate the three opens in time, so the newest-first order
        // asserted below has distinct moments to go by.
        Thread.sleep(1100);
        openPlayer("ringapp://bellpreview/1002");
        Thread.sleep(1100);
        openPlayer("ringapp://bellpreview/1003");

        // Pressing back-browsing starts the preview list; started() pulls that intent from the
        // start queue so the list screen can be built with it.
        main.findViewById(R.id.back_browsing_btn).performClick();
        PreviewListActivity list = Robolectric.buildActivity(PreviewListActivity.class, started(PreviewListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.prev_list_listview);
        // Three rows, one per opened item.
        assertEquals(3, rows.getAdapter().getCount());
        // Newest first: the first playlist entry is the item opened last.
        assertEquals("가을 편지", service().getPlayList().get(0).getTitle());
        // Previous wraps to the oldest row, which is then the one that played last.
        list.findViewById(R.id.prev_activity_prev_imagebutton).performClick();
        Host.waitFor(() -> playing("1001_1"));

        // The delete screen is started from the list and built from the intent the app started.
        list.findViewById(R.id.prev_activity_delete).performClick();
        PreviewDeleteActivity delete = Robolectric.buildActivity(PreviewDeleteActivity.class, started(PreviewDeleteActivity.class)).setup().get();
        ListView deleteRows = delete.findViewById(R.id.prev_delete_listview);
        // populateItems lays out the ListView's child views, which getChildAt needs before any row
        // can be clicked.
        shadowOf(deleteRows).populateItems();
        // Rows 0 and 2 are the newest and the oldest items, so checking both leaves only the
        // middle item.
        deleteRows.getChildAt(0).performClick();
        deleteRows.getChildAt(2).performClick();
        delete.findViewById(R.id.prev_delete_checked_button).performClick();

        assertEquals(1, service().getPlayList().size());
        assertEquals("여름 바다", service().getPlayList().get(0).getTitle());
        // A fresh list screen built afterwards reads the same shortened playlist, so the deletion
        // reached the service and not just the delete screen's adapter.
        PreviewListActivity reopened = Robolectric.buildActivity(PreviewListActivity.class, started(PreviewListActivity.class)).setup().get();
        assertEquals(1, ((ListView) reopened.findViewById(R.id.prev_list_listview)).getAdapter().getCount());
    }

    @Test
    public void notificationButtonsStepAndClose() {
        openPlayer("ringapp://bellpreview/1001");
        openPlayer("ringapp://bellpreview/1003");

        // With 1003 playing, sending the receiver value 3 must switch playback to 1001, and value
        // 0 must then leave the service with no MediaPlayer.
        new NotificationReceiver().onReceive(app, new Intent().putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 3));
        Host.waitFor(() -> playing("1001_1"));
        new NotificationReceiver().onReceive(app, new Intent().putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 0));

        assertEquals(null, service().getMediaPlayer());
    }

    @Test
    public void playerNotificationShowsWithoutThumbnail() {
        openPlayer("ringapp://bellpreview/1001");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Removing the current notification first means the single notification counted below
        // comes only from the call that follows.
        service().removeNotification();

        // An empty thumbnail string is passed, and the posted notification must still carry the
        // title in its extras.
        service().sendMediaControllerNotificationBigStyle("봄날의 종소리", "하늘밴드", "", true);

        Host.waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("봄날의 종소리", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void losingAudioFocusStopsPlayback() {
        openPlayer("ringapp://bellpreview/1001");

        // The AudioManager shadow returns the app's last focus request; its listener is told focus
        // is lost for good, and the service must drop its player.
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

        assertEquals(null, service().getMediaPlayer());
    }

    /**
     * Hands a link to the main WebView, builds PreviewDetailActivity from the intent the app
     * started, and waits until the first file of the item plays.
     */
    private PreviewDetailActivity openPlayer(String url) {
        Host.open(main, url);
        Intent intent = started(PreviewDetailActivity.class);
        PreviewDetailActivity player = Robolectric.buildActivity(PreviewDetailActivity.class, intent).setup().get();
        // The id is the text after bell_id= (8 characters) when present, otherwise the last path
        // segment. For example, a link ending in ?bell_id=3001 gives 3001, and one ending in
        // bellpreview/1001 gives 1001.
        String id = url.contains("bell_id=") ? url.substring(url.indexOf("bell_id=") + 8) : url.substring(url.lastIndexOf('/') + 1);
        Host.waitFor(() -> playing(id + "_1"));
        return player;
    }

    /**
     * Drains the application's started-activity queue until it finds an intent aimed at the given
     * class, skipping intents with no component or another class. Skipped intents are used up, so
     * a later call cannot see them. Polling through Host.waitFor lets a start that is posted later
     * still be found.
     */
    private Intent started(Class<?> activity) {
        // The one-element array lets the lambda pass the found intent back out.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !activity.getName().equals(next.getComponent().getClassName()))) {
                next = shadowOf(app).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    private static MediaPlayerService service() {
        return App.getMediaPlayerService();
    }

    /**
     * True only while the service has a player, it is playing, and its data source equals the
     * listen URL for the given file name, for example 1001_1.
     */
    private static boolean playing(String listenFile) {
        MediaPlayer player = service().getMediaPlayer();
        return player != null && player.isPlaying()
                && shadowOf(player).getDataSource().equals(DataSource.toDataSource("https://localhost:18443/files/listen/" + listenFile + ".mp3"));
    }

    private static String text(PreviewDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
