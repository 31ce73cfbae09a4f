/*
 * Pop-up preview for a streamed track, shown over MainActivity and driven by the shared
 * DownloadMediaPlayer. Checking the play button streams listenURL into the seek bar, and
 * unchecking or any dismiss interrupts playback. Three optional move buttons for bell, ring and
 * MP3 are enabled only when their stat equals "Y" in any letter case. A tap sends that button's
 * URL to the handler as a move_preview_url message and closes the dialog. The loading image and
 * play button are exposed so other code can update them.
 */
package com.elrotec.android.bell365season2.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrotec.android.bell365season2.MainActivity;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.PrevInfo;
import com.elrotec.android.bell365season2.media.DownloadMediaPlayer;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.IOException;

/**
 * 벨소리·MP3·알림음 팝업 미리듣기. 재생 버튼이 켜지면 listenURL 을 스트리밍하고, 꺼지거나 닫히면 멈춘다.
 * dialog_prev 의 벨소리/컬러링/MP3 버튼은 해당 stat 이 "Y" 일 때만 눌리며 그 URL 을 handler 로 보낸다.
 */
public class PreviewDialog extends Dialog {

    private final View loadingImage;
    private final CompoundButton playButton;

    public PreviewDialog(int layoutResId, final MainActivity context, final PrevInfo data, final Handler handler) {
        super(context);
        setContentView(layoutResId);
        ((TextView) findViewById(R.id.prev_dialog_title)).setText(data.getTitle());
        ((TextView) findViewById(R.id.prev_dialog_singer)).setText(data.getSinger());
        loadingImage = findViewById(R.id.prev_dialog_loading_image);
        playButton = findViewById(R.id.prev_dialog_play_button);
        final SeekBar seekBar = findViewById(R.id.prev_dialog_seekbar);
        playButton.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                try {
                    // An IOException is only logged, and the button keeps its checked state.
                    DownloadMediaPlayer.getInstance().startStreaming(context, handler, data.getListenURL(), seekBar);
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            } else {
                DownloadMediaPlayer.getInstance().interrupt();
            }
        });
        findViewById(R.id.prev_dialog_close_button).setOnClickListener(v -> dismiss());
        bindMoveButton(R.id.prev_dialog_bell_button, data.getBellstat(), data.getBellURL(), handler);
        bindMoveButton(R.id.prev_dialog_ring_button, data.getRingstat(), data.getRingURL(), handler);
        bindMoveButton(R.id.prev_dialog_mp3_button, data.getMp3stat(), data.getMp3URL(), handler);
        // Any dismiss stops playback, back press and the move buttons included.
        setOnDismissListener(dialog -> DownloadMediaPlayer.getInstance().interrupt());
    }

    private void bindMoveButton(int id, String stat, final String url, final Handler handler) {
        View button = findViewById(id);
        // A layout without this button is allowed, and the binding is then skipped.
        if (button == null) {
            return;
        }
        // The comparison ignores case, so "y" also enables the button, while null or any other
        // stat leaves it disabled.
        button.setEnabled("Y".equalsIgnoreCase(stat));
        button.setOnClickListener(v -> {
            // The URL travels in msg.obj with what set to R.id.move_preview_url. The message is
            // queued to the handler before the dialog is dismissed.
            Message.obtain(handler, R.id.move_preview_url, url).sendToTarget();
            dismiss();
        });
    }

    public View getLoadingImage() {
        return loadingImage;
    }

    public CompoundButton getPlayButton() {
        return playButton;
    }
}
