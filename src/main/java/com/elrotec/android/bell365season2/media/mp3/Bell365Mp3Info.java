/*
 * Builds dialogs for previewing sounds and checks the size of a saved MP3, all through one shared
 * instance. The network and local-path variants inflate the same popup with a SeekBar and hand
 * that bar to the shared DownloadMediaPlayer for streaming or local playback. Their Close button
 * and dismissal interrupt the player and post dismissed_previewplay_dialog to the caller's
 * Handler. The MediaInfo variant uses LocalPreviewDialog instead and registers it in
 * LocalPreviewPlayDialogBuffer. The network variant returns its dialog unshown, while both local
 * variants show it themselves.
 */
package com.elrotec.android.bell365season2.media.mp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.Mp3Info;
import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.data.SoundInfo;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.media.MediaInfo;
import com.elrotec.android.bell365season2.ui.LocalPreviewDialog;
import com.elrotec.android.bell365season2.ui.LocalPreviewPlayDialogBuffer;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class Bell365Mp3Info {
    private static Bell365Mp3Info bell365Mp3Info = new Bell365Mp3Info();
    /**
     * Flag set and read only by callers; nothing in this class reads it.
     */
    private boolean isInterrupt = false;

    /** Private constructor prevents instantiation from other classes */
    private Bell365Mp3Info() {}

    public static Bell365Mp3Info getInstance(){
        return bell365Mp3Info;
    }

    /**
     * Playback starts before the dialog is shown, and the caller must show the returned dialog.
     * The dismiss listener posts to callback without a null check, so callback must not be null.
     * If starting the stream throws IOException, the trace is printed and the dialog already built
     * is still returned.
     */
    public Dialog startSoundPreviewPlay(Context context, final Handler callback, SoundInfo data) {
        LogUtil.d("startSoundPreviewPlay");
        Dialog dialog = null;
        try {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_sound_play_popup,null);
            SeekBar progressbar = (SeekBar)layout.findViewById(R.id.bell_preview_play_progressbar);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layout);
            builder.setPositiveButton(R.string.label_dialog_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Close interrupts playback and then dismisses. Dismissing also fires the
                    // dismiss listener, which interrupts again and notifies the callback.
                    DownloadMediaPlayer.getInstance().interrupt();

                    dialog.dismiss();
                    return;
                }
            });

            dialog = builder.create();

            dialog.setTitle(R.string.labal_preview_play_title);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.d("onDismiss");
                    DownloadMediaPlayer.getInstance().interrupt();
                    Message.obtain(callback, R.id.dismissed_previewplay_dialog).sendToTarget();
                }
            });

            DownloadMediaPlayer.getInstance().startStreaming(context, callback, data.getDownloadUrl(),progressbar);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Unlike the network variant, this shows the dialog at once and accepts a null callback.
     */
    public Dialog startLocalSoundPreviewPlay(Context context,final Handler callback, String path){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_sound_play_popup,null);
        SeekBar progressbar = (SeekBar)layout.findViewById(R.id.bell_preview_play_progressbar);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setPositiveButton(R.string.label_dialog_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadMediaPlayer.getInstance().interrupt();

                dialog.dismiss();
                return;
            }
        });

        Dialog dialog = builder.create();

        dialog.setTitle(R.string.labal_preview_play_title);


        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloadMediaPlayer.getInstance().interrupt();
                if(callback != null) {
                    Message.obtain(callback, R.id.dismissed_previewplay_dialog).sendToTarget();
                }
            }
        });

        // Resets the player's interrupted state before local playback of path begins.
        DownloadMediaPlayer.getInstance().setInterrupted(false);
        DownloadMediaPlayer.getInstance().startLocal(context,callback,path,progressbar);

        return dialog;
    }

    /**
     * If building or showing the LocalPreviewDialog throws, the error is logged and the buffer is
     * still updated, possibly with null. That same value is returned.
     */
    public Dialog startLocalSoundPreviewPlay(Context context, Handler handler, MediaInfo data){
        LogUtil.d("startLocalSoundPreviewPlay");
        LocalPreviewDialog dialog = null;
        try {
            dialog = new LocalPreviewDialog(R.layout.dialog_prev_nobutton, context, data, null);
            dialog.show();
            dialog.getPlayButton().setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("e:" + e);
        }
        LocalPreviewPlayDialogBuffer.getInstance().setPreviewPlayDialog(dialog);

        return dialog;
    }

    /**
     * Looks for the root plus the repo path plus /title.mp3 and compares its length with the
     * expected size from Mp3Info. Every path returns null. If the file exists but is shorter, for
     * example 3,000 of 5,000 bytes, the method returns before logging. If the file is missing or
     * at least full size, it logs the path.
     */
    public Dialog startMp3Download(Context context, Handler handler, Mp3Info data){
        String savedUriPath = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new);
        String filePath = savedUriPath + "/" + data.getTitle() + ".mp3";

        File mediaFile = new File(filePath);

        // local bytes compared with the total size of the media file
        boolean partial = mediaFile.length() < data.getFileSize();
        if (mediaFile.exists() && partial) {
            mediaFile.length();
            return null;
        }

        LogUtil.d("start download mp3 file : " + filePath);

        return null;
    }

    public void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
    }

    public boolean isInterrupt() {
        return isInterrupt;
    }
}
