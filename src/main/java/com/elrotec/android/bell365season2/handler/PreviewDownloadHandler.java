/*
 * Drives the streaming preview dialog from messages posted to this handler. A
 * received_mp3_full_path message holding a PrevInfo with an http or https listen URL builds the
 * dialog through Bell365PrevUtil, passes itself as the handler, keeps the dialog in a field and in
 * PreviewPlayDialogBuffer, then shows it with the play button checked. Download-start messages
 * swap the play button for a spinning loading image. Download-end, play-complete and failure
 * messages hide the image and show the button again: checked after a download, unchecked after
 * completion or failure. Until a dialog exists these state messages change nothing. A
 * move_preview_url message loads its String in the activity's web view.
 */
package com.elrotec.android.bell365season2.handler;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.elrotec.android.bell365season2.MainActivity;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.PrevInfo;
import com.elrotec.android.bell365season2.media.PlayerState;
import com.elrotec.android.bell365season2.media.mp3.Bell365PrevUtil;
import com.elrotec.android.bell365season2.ui.PreviewDialog;
import com.elrotec.android.bell365season2.ui.PreviewPlayDialogBuffer;
import com.elrotec.android.bell365season2.utils.LogUtil;

public class PreviewDownloadHandler extends Handler {
    private static final String TAG = "[PreviewDownloadHandler]";

    /**
     * Typed as MainActivity because move_preview_url needs webviewLoadUrl; it also serves as the
     * Context for animations and toasts.
     */
    private MainActivity context;
    /**
     * Null until the first received_mp3_full_path, and replaced by each later preview; every state
     * branch skips its UI work while it is null.
     */
    private PreviewDialog previewPlayDialog;

    public PreviewDownloadHandler(MainActivity context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case PlayerState.SONG_DOWNLOAD_START:
                LogUtil.d("previewDownloadHandler >> SONG_DOWNLOAD_START");
                if (previewPlayDialog != null) {
                    // Any exception is swallowed silently, leaving the dialog as it was.
                    try {
                        // RESTART makes each repeat begin again from the animation's start.
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.animation_lodingprogress);
                        animation.setRepeatMode(Animation.RESTART);
                        previewPlayDialog.getLoadingImage().startAnimation(animation);
                        previewPlayDialog.getLoadingImage().setVisibility(View.VISIBLE);
                        previewPlayDialog.getPlayButton().setVisibility(View.GONE);
                        LogUtil.i("다운로드 스타트");
                    } catch (Exception e) {
                    }
                }
                break;

            case PlayerState.SONG_DOWNLOAD_END:
                LogUtil.d("previewDownloadHandler >> SONG_DOWNLOAD_END");
                if (previewPlayDialog != null) {
                    try {
                        // A zero-duration TranslateAnimation with fillAfter replaces the running
                        // loading animation and at once leaves the image shifted down by its own
                        // height; for a 48-pixel image the y offset is 48.
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, previewPlayDialog.getLoadingImage().getHeight());
                        animation.setDuration(0);
                        animation.setFillAfter(true);
                        previewPlayDialog.getLoadingImage().startAnimation(animation);
                        previewPlayDialog.getLoadingImage().setVisibility(View.GONE);
                        previewPlayDialog.getPlayButton().setVisibility(View.VISIBLE);

                        // Marks playback as running once the download has finished, leaving an
                        // already checked button alone.
                        if (previewPlayDialog.getPlayButton().isChecked() == false) {
                            previewPlayDialog.getPlayButton().setChecked(true);
                        }
                        LogUtil.i("다운로드 end");

                    } catch (Exception e) {
                        LogUtil.e("e:" + e);
                    }
                }
                break;

            case PlayerState.SONG_PLAY_COMPLETE:
                LogUtil.d("previewDownloadHandler >> SONG_PLAY_COMPLETE");
                LogUtil.i("플레이 complete");

                if (previewPlayDialog != null) {
                    try {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, previewPlayDialog.getLoadingImage().getHeight());
                        animation.setDuration(0);
                        animation.setFillAfter(true);
                        previewPlayDialog.getLoadingImage().startAnimation(animation);
                        previewPlayDialog.getLoadingImage().setVisibility(View.GONE);
                        previewPlayDialog.getPlayButton().setVisibility(View.VISIBLE);
                        // Unchecking shows the preview as stopped after playback completes.
                        previewPlayDialog.getPlayButton().setChecked(false);

                    } catch (Exception e) {
                    }
                }
                break;

            case R.id.received_mp3_full_path:
                LogUtil.d("previewDownloadHandler >> received_mp3_full_path");

                PrevInfo prevInfo = (PrevInfo) msg.obj;

                if (prevInfo.getListenURL().startsWith("http://") || prevInfo.getListenURL().startsWith("https://")) {
                    // The result may be null; the buffer stores it either way, but show is only
                    // called on a non-null dialog.
                    previewPlayDialog = Bell365PrevUtil.getInstance().startSoundPreviewPlay(context, this, prevInfo);
                    PreviewPlayDialogBuffer.getInstance().setPreviewPlayDialog(previewPlayDialog);
                    if (previewPlayDialog != null) {
                        previewPlayDialog.show();
                        // Checked straight after showing, before any download-state message
                        // arrives.
                        previewPlayDialog.getPlayButton().setChecked(true);
                    }
                } else {
                    Toast.makeText(context, R.string.message_not_found_url, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.received_failed:
                LogUtil.d("previewDownloadHandler >> received_failed");

                if (previewPlayDialog != null) {
                    try {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, previewPlayDialog.getLoadingImage().getHeight());
                        animation.setDuration(0);
                        animation.setFillAfter(true);
                        previewPlayDialog.getLoadingImage().startAnimation(animation);
                        previewPlayDialog.getLoadingImage().setVisibility(View.GONE);
                        previewPlayDialog.getPlayButton().setVisibility(View.VISIBLE);
                        // A failure leaves the dialog in the same stopped state as a completed
                        // play.
                        previewPlayDialog.getPlayButton().setChecked(false);

                    } catch (Exception e) {
                    }
                }
                break;

            case R.id.move_preview_url:
                LogUtil.d("previewDownloadHandler >> R.id.move_preview_url");

                // msg.obj must be a String, or the cast throws.
                String url = (String) msg.obj;
                context.webviewLoadUrl(url);
                break;

            default:
                break;
        }
    }
}
