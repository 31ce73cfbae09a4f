/*
 * Preview dialog for a file on the device, driven by the shared DownloadMediaPlayer singleton.
 * Checking the play button clears the player's interrupted flag and starts local playback of the
 * file's path with this dialog's seek bar. Unchecking, the close button or any other dismiss
 * interrupts playback.
 */
package com.elrotec.android.bell365season2.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.media.MediaInfo;

/**
 * 기기에 저장된 파일의 미리듣기. 재생 버튼이 켜지면 파일을 재생하고, 꺼지거나 닫히면 멈춘다.
 */
public class LocalPreviewDialog extends Dialog {

    private final CompoundButton playButton;

    public LocalPreviewDialog(int layoutResId, final Context context, final MediaInfo data, final Handler handler) {
        super(context);
        setContentView(layoutResId);
        ((TextView) findViewById(R.id.prev_dialog_title)).setText(data.getTitle());
        playButton = findViewById(R.id.prev_dialog_play_button);
        final SeekBar seekBar = findViewById(R.id.prev_dialog_seekbar);
        playButton.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                // Reset before startLocal, so an interrupt from an earlier preview does not carry
                // into this one.
                DownloadMediaPlayer.getInstance().setInterrupted(false);
                DownloadMediaPlayer.getInstance().startLocal(context, handler, data.getPath(), seekBar);
            } else {
                DownloadMediaPlayer.getInstance().interrupt();
            }
        });
        findViewById(R.id.prev_dialog_close_button).setOnClickListener(v -> dismiss());
        // Covers every way the dialog closes, back press and outside touch included, not just the
        // close button.
        setOnDismissListener(dialog -> DownloadMediaPlayer.getInstance().interrupt());
    }

    /**
     * Exposed so other code can change the toggle, and any change fires the listener above.
     */
    public CompoundButton getPlayButton() {
        return playButton;
    }
}
