/*
 * Robolectric tests for the preview popup that the main screen opens from preview scheme URLs.
 * Each test passes a URL to Host.open and reads the shown PreviewDialog from the
 * PreviewPlayDialogBuffer singleton. It then polls DownloadMediaPlayer's player and the stub
 * server's recorded requests. The cases check streaming without cache files, stopping by
 * unchecking play or pausing the activity, the button layout for notification sounds, and the f=G
 * flag that loads a return URL instead of playing.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.elrotec.android.bell365season2.host.StubServer;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.ui.PreviewDialog;
import com.elrotec.android.bell365season2.ui.PreviewPlayDialogBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupPreviewTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        // The buffer is a singleton, so it is cleared here and the wait for a non-null dialog can
        // only see one opened by the current test.
        PreviewPlayDialogBuffer.getInstance().setPreviewPlayDialog(null);
        activity = Host.main();
    }

    @Test
    public void bellPreviewPopupStreamsTheListenFileAndStopsWhenUnchecked() {
        Host.open(activity, activity.getString(R.string.scheme_bell_preview_play) + "/1001?f=N");

        Host.waitFor(() -> PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog() != null);
        PreviewDialog dialog = PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
        assertTrue(dialog.isShowing());
        assertEquals("봄날의 종소리", ((TextView) dialog.findViewById(R.id.prev_dialog_title)).getText().toString());
        // A bell preview with f=N has no bell button in its layout.
        assertNull(dialog.findViewById(R.id.prev_dialog_bell_button));
        Host.waitFor(() -> playing());
        // Exactly one request for 1001's listen file must reach the server.
        assertEquals(1, server.requests("files/listen/1001_1.mp3").size());
        // The file is played without leaving any playingMedia-prefixed file in the cache
        // directory.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("playingMedia")).length);

        dialog.getPlayButton().setChecked(false);

        assertFalse(playing());
    }

    @Test
    public void leavingTheMainScreenClosesThePopupAndStopsIt() {
        Host.open(activity, activity.getString(R.string.scheme_mp3_preview_play) + "?bell_id=3002&f=N");
        Host.waitFor(() -> playing());
        PreviewDialog dialog = PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();

        // Pausing the main screen must dismiss the popup and stop playback.
        activity.onPause();

        assertFalse(dialog.isShowing());
        assertFalse(playing());
    }

    @Test
    public void notificationSoundPreviewUsesTheButtonLayout() {
        Host.open(activity, activity.getString(R.string.scheme_noti_preview_play) + "/2001?f=Y");

        Host.waitFor(() -> PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog() != null);
        PreviewDialog dialog = PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
        assertNotNull(dialog.findViewById(R.id.prev_dialog_bell_button));
        // A notification-sound preview with f=Y has the bell button, but it is disabled.
        assertFalse(dialog.findViewById(R.id.prev_dialog_bell_button).isEnabled());
        Host.waitFor(() -> server.requests("files/listen/2001_1.mp3").size() == 1);
    }

    @Test
    public void previewWithFlagGLoadsTheReturnUrl() {
        Host.open(activity, activity.getString(R.string.scheme_mp3_preview_play) + "?bell_id=3001&f=G&return_url="
                + Uri.encode("https://localhost:18443/m/mp3.asp?bell_id=3001"));

        // With f=G the main screen loads the decoded return_url, and no listen API request is
        // made.
        assertEquals("https://localhost:18443/m/mp3.asp?bell_id=3001", Host.lastLoadedUrl(activity));
        assertTrue(server.requests("api/listen/listen_api.asp").isEmpty());
    }

    /**
     * Returns false while the player is still null as well as when it is not playing.
     */
    private static boolean playing() {
        MediaPlayer player = DownloadMediaPlayer.getInstance().getMediaPlayer();
        return player != null && player.isPlaying();
    }
}
