/*
 * Turns notification button broadcasts into close, previous, play and next actions on the
 * MediaPlayerService that App returns. onReceive reads an int extra and dispatches on it, and
 * anything it throws is logged. Each action catches its own errors, and close, previous and next
 * also show a "no list" toast. Previous and next wrap around the ends of the playlist, then play
 * the new item and record it as the start index.
 */
package com.elrotec.android.bell365season2.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.BuildConfig;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.utils.LogUtil;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "[NotificationReceiver]";

    /**
     * Extra key for the action code; a missing extra reads as -1, which matches no case and does
     * nothing.
     */
    public static String INTENT_NOTIFICATION_RECEIVER_NAME = "INTENT_NOTIFICATION_RECEIVER_NAME";

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.i("onReceive::context = " + context + ", intent = " + intent);
        this.context = context;

        try {

            int type = intent.getIntExtra(INTENT_NOTIFICATION_RECEIVER_NAME, -1);

            LogUtil.i("onReceive::type = " + type);

            // 0: 닫기, 1: 이전, 2: 재생, 3: 다음
            switch (type) {

                case 0: {

                    receiverClose();
                }
                break;

                case 1: {

                    receiverPrev();
                }
                break;

                case 2: {

                    receiverPlay();
                }
                break;

                case 3: {

                    receiverNext();
                }
                break;
            }

        } catch (Throwable t) {

            LogUtil.e(t);
        }
    }

    /**
     * Removes the notification first. A null playlist is sent to the catch block, which shows the
     * toast and cancels notification id 9426543 directly. Otherwise the player is released and the
     * notification removed again.
     */
    private void receiverClose() {

        try {

            MediaPlayerService mediaPlayerService = App.getMediaPlayerService();
            mediaPlayerService.removeNotification();

            // Throwing here sends a null playlist to the catch block, so it is handled like any
            // other failure.
            if(mediaPlayerService.getPlayList() == null)
                throw new NullPointerException();

            mediaPlayerService.releaseMediaPlayer();
            mediaPlayerService.removeNotification();

        } catch (Exception e) {
            LogUtil.e(e);
            Toast.makeText(App.getAppContext(), "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();

            try {

                NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(9426543);

            } catch (Exception ex) {
                LogUtil.e(ex);
            }

        }

    }

    private void receiverPrev() {

        try {

            MediaPlayerService mediaPlayerService = App.getMediaPlayerService();

            if(mediaPlayerService.getPlayList() == null)
                throw new NullPointerException();

            // A list of zero or one item has nothing to step to, so only the toast is shown and
            // playback is left as it is.
            if(mediaPlayerService.getPlayList().size() == 1 || mediaPlayerService.getPlayList().size() == 0) {
                Toast.makeText(App.getAppContext(), "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            mediaPlayerService.releaseMediaPlayer();

            // Wraps backward: with four items, index 0 becomes 3, while index 2 simply becomes 1.
            if(mediaPlayerService.getCurrentIndex() == 0) {
                mediaPlayerService.setCurrentIndex(mediaPlayerService.getPlayList().size()-1);
            }
            else {
                mediaPlayerService.setCurrentIndex(mediaPlayerService.getCurrentIndex() - 1);
            }

            mediaPlayerService.netReqPreviewDataPlay(mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex()), mediaPlayerService.getCurrentIndex());

            // The start index follows the current index so both point at the item now playing.
            mediaPlayerService.setStartIndex(mediaPlayerService.getCurrentIndex());

        } catch (Exception e) {
            LogUtil.e(e);
            Toast.makeText(App.getAppContext(), "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts as a toggle: if a MediaPlayer exists it is released and the notification removed;
     * otherwise the current item is played again, as long as the list is not empty and the index
     * is 0 or more. Errors here are only logged, with no toast.
     */
    private void receiverPlay() {

        try {
            MediaPlayerService mediaPlayerService = App.getMediaPlayerService();
            LogUtil.i("mediaPlayerService = " + mediaPlayerService);
            if(mediaPlayerService.getMediaPlayer() != null) {
                LogUtil.d("mediaPlayerService.getMediaPlayer().isPlaying() = " + mediaPlayerService.getMediaPlayer().isPlaying());

                mediaPlayerService.releaseMediaPlayer();
                mediaPlayerService.removeNotification();
            }
            else {
                if(mediaPlayerService.getPlayList().size() > 0 && mediaPlayerService.getCurrentIndex() > -1) {

                    // The item is read before the player is released, and then passed on with the
                    // unchanged current index.
                    PreviewListData playData = mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex());
                    mediaPlayerService.releaseMediaPlayer();
                    mediaPlayerService.removeNotification();

                    LogUtil.e("미디어플레이어 서비스 릴리즈");
                    mediaPlayerService.netReqPreviewDataPlay(playData, mediaPlayerService.getCurrentIndex());
                }
            }

        } catch (Throwable t) {
            LogUtil.e(t);
        }
    }

    private void receiverNext() {

        try {

            MediaPlayerService mediaPlayerService = App.getMediaPlayerService();

            // These debug lines are written only when BuildConfig.LOG is set.
            if (BuildConfig.LOG) {
                LogUtil.e("receiverNext::*****************************************************************************");
            }
            if (BuildConfig.LOG) {
                LogUtil.d(TAG, "receiverNext::mediaPlayerService = " + mediaPlayerService);
            }
            if (BuildConfig.LOG) {
                LogUtil.e("receiverNext::*****************************************************************************");
            }

            if(mediaPlayerService.getPlayList() == null)
                throw new NullPointerException();

            if(mediaPlayerService.getPlayList().size() == 1 || mediaPlayerService.getPlayList().size() == 0) {
                Toast.makeText(App.getAppContext(), "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            mediaPlayerService.releaseMediaPlayer();

            // Wraps forward: with four items, index 3 gives 4 > 3 and goes back to 0, while index
            // 1 becomes 2.
            if((mediaPlayerService.getCurrentIndex() + 1)  > mediaPlayerService.getPlayList().size()-1) {
                mediaPlayerService.setCurrentIndex(0);
            }
            else {
                mediaPlayerService.setCurrentIndex(mediaPlayerService.getCurrentIndex() + 1);
            }

            mediaPlayerService.netReqPreviewDataPlay(mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex()), mediaPlayerService.getCurrentIndex());

            mediaPlayerService.setStartIndex(mediaPlayerService.getCurrentIndex());

        } catch (Exception e) {
            LogUtil.e(e);
            Toast.makeText(App.getAppContext(), "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
