/*
 * Shows the list of preview tracks held by the shared media player service, together with the
 * current track's album art, a seek bar, elapsed and total time, and transport and play-mode
 * buttons. The activity registers itself as the service's listener in onCreate and onResume, and
 * start, completion, error and network callbacks all end by redrawing through onUIUpdate. While it
 * is in the foreground, a java.util.Timer polls the player once a second and posts time and
 * seek-bar updates to the UI thread. Seeking goes in three steps: a touch pauses the player,
 * releasing the bar calls seekTo, and the seek-complete callback starts playback again.
 */
package com.elrotec.android.bell365season2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.elrotec.android.bell365season2.adapter.PreviewAdapter;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.service.MediaPlayerServiceListener;
import com.elrotec.android.bell365season2.ui.LoadingDialog;
import com.elrotec.android.bell365season2.utils.DateUtil;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.NewDialogUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The service owns the playlist, current index, play mode and player, and this screen only reads
 * and changes them through the service. Seek-bar progress and max are always in milliseconds, so a
 * progress value can go straight to seekTo and to the time formatter.
 */
public class PreviewListActivity extends Activity implements View.OnClickListener, MediaPlayerServiceListener, SeekBar.OnSeekBarChangeListener
{
    protected static final String TAG = "[PreviewListActivity]";

    /**
     * Set to the newest instance in onCreate and returned by getInstance, so other code can reach
     * the screen that is showing.
     */
    public static PreviewListActivity instance = null;

    private ListView playListView           = null;

    private PreviewAdapter previewAdapter   = null;

    private TextView noListText             = null;

    private TextView playTimeText           = null;

    private TextView totalTimeText          = null;

    private SeekBar playSeekBar             = null;

    private Handler postHandler             = new Handler();

    private MediaPlayerService mediaPlayerService = null;

    private ImageView playAlbumImage        = null;

    private ImageButton backButton          = null;

    private ImageButton deleteButton        = null;

    private ImageButton prevButton          = null;

    private ImageButton playButton          = null;

    private ImageButton nextButton          = null;

    private ImageButton modeButton          = null;
    
    /**
     * True only between a user drag on the seek bar and the matching onStopTrackingTouch. While it
     * is set, the timer does not move the bar, so a poll does not undo the drag.
     */
    private boolean isSeekBarFromUser       = false;

    /**
     * Last progress the user dragged to, in milliseconds. onStopTrackingTouch passes it to seekTo
     * and then resets it to 0.
     */
    private int seekBarUserProcess          = 0;

    /**
     * Null whenever polling is stopped. A cancelled Timer cannot take new tasks, so startTimer
     * always builds a new one.
     */
    private Timer timer                     = null;

    /**
     * Set in onPause and cleared in onResume. The timer's UI runnable checks it so it skips
     * updates while the screen is hidden.
     */
    private boolean isActivityBackground    = false;
    
    public static PreviewListActivity getInstance()
    {
        return instance;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_list);

        // instance
        instance = this;

        // get view
        this.playListView = (ListView) this.findViewById(R.id.prev_list_listview);
        this.noListText = (TextView) this.findViewById(R.id.no_prev_list_listview);
        this.backButton = (ImageButton) this.findViewById(R.id.prev_activity_back);
        this.deleteButton = (ImageButton) this.findViewById(R.id.prev_activity_delete);
        this.playAlbumImage = (ImageView) this.findViewById(R.id.prev_list_bottom_album_imageview);
        this.prevButton = (ImageButton) this.findViewById(R.id.prev_activity_prev_imagebutton);
        this.playButton = (ImageButton) this.findViewById(R.id.prev_activity_play_imagebutton);
        this.nextButton = (ImageButton) this.findViewById(R.id.prev_activity_next_imagebutton);
        this.modeButton = (ImageButton) this.findViewById(R.id.prev_activity_play_mode_imagebutton);
        this.playTimeText = (TextView) this.findViewById(R.id.prev_activity_current_time_textview);
        this.totalTimeText = (TextView) this.findViewById(R.id.prev_activity_total_time_textview);
        this.playSeekBar = (SeekBar) this.findViewById(R.id.prev_seekbar);

        // set click listener
        this.backButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.modeButton.setOnClickListener(this);
        this.playAlbumImage.setOnClickListener(this);
        this.playSeekBar.setOnSeekBarChangeListener(this);

        // media player service
        mediaPlayerService = App.getMediaPlayerService();
        LogUtil.d("mediaPlayerService = " + mediaPlayerService);
        // Without the service the screen has nothing to show. An activity that finishes inside
        // onCreate goes straight to onDestroy without onResume, so later handlers can assume this
        // field is set.
        if (this.mediaPlayerService == null) {
            finish();
            return;
        }

        // Callbacks such as start, completion, error and seek complete reach this activity only
        // after this call.
        this.mediaPlayerService.setMediaPlayerServiceListener(this);

        // Maps each play mode to its button drawable. The same mapping is repeated in onUIUpdate,
        // onClickModeImageButton and onResume, so a change to one should be made to all four.
        switch (this.mediaPlayerService.getPlayMode())
        {
            case ONE_END:
                this.modeButton.setBackgroundResource(R.drawable.btn_now_1play);
                break;
            case ONE_REPLAY:
                this.modeButton.setBackgroundResource(R.drawable.btn_now_repeat);
                break;
            case ONE_ENDLESS:
                this.modeButton.setBackgroundResource(R.drawable.btn_all_1play);
                break;
            case SUFFLE:
                this.modeButton.setBackgroundResource(R.drawable.btn_random);
                break;
            default:
                break;
        }

        // Starts with an empty list so the ListView has an adapter at once. onUIUpdate later swaps
        // in an adapter built on the service's playlist.
        this.previewAdapter = new PreviewAdapter(this, R.layout.row_preview_list, new ArrayList<PreviewListData>());

        this.playListView.setAdapter(this.previewAdapter);
        this.previewAdapter.notifyDataSetChanged();

        // Both flags are read from the launching intent and default to false, so a normal launch
        // takes neither branch.
        boolean isNotification = getIntent().getBooleanExtra("INTENT_EXTRA_NOTIFICATION", false);
        boolean isNotificationExit =getIntent().getBooleanExtra("INTENT_EXTRA_NOTIFICATION_EXIT", false);

        // Opened from the notification while a player may already exist: syncs the play/pause
        // icon, seek bar and both time labels from the live player instead of waiting for the
        // first timer tick.
        if (isNotification)
        {
            LogUtil.d("NOTIFICATION MediaPlayerService.INTENT_EXTRA_NOTIFICATION || isContinue");

            try
            {
                LogUtil.i("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());
                if (mediaPlayerService.getMediaPlayer() != null)
                {
                    LogUtil.i("mediaPlayerService.getMediaPlayer().isPlaying() = " + mediaPlayerService.getMediaPlayer().isPlaying());
                    LogUtil.i("mediaPlayerService.getMediaPlayer().getCurrentPosition() = " + mediaPlayerService.getMediaPlayer().getCurrentPosition());
                    LogUtil.i("mediaPlayerService.getMediaPlayer().getDuration() = " + mediaPlayerService.getMediaPlayer().getDuration());

                    try
                    {
                        if (mediaPlayerService.getMediaPlayer().isPlaying()) {
                            playButton.setImageResource(R.drawable.selector_preview_pause_btn);
                        } else {
                            playButton.setImageResource(R.drawable.selector_preview_play_btn);
                        }

                        int currentPosition = mediaPlayerService.getMediaPlayer().getCurrentPosition();
                        int totalMillis = mediaPlayerService.getMediaPlayer().getDuration();

                        // Max is set before progress so the position is not clamped to an older,
                        // smaller max. For example, with a 180000 ms track at 60000 ms, the bar
                        // gets max 180000 and progress 60000.
                        playSeekBar.setMax(totalMillis);
                        playSeekBar.setProgress(currentPosition);
                        playTimeText.setText(DateUtil.getTimeFormatString(currentPosition));
                        totalTimeText.setText(DateUtil.getTimeFormatString(totalMillis));
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(e);
                        playSeekBar.setProgress(0);
                        playSeekBar.setMax(100);
                        playTimeText.setText(DateUtil.getTimeFormatString(0L));
                        totalTimeText.setText(DateUtil.getTimeFormatString(0L));
                    }
                }

                LogUtil.d("mediaPlayerService.getBroadCastObject() = " + mediaPlayerService.getPrevObject());
            }
            catch (Exception e)
            {
                LogUtil.e(e);
            }
        }
        else if(isNotificationExit)
        {
            LogUtil.d("NOTIFICATION MediaPlayerService.INTENT_EXTRA_NOTIFICATION_EXIT");

            try
            {
                if (this.mediaPlayerService.getMediaPlayer().isPlaying()) {
                    this.mediaPlayerService.getMediaPlayer().stop();
                }

                this.mediaPlayerService.removeNotification();
            }
            catch (Exception e)
            {
                LogUtil.e(e);
            }
            return;
        }

        /*기기 내비게이션 셋팅*/
        bottomNavigationSetting();
    }

    /**
     * Pads the bottom control layout by the system-bar bottom inset so the controls stay above the
     * device navigation bar, and sets dark colours for the navigation and status bars.
     */
    private  void bottomNavigationSetting() {
        /*기기 내비게이션 셋팅*/
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.prev_activity_bottom_layout), (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the bottom padding changes; left, top and right keep their layout values.
            // Returning the insets without consuming them lets other views still receive them.
            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    systemBarsInsets.bottom
            );
            return insets;
        });
        getWindow().setNavigationBarColor(Color.parseColor("#1e1f20"));
        getWindow().setStatusBarColor(Color.parseColor("#2b2c2d"));

        // On API 26 and up the light-status-bar flag is cleared from the current flags, so the
        // status icons stay readable on the dark status bar set just above. The other visibility
        // flags are kept.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    /**
     * Redraws everything that depends on service state and is called after every service callback
     * and on resume. It runs on the UI thread because callers may be on other threads. The album
     * art prefers the preview object's image, then the playlist entry at the current index, then
     * the default drawable. The list is rebuilt from the service playlist, the mode button is
     * refreshed, and the seek bar is reset when a player exists but is not playing.
     */
    public void onUIUpdate()
    {
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    LogUtil.e("1?????????????????????????????????????????????????????????????????????????");

                    // A preview object with an empty image string falls through to the playlist
                    // entry, so a blank URL is never passed to Glide.
                    if (null != mediaPlayerService.getPrevObject() && false == mediaPlayerService.getPrevObject().getImage().equals(""))
                    {

                        LogUtil.e("2?????????????????????????????????????????????????????????????????????????");

                        Glide
                                .with(PreviewListActivity.this)
                                .load(mediaPlayerService.getPrevObject().getImage())
                                .placeholder(R.drawable.album_bg)
                                .into(playAlbumImage);
                    }
                    else if (null != mediaPlayerService.getPlayList() && mediaPlayerService.getPlayList().size() > 0 && mediaPlayerService.getCurrentIndex() > -1)
                    {
                        PreviewListData entity = mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex());

                        Glide
                                .with(PreviewListActivity.this)
                                .load(entity.getImage())
                                .placeholder(R.drawable.album_bg)
                                .into(playAlbumImage);

                        LogUtil.e("??????????????????????????????????????????????????????????????????????????" + entity.getImage());
                    }
                    else
                    {
                        LogUtil.e("3?????????????????????????????????????????????????????????????????????????");

                        // Resets the tag and image so the view no longer shows art from an earlier
                        // track.
                        playAlbumImage.setTag("");
                        playAlbumImage.setImageResource(R.drawable.album_bg);
                    }

                    if (null != mediaPlayerService.getPlayList() && mediaPlayerService.getPlayList().size() > 0)
                    {
                        // A new adapter is built over the service's list on each update, so the
                        // rows always reflect the service's current playlist.
                        previewAdapter = new PreviewAdapter(PreviewListActivity.this, R.layout.row_preview_list, mediaPlayerService.getPlayList());

                        playListView.setAdapter(previewAdapter);
                        playListView.setVisibility(View.VISIBLE);
                        noListText.setVisibility(View.GONE);
                    }
                    else
                    {
                        playListView.setVisibility(View.GONE);
                        noListText.setVisibility(View.VISIBLE);
                        // With no playlist, the empty-list text replaces the ListView and the
                        // album art goes back to the default.
                        playAlbumImage.setTag(null);
                        playAlbumImage.setImageResource(R.drawable.album_bg);
                    }
                    
                    previewAdapter.notifyDataSetChanged();

                    switch (mediaPlayerService.getPlayMode())
                    {
                        case ONE_END:
                            modeButton.setBackgroundResource(R.drawable.btn_now_1play);
                            break;
                        case ONE_REPLAY:
                            modeButton.setBackgroundResource(R.drawable.btn_now_repeat);
                            break;
                        case ONE_ENDLESS:
                            modeButton.setBackgroundResource(R.drawable.btn_all_1play);
                            break;
                        case SUFFLE:
                            modeButton.setBackgroundResource(R.drawable.btn_random);
                            break;
                        default:
                            break;
                    }

                    try
                    {
                        // A stopped or paused player shows a zero position. A null player skips
                        // this block, and the fields keep whatever was set last.
                        if (null != mediaPlayerService.getMediaPlayer() && false == mediaPlayerService.getMediaPlayer().isPlaying())
                        {
                            playSeekBar.setProgress(0);
                            playSeekBar.setMax(100);
                            playTimeText.setText(DateUtil.getTimeFormatString(0L));
                            totalTimeText.setText(DateUtil.getTimeFormatString(0L));
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtil.e("1" + e);
                    }
                }
                catch (Exception e)
                {
                    LogUtil.e("2" + e);
                }
            }
        });
    }

    /**
     * Builds a browser-style user-agent string from the OS release and the device model.
     */
    private String makeUserAgent() {
        return "Mozilla/5.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + "; ko-kr; );" + android.os.Build.MODEL + ";";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags count. Progress changes made by the timer or by code arrive with
        // fromUser false and are ignored here. The label follows the finger at once, and the seek
        // itself waits for release.
        if (fromUser)
        {
            LogUtil.d("seekBar = " + seekBar + ", progress = " + progress + ", fromUser = " + fromUser);

            isSeekBarFromUser = fromUser;
            seekBarUserProcess = progress;

            playTimeText.setText(DateUtil.getTimeFormatString(progress));
        }
    }

    /**
     * Pauses playback for the whole drag so audio does not keep moving under the user.
     * onMediaPlayerServiceSeekComplete restarts it after the seek.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        LogUtil.d("seekBar = " + seekBar);

        try
        {
            if (null != mediaPlayerService.getMediaPlayer())
            {
                mediaPlayerService.getMediaPlayer().pause();
            }
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        LogUtil.d("seekBar = " + seekBar);

        // The seek happens only if the user actually moved the bar. For example, dragging to 45000
        // sets seekBarUserProcess to 45000, and this calls seekTo(45000).
        if (isSeekBarFromUser)
        {
            try
            {
                // The flag is cleared first, so even if seekTo throws, the timer can drive the bar
                // again.
                isSeekBarFromUser = false;

                if (null != mediaPlayerService.getMediaPlayer()) {
                    mediaPlayerService.getMediaPlayer().seekTo(seekBarUserProcess);
                }
            }
            catch (Throwable e) {
                LogUtil.e(e);
            }

            seekBarUserProcess = 0;

            LogUtil.d("user seekbar move process = " + seekBarUserProcess);
        }
    }

    /**
     * The service reports that playback began: the loading dialog closes, polling restarts so only
     * one timer runs, the button shows pause, and the rest of the UI is redrawn.
     */
    @Override
    public void onMediaPlayerServiceStart()
    {
        LoadingDialog.hide();

        // TIMER SETTING
        stopTimer();
        startTimer();

        this.playButton.setImageResource(R.drawable.selector_preview_pause_btn);

        this.onUIUpdate();
    }

    /**
     * Track finished: polling stops, position and progress go back to zero, and the button shows
     * play. The redraw runs outside the try so it happens even if the reset above throws.
     */
    @Override
    public void onMediaPlayerServiceCompletion()
    {
        try
        {
            LoadingDialog.hide();

            // TIMER SETTING
            stopTimer();

            playTimeText.setText(DateUtil.getTimeFormatString(0L));
            playSeekBar.setProgress(0);
            playButton.setImageResource(R.drawable.selector_preview_play_btn);

            LogUtil.d("mediaPlayerService.getPlayMode() = " + mediaPlayerService.getPlayMode());
            LogUtil.d("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());
            LogUtil.d("mediaPlayerService.getBroadCastObject() = " + mediaPlayerService.getPrevObject());
        }
        catch (Throwable e) {
            LogUtil.e(e);
        }

        this.onUIUpdate();
    }

    /**
     * Playback failed: resets controls like completion, then shows a dialog telling the user a
     * preview playback error occurred, and redraws.
     */
    @Override
    public void onMediaPlayerServiceError()
    {
        try
        {
            LoadingDialog.hide();

            // TIMER SETTING
            stopTimer();

            this.playButton.setImageResource(R.drawable.selector_preview_play_btn);

            this.playTimeText.setText(DateUtil.getTimeFormatString(0L));

            NewDialogUtils.simpleDialog(this, "미리듣기 재생 중 오류가 발생했습니다.\n잠시 후 다시 이용해 주세요.");
        }
        catch (Exception e) {
            LogUtil.e(e);
        }

        this.onUIUpdate();
    }

    /**
     * Final step of a user seek: the player was paused in onStartTrackingTouch, and it resumes
     * here once the seek has landed.
     */
    @Override
    public void onMediaPlayerServiceSeekComplete()
    {
        try
        {
            mediaPlayerService.getMediaPlayer().start();
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
    }

    /**
     * Network failure reported by the service: shows an error dialog, stops polling and resets the
     * play button and time label. Any exception here is swallowed without logging.
     */
    @Override
    public void onNetworkServiceError()
    {
        try
        {
            NewDialogUtils.simpleDialog(this, "네트워크 오류가 발생했습니다.\n잠시 후 다시 이용해 주세요.");

            stopTimer();
            this.playButton.setImageResource(R.drawable.selector_preview_play_btn);
            this.playTimeText.setText(DateUtil.getTimeFormatString(0L));
            LoadingDialog.hide();
        }
        catch (Exception e)
        {}
    }

    /**
     * Routes each click by comparing the view with the stored buttons. Throwable is caught so a
     * failing handler is logged instead of crashing the screen.
     */
    @Override
    public void onClick(View view)
    {
        try
        {
            if (view.equals(this.backButton))
            {
                this.onBackPressed();
            }
            else if (view.equals(this.deleteButton))
            {
                this.onClickDelete();
            }
            else if (view.equals(this.playButton))
            {
                this.onClickPlayImageButton();
            }
            else if (view.equals(this.prevButton))
            {
                this.onClickPrevImageButton();
            }
            else if (view.equals(this.nextButton))
            {
                this.onClickNextImageButton();
            }
            else if (view.equals(this.modeButton))
            {
                this.onClickModeImageButton();
            }
            else if (view.equals(this.playAlbumImage))
            {
                this.onClickPlayerMoveButton();
            }
        }
        catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Tapping the album art opens the detail screen only when the service has a preview object.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task instead of stacking a new
     * one.
     */
    private void onClickPlayerMoveButton()
    {
        if (mediaPlayerService.getPrevObject() != null)
        {
            Intent intent = new Intent(this, PreviewDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Stops everything before going to the delete screen: resets the controls, clears the
     * service's preview object, releases the player and removes the notification. The delete
     * screen opens even if that cleanup throws, because the intent is built outside the try.
     */
    private void onClickDelete()
    {
        try
        {
            playSeekBar.setProgress(0);
            playSeekBar.setMax(100);
            playTimeText.setText(DateUtil.getTimeFormatString(0L));
            totalTimeText.setText(DateUtil.getTimeFormatString(0L));
            playButton.setImageResource(R.drawable.selector_preview_play_btn);
            playAlbumImage.setTag(null);
            playAlbumImage.setImageResource(R.drawable.album_bg);

            mediaPlayerService.setPrevObject(null);
            mediaPlayerService.releaseMediaPlayer();
            mediaPlayerService.removeNotification();
        }
        catch (Exception e) {
            LogUtil.e(e);
        }

        Intent intent = new Intent(this, PreviewDeleteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Steps back one track and wraps to the end of the list. For example, with 4 items and index
     * 0, the index becomes 3. With index 2, it becomes 1.
     */
    private void onClickPrevImageButton()
    {
        LogUtil.d("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());

        try
        {
            // A null playlist is turned into an exception so it reaches the catch and gets the
            // same no-list toast as an empty list.
            if (mediaPlayerService.getPlayList() == null) {
                throw new NullPointerException();
            }

            // Lists of 0 or 1 items show a toast and return, so with a single track Prev never
            // restarts it.
            if (mediaPlayerService.getPlayList().size() == 1 || mediaPlayerService.getPlayList().size() == 0)
            {
                Toast.makeText(this, "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The loading dialog stays up until a service callback (start, completion, error or
            // network error) hides it.
            LoadingDialog.show(this, true);

            // The current player is released before the index changes and the next track is
            // requested.
            mediaPlayerService.releaseMediaPlayer();

            if (mediaPlayerService.getCurrentIndex() == 0) {
                mediaPlayerService.setCurrentIndex(mediaPlayerService.getPlayList().size() - 1);
            } else {
                mediaPlayerService.setCurrentIndex(mediaPlayerService.getCurrentIndex() - 1);
            }

            // Requests and plays the entry at the new index. The start index is then set to the
            // same value so the service's record of the starting track follows the user's choice.
            mediaPlayerService.netReqPreviewDataPlay(mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex()), mediaPlayerService.getCurrentIndex());
            mediaPlayerService.setStartIndex(mediaPlayerService.getCurrentIndex());
        }
        catch (Exception e)
        {
            LogUtil.e(e);
            Toast.makeText(this, "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps forward one track and wraps to the start. For example, with 3 items and index 2, the
     * test 3 > 2 holds and the index becomes 0. With index 1, it becomes 2. Checks and cleanup
     * mirror onClickPrevImageButton.
     */
    private void onClickNextImageButton()
    {
        LogUtil.d("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());

        try
        {
            if (mediaPlayerService.getPlayList() == null) {
                throw new NullPointerException();
            }

            if (mediaPlayerService.getPlayList().size() == 1 || mediaPlayerService.getPlayList().size() == 0)
            {
                Toast.makeText(this, "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            LoadingDialog.show(this, true);

            mediaPlayerService.releaseMediaPlayer();

            if ((mediaPlayerService.getCurrentIndex() + 1) > (mediaPlayerService.getPlayList().size() - 1)) {
                mediaPlayerService.setCurrentIndex(0);
            } else {
                mediaPlayerService.setCurrentIndex(mediaPlayerService.getCurrentIndex() + 1);
            }

            mediaPlayerService.netReqPreviewDataPlay(mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex()), mediaPlayerService.getCurrentIndex());
            mediaPlayerService.setStartIndex(mediaPlayerService.getCurrentIndex());
        }
        catch (Exception e)
        {
            LogUtil.e(e);
            Toast.makeText(this, "미리듣기할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        this.finish();
    }

    /**
     * Works as a stop/play toggle. If any player exists, it is released and the notification
     * removed, whether or not it is playing. With no player, the track at the current index is
     * requested again, provided the list is non-empty and the index is not -1.
     */
    public void onClickPlayImageButton()
    {
        LogUtil.d("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());

        if (mediaPlayerService.getMediaPlayer() != null)
        {
            LogUtil.d("mediaPlayerService.getMediaPlayer().isPlaying() = " + mediaPlayerService.getMediaPlayer().isPlaying());

            mediaPlayerService.releaseMediaPlayer();
            mediaPlayerService.removeNotification();

            return;
        }

        if (mediaPlayerService.getPlayList().size() > 0 && mediaPlayerService.getCurrentIndex() > -1)
        {
            PreviewListData entity = mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex());

            mediaPlayerService.releaseMediaPlayer();
            mediaPlayerService.removeNotification();

            LogUtil.e("미디어플레이어 서비스 릴리즈");

            mediaPlayerService.netReqPreviewDataPlay(entity, mediaPlayerService.getCurrentIndex());
        }
    }

    /**
     * Lets the service advance to its next play mode, then shows that mode's drawable on the
     * button.
     */
    public void onClickModeImageButton()
    {
        try
        {
            mediaPlayerService.changedPlayMode();

            switch (mediaPlayerService.getPlayMode())
            {
                case ONE_END:
                    this.modeButton.setBackgroundResource(R.drawable.btn_now_1play);
                    break;
                case ONE_REPLAY:
                    this.modeButton.setBackgroundResource(R.drawable.btn_now_repeat);
                    break;
                case ONE_ENDLESS:
                    this.modeButton.setBackgroundResource(R.drawable.btn_all_1play);
                    break;
                case SUFFLE:
                    this.modeButton.setBackgroundResource(R.drawable.btn_random);
                    break;
                default:
                    break;
            }
        }
        catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Polls the player every 1000 ms, starting at once. The timer thread only reads service state,
     * and every view change is posted with runOnUiThread. stopTimer is called first so two timers
     * never run together.
     */
    private void startTimer()
    {
        stopTimer();
        timer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // With no service or player there is nothing to show, so the timer cancels itself
                // from its own thread. The current run ends and no later runs are scheduled.
                if (mediaPlayerService == null || (mediaPlayerService.getMediaPlayer() == null))
                {
                    stopTimer();
                    return;
                }

                // The player reference is captured now and used later on the UI thread. If it has
                // been released by then, the calls may throw, which the catch below logs.
                final MediaPlayer mediaPlayer = mediaPlayerService.getMediaPlayer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Labels and bar change only while playing and in the foreground. A
                            // paused player keeps its last shown position.
                            if (mediaPlayer.isPlaying() && isActivityBackground == false)
                            {
                                int currentPosition = mediaPlayer.getCurrentPosition();
                                int totalMillis = mediaPlayer.getDuration();

                                playTimeText.setText(DateUtil.getTimeFormatString(currentPosition));
                                totalTimeText.setText(DateUtil.getTimeFormatString(totalMillis));

                                // A user drag in progress wins over the poll, so the bar does not
                                // jump back under the finger.
                                if (!isSeekBarFromUser)
                                {
                                    playSeekBar.setMax(totalMillis);
                                    playSeekBar.setProgress(currentPosition);
                                }
                            }
                        }
                        catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels and drops the timer. It is safe to call repeatedly, because a null timer is skipped.
     */
    private void stopTimer()
    {
        if (timer != null)
        {
            try
            {
                timer.cancel();
                timer = null;
            }
            catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Sets the listener and seek-bar callbacks again on every resume, not only in onCreate. The
     * service takes its listener through a setter, so this makes the activity the receiver again
     * when it returns to the foreground. Polling restarts, and the play and mode buttons are
     * synced before the full redraw.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        mediaPlayerService.setMediaPlayerServiceListener(this);
        playSeekBar.setOnSeekBarChangeListener(this);

        // TIMER SETTING
        startTimer();
        isActivityBackground = false;

        // UI Update
        try
        {
            // Button icons are synced only when a player exists. Otherwise they keep their current
            // state until onUIUpdate or a callback changes them.
            if (mediaPlayerService.getMediaPlayer() != null)
            {
                if (mediaPlayerService.getMediaPlayer().isPlaying()) {
                    this.playButton.setImageResource(R.drawable.selector_preview_pause_btn);
                } else {
                    this.playButton.setImageResource(R.drawable.selector_preview_play_btn);
                }

                switch (mediaPlayerService.getPlayMode())
                {
                    case ONE_END:
                        this.modeButton.setBackgroundResource(R.drawable.btn_now_1play);
                        break;
                    case ONE_REPLAY:
                        this.modeButton.setBackgroundResource(R.drawable.btn_now_repeat);
                        break;
                    case ONE_ENDLESS:
                        this.modeButton.setBackgroundResource(R.drawable.btn_all_1play);
                        break;
                    case SUFFLE:
                        this.modeButton.setBackgroundResource(R.drawable.btn_random);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Throwable e) {
            LogUtil.e(e);
        }

        this.onUIUpdate();
    }

    /**
     * Stops polling and marks the screen as background, so no time or seek-bar updates run while
     * it is not visible. onResume restarts both.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        stopTimer();
        isActivityBackground = true;
    }
}
