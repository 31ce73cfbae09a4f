/*
 * Robolectric tests for the MP3 download queue. Each test builds an encrypted JSON list of MP3
 * entries from the stub server's items and hands it to the WebView's JavaScript bridge through
 * downloadMp3List. It then builds Mp3MultiDownloaderActivity from the intent that MainActivity
 * started. Downloads run while the test polls with Host.waitFor, until the complete layout shows
 * or a dialog appears. The outcome is checked in the MediaStore under Music/RingStore/, in the
 * requests the stub server recorded, and in the intents the queue screen starts. The cases cover
 * normal completion, resuming a partial file, dropping a failed item, stopping the queue, an
 * undecryptable payload and the bottom bar.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.elrotec.android.bell365season2.bridge.AndroidWebViewBridge;
import com.elrotec.android.bell365season2.host.StubServer;
import com.elrotec.android.bell365season2.security.StringEncrypter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3QueueTest {

    /**
     * Returned by Host.start(), this serves item data and MP3 bytes and records each request with
     * its range and parameters.
     */
    private StubServer server;
    private Application app;
    /**
     * The main screen whose WebView exposes the bridge, built once per test in setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        main = Host.main();
    }

    @Test
    public void queuedMp3sAreDownloadedIntoTheMediaStoreInTurn() throws Exception {
        Mp3MultiDownloaderActivity queue = openQueue(payload("3001", "3002"));

        Host.waitFor(() -> queue.findViewById(R.id.downloader_complete_layout).getVisibility() == View.VISIBLE);
        // Each stored file must equal the bytes the server serves for its id, byte for byte.
        assertArrayEquals(StubServer.mp3("mp3/3001"), stored("겨울 노래_눈사람_겨울 2집.mp3"));
        assertArrayEquals(StubServer.mp3("mp3/3002"), stored("새벽 기차_레일_여행.mp3"));
        // No audio row may still have is_pending = 1 once the queue reports completion.
        try (Cursor pending = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_pending = 1", null, null)) {
            assertEquals(0, pending.getCount());
        }
    }

    @Test
    public void partlyDownloadedMp3ResumesWithRange() throws Exception {
        byte[] served = StubServer.mp3("mp3/3001");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "겨울 노래_눈사람_겨울 2집.mp3");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/RingStore/");
        row.put(MediaStore.MediaColumns.SIZE, 1000);
        Uri partial = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = app.getContentResolver().openOutputStream(partial)) {
            out.write(Arrays.copyOf(served, 1000));
        }

        byte[] other = StubServer.mp3("mp3/3002");
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "새벽 기차_레일_여행.mp3");
        row.put(MediaStore.MediaColumns.SIZE, other.length + 1000);
        Uri longer = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = app.getContentResolver().openOutputStream(longer)) {
            out.write(new byte[other.length + 1000]);
        }

        Mp3MultiDownloaderActivity queue = openQueue(payload("3001", "3002"));

        Host.waitFor(() -> queue.findViewById(R.id.downloader_complete_layout).getVisibility() == View.VISIBLE);
        // The partial file leads to a ranged request that starts at its current length, so 1000
        // existing bytes give bytes=1000-.
        assertEquals("bytes=1000-", server.requests("files/mp3/3001.mp3").get(0).range);
        assertArrayEquals(served, stored("겨울 노래_눈사람_겨울 2집.mp3"));
        // The oversized row still ends with exactly the served bytes of 3002, not the 1000 extra
        // zero bytes.
        assertArrayEquals(other, stored("새벽 기차_레일_여행.mp3"));
    }

    @Test
    public void failedMp3CanBeDroppedAndTheQueueGoesOn() throws Exception {
        // Requests for 3001's file are made to fail, while 3002 still downloads.
        server.fail("files/mp3/3001.mp3");
        Mp3MultiDownloaderActivity queue = openQueue(payload("3001", "3002"));

        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.message_dialog_multidownload_network_exception_message), message.getText().toString());
        // Confirming the network error dialog drops the failed item, and the queue goes on to
        // finish 3002.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Host.waitFor(() -> queue.findViewById(R.id.downloader_complete_layout).getVisibility() == View.VISIBLE);
        assertArrayEquals(StubServer.mp3("mp3/3002"), stored("새벽 기차_레일_여행.mp3"));
    }

    @Test
    public void mp3WithAMalformedUrlFailsInsteadOfRetrying() throws Exception {
        // The URL path is set to a relative path with no scheme or host, so it cannot be fetched
        // as given.
        openQueue(payload(new JSONArray().put(entry("3001").put("mp3UrlPath", "files/mp3/3001.mp3"))));

        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // The malformed address must end in the same network error dialog rather than in repeated
        // attempts.
        assertEquals(app.getString(R.string.message_dialog_multidownload_network_exception_message), message.getText().toString());
    }

    @Test
    public void stoppingARunningQueueRemovesTheRestAndGoesToMyBag() throws Exception {
        Mp3MultiDownloaderActivity queue = openQueue(payload("3001", "3002"));
        // The stop is pressed only after the first file's request has reached the server, so the
        // queue is running.
        Host.waitFor(() -> server.requests("files/mp3/3001.mp3").size() == 1);

        queue.findViewById(R.id.downloader_menu_interrupt).performClick();
        AlertDialog stopped = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_dialog_multidownload_interrupt_message), ((TextView) stopped.findViewById(android.R.id.message)).getText().toString());
        stopped.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // Confirming the stop starts an activity whose menuKey extra is 9502.
        assertEquals(9502, shadowOf(queue).getNextStartedActivity().getIntExtra("menuKey", 0));
        // Waits until the service's download thread flag clears and no row named after the second
        // file exists. After a further 500 ms, the count is checked again so a late write cannot
        // bring that row back.
        Host.waitFor(() -> !App.getMultiDownloaderService().isDownloadThreadFlag() && rows("새벽 기차_레일_여행.mp3") == 0);
        Thread.sleep(500);
        assertEquals(0, rows("새벽 기차_레일_여행.mp3"));
    }

    @Test
    public void undecryptablePayloadShowsTheParseError() {
        // A plain string that the bridge cannot decrypt must show the parse error toast.
        openQueue("not-encrypted");

        assertEquals(app.getString(R.string.message_mp3_parse_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopWithNothingRunningSaysSoAndBottomBarReturnsHome() throws Exception {
        // An empty data array gives the queue nothing to download. The test sleeps and then waits
        // for the thread flag to drop before pressing stop.
        Mp3MultiDownloaderActivity queue = openQueue(payload());
        Thread.sleep(500);
        Host.waitFor(() -> !App.getMultiDownloaderService().isDownloadThreadFlag());

        queue.findViewById(R.id.downloader_menu_interrupt).performClick();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.message_dialog_multidownload_interrupt_no_message), message.getText().toString());

        queue.findViewById(R.id.search_browsing_btn).performClick();
        Intent back = shadowOf(queue).getNextStartedActivity();
        // The search button starts an intent with menuKey 9501. Passing it to
        // MainActivity.onNewIntent makes the main WebView load url_search.
        assertEquals(9501, back.getIntExtra("menuKey", 0));
        main.onNewIntent(back);
        assertEquals(app.getString(R.string.url_search), Host.lastLoadedUrl(main));
    }

    /**
     * Looks up the bridge object registered on the main WebView under the
     * android_webview_bridge_name resource and feeds it the data. It then builds the queue
     * activity from the intent that MainActivity started in response.
     */
    private Mp3MultiDownloaderActivity openQueue(String data) {
        AndroidWebViewBridge bridge = (AndroidWebViewBridge) shadowOf(main.getWebview()).getJavascriptInterface(app.getString(R.string.android_webview_bridge_name));
        bridge.downloadMp3List(data);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Mp3MultiDownloaderActivity.class, intent).setup().get();
    }

    /**
     * An empty ids list yields an empty data array.
     */
    private String payload(String... ids) throws Exception {
        JSONArray data = new JSONArray();
        for (String id : ids) {
            data.put(entry(id));
        }
        return payload(data);
    }

    /**
     * Builds one queue entry from the stub server's item record for id. fileSize is the served MP3
     * length, fileName is the id plus .mp3, and mp3UrlPath is the full URL the server gives for
     * that file.
     */
    private JSONObject entry(String id) throws Exception {
        JSONObject item = server.item(id);
        return new JSONObject().put("mp3Id", Integer.parseInt(id)).put("title", item.getString("title"))
                .put("singer", item.getString("singer")).put("fileSize", StubServer.mp3("mp3/" + id).length)
                .put("fileName", id + ".mp3").put("mp3UrlPath", server.fileUrl("mp3", id)).put("albumName", item.getString("album"));
    }

    /**
     * Wraps the array in an object with a returnUrl and a data field. It encrypts the JSON with
     * the security_key and security_iv resources, which is the form downloadMp3List is given.
     */
    private String payload(JSONArray data) throws Exception {
        String json = new JSONObject().put("returnUrl", "https://localhost:18443/m/mybag.asp").put("data", data).toString();
        return new StringEncrypter(app.getString(R.string.security_key), app.getString(R.string.security_iv)).encrypt(json);
    }

    /**
     * Counts audio rows with this display name in any folder, so a leftover row anywhere is
     * caught.
     */
    private int rows(String name) {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            return rows.getCount();
        }
    }

    /**
     * Reads the whole content of the row with this name under Music/RingStore/. If no such row
     * exists, the assertion fails with the name as its message.
     */
    private byte[] stored(String name) throws Exception {
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " = ?",
                new String[]{name, "Music/RingStore/"}, null)) {
            assertTrue(name, row.moveToFirst());
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                return in.readAllBytes();
            }
        }
    }
}
