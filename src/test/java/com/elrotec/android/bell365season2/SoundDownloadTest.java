package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.TextView;

import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.host.StubServer;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Checks that app-scheme download links opened in MainActivity fetch ringtones, notification
 * sounds and MP3s from the StubServer. Each test opens a link through Host and then polls with
 * Host.waitFor, because the download and the follow-up steps finish asynchronously. It then checks
 * the outcome: the default sound's media store row and tag, the file written to disk, the URL the
 * WebView loaded next, and the dialog or toast shown. setUp starts the server before building the
 * activity, and tests that expect failure call server.fail before opening the link.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundDownloadTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server handle is kept so tests can make a path fail and read back the requests it
        // received.
        server = Host.start();
        activity = Host.main();
    }

    @Test
    public void ringtoneDownloadBecomesDefaultRingtone() throws Exception {
        // The return_url is URL-encoded into the link, and the test later expects the WebView to
        // load exactly that decoded address once the ringtone is set.
        Host.open(activity, activity.getString(R.string.scheme_bell_download) + "?bell_id=1002&sec=16&return_url=" + Uri.encode("https://localhost:18443/m/back.asp"));

        // Setting the default ringtone happens after an asynchronous download, so the test polls
        // until a default URI exists before reading it.
        Host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default URI points at a media store row, so its columns show the stored name, the
        // ringtone flag and that is_pending was cleared to 0 once writing finished.
        try (Cursor row = activity.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("여름 바다(앞부분).mp3", row.getString(row.getColumnIndexOrThrow("_display_name")));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("is_ringtone")));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("is_pending")));
        }
        // jaudiotagger reads a File, not a content URI, so the stored sound is copied out first;
        // its title tag is the display name without the .mp3 extension.
        File saved = copy(activity, ringtone);
        assertEquals("여름 바다(앞부분)", AudioFileIO.read(saved).getTag().getFirst(FieldKey.TITLE));
        assertEquals("https://localhost:18443/m/back.asp", Host.lastLoadedUrl(activity));
        // The instanceof check keeps polling until the latest dialog is an androidx AlertDialog,
        // not just any dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(activity.getString(R.string.message_setting_success), dialogMessage());
    }

    @Test
    public void notificationSoundDownloadBecomesDefaultNotification() throws Exception {
        // This link names the sound with a /sms path and smsbell_id, not the bell_id query used
        // for ringtones.
        Host.open(activity, activity.getString(R.string.scheme_noti_download) + "/sms?smsbell_id=2002");

        Host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION) != null);
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = activity.getContentResolver().query(sound, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("새소리.mp3", row.getString(row.getColumnIndexOrThrow("_display_name")));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("is_notification")));
        }
        // With no return_url in the link, the expected page is url_main with its %s replaced
        // literally by "y".
        assertEquals(activity.getString(R.string.url_main).replace("%s", "y"), Host.lastLoadedUrl(activity));
    }

    @Test
    public void failedRingtoneDownloadShowsFailureDialog() throws Exception {
        // The failure is armed before the link opens so that the only request for this file fails.
        server.fail("files/bell/1001.mp3");

        // The id and length here are passed in the path form /1001_14, which must still resolve to
        // files/bell/1001.mp3.
        Host.open(activity, activity.getString(R.string.scheme_bell_download) + "/1001_14");

        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(activity.getString(R.string.message_bell_download_n_set_fail_for_dialog), dialogMessage());
        // A fresh Robolectric environment has no default ringtone, so null shows that the failed
        // download set nothing.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void mp3DownloadWritesServedFile() throws Exception {
        Host.open(activity, activity.getString(R.string.scheme_mp3_download) + "?bell_id=3002");

        // The expected location joins SaveForderData.EXTERNAL_ROOT_PATH with path_mp3_repo_new,
        // and the file name is the song title plus .mp3.
        File saved = new File(SaveForderData.EXTERNAL_ROOT_PATH + activity.getString(R.string.path_mp3_repo_new), "새벽 기차.mp3");
        byte[] served = StubServer.mp3("mp3/3002");
        // Polling on length alone could stop while the bytes are still being written, so the full
        // contents are compared once the lengths match.
        Host.waitFor(() -> saved.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        // A null range means the first request asked for the whole file, not a resumed part.
        assertTrue(server.requests("files/mp3/3002.mp3").get(0).range == null);
    }

    @Test
    public void failedMp3DownloadIsNotReportedAsDone() throws Exception {
        server.fail("files/mp3/3002.mp3");
        Host.open(activity, activity.getString(R.string.scheme_mp3_download) + "?bell_id=3002");

        Host.waitFor(() -> activity.getString(R.string.message_mp3_download_fail).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The pause and the looper idle give any late success update time to be posted and
        // applied, so the check below would see it.
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.mp3_download_state_message);
        assertNotEquals(activity.getString(R.string.message_mp3_download_success), state.getText().toString());
    }

    @Test
    public void unknownMp3IdShowsTheErrorAndDownloadsNothing() {
        Host.open(activity, activity.getString(R.string.scheme_mp3_download) + "?bell_id=9999");

        Host.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.message_error_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // An empty request list proves that the unknown id stopped the flow before any file was
        // fetched.
        assertTrue(server.requests("files/mp3/9999.mp3").isEmpty());
    }

    /**
     * Copies the content behind a URI into a new temp file; both streams close even if the
     * transfer throws.
     */
    private static File copy(Context context, Uri uri) throws Exception {
        File file = File.createTempFile("saved", ".mp3");
        try (InputStream in = context.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    /**
     * Reads the standard message view of the latest dialog; it assumes a dialog exists and throws
     * otherwise.
     */
    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
