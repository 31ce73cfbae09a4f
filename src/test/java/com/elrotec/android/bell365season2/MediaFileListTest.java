/*
 * Robolectric tests for the screens that list and manage stored sounds. Each test seeds the
 * MediaStore with addSound, or writes a file straight to disk for the old MP3 folder. It then
 * opens a list the way a user would: it clicks a button on MediaFileManageMenuActivity, takes the
 * intent that the menu started, and builds the target activity from that intent. Row clicks open
 * an AlertDialog whose items are picked by index. Deletions are then confirmed with the positive
 * button. Results are checked against the content resolver, the file system, the default ringtone
 * and the adapter counts.
 */
package com.elrotec.android.bell365season2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.host.AppHost;
import com.elrotec.android.bell365season2.media.MediaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaFileListTest {

    /**
     * The Robolectric application, used for its content resolver, RingtoneManager calls and string
     * resources.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ringtoneListMarksTheDefaultAndSetsAnotherRow() throws Exception {
        // The two rows are inserted in this order, so older is inserted first and newer second.
        Uri older = addSound("Ringtones/RingStore/", "봄날의 종소리.mp3", "is_ringtone");
        Uri newer = addSound("Ringtones/RingStore/", "여름 바다.mp3", "is_ringtone");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, older);

        // openList clicks menu_ringtone and returns the built screen, and its list view is read
        // from that screen.
        ListView list = openList(R.id.menu_ringtone).findViewById(R.id.media_file_list);

        // Two stored sounds give three adapter rows, so this list holds one row beyond the sounds
        // themselves.
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is the sound inserted last, which shows the list puts the newer sound first.
        assertEquals("여름 바다.mp3", ((MediaInfo) list.getAdapter().getItem(0)).getTitle());
        // Only the row of the current default ringtone, here the older sound at row 1, shows the
        // ringtone icon.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ringtone_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ringtone_icon).getVisibility());

        list.getChildAt(0).performClick();
        // Picking item 1 in the row's dialog must make the newer sound the default ringtone.
        // Idling the main looper lets any posted work finish before the default is read back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        assertEquals(newer, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void deletingANotificationSoundRemovesRowAndFile() throws Exception {
        Uri sound = addSound("Notifications/RingStore/", "새소리.mp3", "is_notification");

        MediaFileManageActivity screen = openList(R.id.menu_notification);
        ListView list = screen.findViewById(R.id.media_file_list);
        list.getChildAt(0).performClick();
        // Item 3 is picked on this list's dialog, while the MP3 lists below use item 2, and the
        // positive button confirms the deletion.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Querying the deleted sound's own URI must return no rows, which proves the MediaStore
        // entry is gone.
        try (Cursor row = app.getContentResolver().query(sound, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
        // The single row must also leave the adapter, so the list updates after the delete.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void emptyStoreSaysThereIsNothing() {
        // No sound is seeded, so the notification store is empty.
        MediaFileManageActivity screen = openList(R.id.menu_notification);

        TextView empty = screen.findViewById(R.id.media_file_no_have);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty-state text is the message_no_have_media_info resource formatted with the
        // notification-sound label.
        assertEquals(app.getString(R.string.message_no_have_media_info, "알림음"), empty.getText().toString());
    }

    @Test
    public void mp3ListShowsDownloadedFilesAndDeletesOne() throws Exception {
        addSound("Music/RingStore/", "겨울 노래_눈사람_겨울 2집.mp3", "is_music");
        Uri newer = addSound("Music/RingStore/", "새벽 기차_레일_여행.mp3", "is_music");
        // The MP3 screen is a separate activity, so this test opens it by hand instead of through
        // openList.
        MediaFileManageMenuActivity menu = Robolectric.buildActivity(MediaFileManageMenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_mp3).performClick();
        Mp3FileManageActivity screen = Robolectric.buildActivity(Mp3FileManageActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Advancing the main looper by 500 ms lets work that the screen posted on start run before
        // the list is read. populateItems then lays out child views so that getChildAt returns
        // rows.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView list = screen.findViewById(R.id.media_file_list);
        shadowOf(list).populateItems();

        // The MP3 list carries one footer view, and the adapter counts it. The footer is therefore
        // subtracted, so two entries are left for the two files.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("새벽 기차_레일_여행.mp3", ((MediaInfo) list.getAdapter().getItem(0)).getTitle());

        list.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        try (Cursor row = app.getContentResolver().query(newer, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
        // Only one entry is left after the delete, so the other file is untouched.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void oldVersionMp3sAreListedAndDeletedWhenLegacyStorageIsGranted() throws Exception {
        // This makes Environment.isExternalStorageLegacy() report true, which the old-folder path
        // below is exercised under.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // The old-version folder is EXTERNAL_ROOT_PATH joined with the path_mp3_repo_old resource,
        // and a 4096-byte file is written there directly rather than through the MediaStore.
        File old = new File(SaveForderData.EXTERNAL_ROOT_PATH + app.getString(R.string.path_mp3_repo_old), "옛날 노래.mp3");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[4096]);
        Host.main();
        MediaFileManageMenuActivity menu = Robolectric.buildActivity(MediaFileManageMenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_mp3).performClick();
        Mp3FileManageActivity screen = Robolectric.buildActivity(Mp3FileManageActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // With a file present in the old folder, the MP3 screen shows the layout that leads to the
        // old-version list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_before_mp3_file_manage).getVisibility());

        screen.findViewById(R.id.txt_before_mp3_file_manage).performClick();
        // The permission prompt raised by the click is answered with a grant before the next
        // started activity is taken.
        AppHost.answerPermissionRequest(app, true);
        BeforeMp3FileManageActivity before = Robolectric.buildActivity(BeforeMp3FileManageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView list = before.findViewById(R.id.media_file_list);
        shadowOf(list).populateItems();
        assertEquals("옛날 노래.mp3", ((MediaInfo) list.getAdapter().getItem(0)).getTitle());
        list.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Deleting from the old-version list must remove the file itself from disk.
        assertFalse(old.exists());
    }

    /**
     * Opens a MediaFileManageActivity through the menu button given as menuButton. It builds the
     * menu, clicks the button and starts the screen from the intent the menu issued. It then idles
     * 500 ms and lays out the rows. populateItems is skipped when no adapter has been set on the
     * list.
     */
    private MediaFileManageActivity openList(int menuButton) {
        MediaFileManageMenuActivity menu = Robolectric.buildActivity(MediaFileManageMenuActivity.class).setup().get();
        menu.findViewById(menuButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        MediaFileManageActivity screen = Robolectric.buildActivity(MediaFileManageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ListView list = screen.findViewById(R.id.media_file_list);
        if (list.getAdapter() != null) {
            shadowOf(list).populateItems();
        }
        return screen;
    }

    /**
     * Inserts one audio row under EXTERNAL_CONTENT_URI and returns its URI. The row has the given
     * display name and relative path, the audio/mpeg type, a size of 2048 and the given flag
     * column (such as is_ringtone) set to 1. It then writes 2048 zero bytes so the stored content
     * matches the declared size.
     */
    private Uri addSound(String folder, String name, String flag) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        row.put(MediaStore.MediaColumns.SIZE, 2048);
        row.put(flag, 1);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[2048]);
        }
        return uri;
    }
}
