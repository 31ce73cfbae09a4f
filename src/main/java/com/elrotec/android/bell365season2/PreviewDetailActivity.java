package com.elrotec.android.bell365season2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.elrotec.android.bell365season2.data.PreviewDataResponse;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.net.APIInterface;
import com.elrotec.android.bell365season2.net.RetrofitCreator;
import com.elrotec.android.bell365season2.service.MediaPlayerService;
import com.elrotec.android.bell365season2.service.MediaPlayerServiceListener;
import com.elrotec.android.bell365season2.ui.LoadingDialog;
import com.elrotec.android.bell365season2.utils.AndroidUtil;
import com.elrotec.android.bell365season2.utils.DateUtil;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.NewDialogUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewDetailActivity extends Activity implements View.OnClickListener, MediaPlayerServiceListener, SeekBar.OnSeekBarChangeListener {

	protected static final String TAG = "[PreviewDetailActivity]";
	
	/**
	 * Holds the latest instance created by onCreate; onLoadMainActivityUrl reads it to finish this
	 * screen before switching to MainActivity.
	 */
	public static PreviewDetailActivity instance = null;
	/**
	 * Extra keys for a PreviewListData and its play-list index; onCreate and onNewIntent start a
	 * new track only when the data is non-null and the index is not the default -1.
	 */
	public static final String INTENT_PLAYLIST_DATA = "INTENT_PLAYLIST_DATA";
	public static final String INTENT_PLAYLIST_INDEX = "INTENT_PLAYLIST_INDEX";
	
	
	public static PreviewDetailActivity getInstance() {
		return instance;
	}
	
	/**
	 * True from onPause until the next onResume; while it is set the timer task skips its label
	 * and seek bar updates.
	 */
	private boolean isActivityBackground;

	// UI Controll 객체
	private ImageButton backButton, listButton, prevButton, playButton, nextButton, modeButton;
	private ImageButton bellButton, ringButton, mp3Button, mybagButton;
	private TextView titleText = null, songText = null, wordText = null, playTimeText = null, totalTimeText = null;
	private SeekBar playSeekBar = null;
	private ImageView playAlbumImage;
	
	/**
	 * The four section rows, highlighted in onUiUpdate and tapped through onClick; the layouts are
	 * not in section-code order, since sec2Layout sends code 4 and sec3Layout and sec4Layout send
	 * 2 and 3.
	 */
	private RelativeLayout sec1Layout, sec2Layout, sec3Layout, sec4Layout;
	private ImageView sec1ImageBg, sec2ImageBg, sec3ImageBg, sec4ImageBg;            //bg 또는 off
	private ImageView sec1CheckImage, sec2CheckImage, sec3CheckImage, sec4CheckImage; //bg 또는 off
	private TextView sec1Text, sec2Text, sec3Text, sec4Text;
	
	/**
	 * Latest PreviewDataResponse taken from the service by onUiUpdate; the bell, ring, mp3,
	 * section and cart handlers read their flags, URLs and bell id from it, and it stays null
	 * until onUiUpdate first succeeds.
	 */
	PreviewDataResponse data = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_detail);
		LogUtil.e("들어왔다");
		this.instance = this;
		
		// Lifts the StrictMode thread policy for this thread, so disk or network calls made on it
		// are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		LogUtil.e("모드셋팅");
		
		// UI Controll 객체
		backButton = (ImageButton) findViewById(R.id.prev_detail_activity_back);
		playAlbumImage = (ImageView) findViewById(R.id.prev_detail_activity_background_album_imageview);

		listButton = (ImageButton) findViewById(R.id.prev_detail_activity_list_imagebutton);
		prevButton = (ImageButton) findViewById(R.id.prev_detail_activity_prev_imagebutton);
		playButton = (ImageButton) findViewById(R.id.prev_detail_activity_play_imagebutton);
		nextButton = (ImageButton) findViewById(R.id.prev_detail_activity_next_imagebutton);
		modeButton = (ImageButton) findViewById(R.id.prev_detail_activity_play_mode_imagebutton);

		playTimeText = (TextView) findViewById(R.id.prev_detail_activity_current_time_textview);
		totalTimeText = (TextView) findViewById(R.id.prev_detail_activity_total_time_textview);
		playSeekBar = (SeekBar) findViewById(R.id.prev_seekbar2);

		titleText = (TextView) findViewById(R.id.prev_detail_activity_song_title);
		songText = (TextView) findViewById(R.id.prev_detail_activity_song_album_title);
		wordText = (TextView) findViewById(R.id.prev_detail_activity_song_word);

		sec1Layout = (RelativeLayout) findViewById(R.id.prev_detail_activity_sec1_layout);
		sec2Layout = (RelativeLayout) findViewById(R.id.prev_detail_activity_sec2_layout);
		sec3Layout = (RelativeLayout) findViewById(R.id.prev_detail_activity_sec3_layout);
		sec4Layout = (RelativeLayout) findViewById(R.id.prev_detail_activity_sec4_layout);
		
		sec1ImageBg = (ImageView) findViewById(R.id.prev_detail_activity_sec1_bg);
		sec2ImageBg = (ImageView) findViewById(R.id.prev_detail_activity_sec2_bg);
		sec3ImageBg = (ImageView) findViewById(R.id.prev_detail_activity_sec3_bg);
		sec4ImageBg = (ImageView) findViewById(R.id.prev_detail_activity_sec4_bg);
		
		sec1CheckImage = (ImageView) findViewById(R.id.prev_detail_activity_sec1_check_image);
		sec2CheckImage = (ImageView) findViewById(R.id.prev_detail_activity_sec2_check_image);
		sec3CheckImage = (ImageView) findViewById(R.id.prev_detail_activity_sec3_check_image);
		sec4CheckImage = (ImageView) findViewById(R.id.prev_detail_activity_sec4_check_image);
		
		sec1Text = (TextView) findViewById(R.id.prev_detail_activity_sec1_text);
		sec2Text = (TextView) findViewById(R.id.prev_detail_activity_sec2_text);
		sec3Text = (TextView) findViewById(R.id.prev_detail_activity_sec3_text);
		sec4Text = (TextView) findViewById(R.id.prev_detail_activity_sec4_text);

		bellButton = (ImageButton) findViewById(R.id.prev_detail_activity_bell_imagebutton);
		ringButton = (ImageButton) findViewById(R.id.prev_detail_activity_ring_imagebutton);
		mp3Button = (ImageButton) findViewById(R.id.prev_detail_activity_mp3_imagebutton);
		mybagButton = (ImageButton) findViewById(R.id.prev_detail_activity_mybag_imagebutton);

		// PLAY BUTTON OBJECT에 Click Event 등록
		backButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		
		sec1Layout.setOnClickListener(this);
		sec2Layout.setOnClickListener(this);
		sec3Layout.setOnClickListener(this);
		sec4Layout.setOnClickListener(this);

		bellButton.setOnClickListener(this);
		ringButton.setOnClickListener(this);
		mp3Button.setOnClickListener(this);
		mybagButton.setOnClickListener(this);

		// PLAY SEEKBAR OBJECT에 Event Listener 등록
		playSeekBar.setOnSeekBarChangeListener(this);

		// The player lives in the service, not in this activity; without a service there is
		// nothing to show, and finishing inside onCreate makes Android go straight to onDestroy,
		// so onResume, which uses the service without a null check, is not reached.
		mediaPlayerService = App.getMediaPlayerService();
		LogUtil.d("mediaPlayerService = " + mediaPlayerService);

		if (mediaPlayerService == null) {
			// 서비스가 실행하지 않는 경우는 자동 종료
			finish();
			return;
		}
		mediaPlayerService.setMediaPlayerServiceListener(this);
		LogUtil.e("미디어플레이 서비스 체크");
		//모드 체크하고 게시
		switch (mediaPlayerService.getPlayMode()) {
		case ONE_END: modeButton.setImageResource(R.drawable.btn_now_1play2); break;
		case ONE_REPLAY: modeButton.setImageResource(R.drawable.btn_now_repeat2); break;
		case ONE_ENDLESS: modeButton.setImageResource(R.drawable.btn_all_1play2); break;
		case SUFFLE: modeButton.setImageResource(R.drawable.btn_random2); break; 
		}

		
		// Both flags default to false; the notification flag wins if both are set, because the
		// exit branch is only an else-if.
		boolean isNotificationExtra = getIntent().getBooleanExtra("INTENT_EXTRA_NOTIFICATION", false);
		boolean isNotificationExitExtra = getIntent().getBooleanExtra("INTENT_EXTRA_NOTIFICATION_EXIT", false);

		try {
			//인텐트 체크
			PreviewListData intentData = (PreviewListData) getIntent().getSerializableExtra(PreviewDetailActivity.INTENT_PLAYLIST_DATA);
			int index = getIntent().getIntExtra(PreviewDetailActivity.INTENT_PLAYLIST_INDEX, -1);

			// The release and notification removal come before netReqPreviewDataPlay so the old
			// track stops before the new one is requested; the loading dialog stays up until
			// onMediaPlayerServiceStart, the error callback or the network error callback hides
			// it.
			if(intentData != null && index != -1){
				LogUtil.e("인텐트 체크 있는경우");
				LogUtil.e("intentData.toString():"+intentData.toString());
				LogUtil.e("index:"+index);
				LoadingDialog.show(this, true);
				
				//프로그래스바 돌리기
				LogUtil.e("프로그래스바 돌리기");
				mediaPlayerService.releaseMediaPlayer();
				mediaPlayerService.removeNotification();
				//미디어플레이어 서비스 릴리즈 + 미디어 컨트롤러 제거
				LogUtil.e("미디어플레이어 서비스 릴리즈 + 미디어 컨트롤러 제거");
				mediaPlayerService.netReqPreviewDataPlay(intentData, index);
				//미디어플레이어 서비스 플레이 요청
				LogUtil.e("미디어플레이어 서비스 플레이 요청");
				titleText.setText(intentData.getTitle());
				songText.setText(intentData.getSinger());
				// Placeholder values until the timer takes over: a 0-of-100 seek bar and 00:00
				// labels, replaced by real millisecond values once the player is playing.
				playSeekBar.setProgress(0);
				playSeekBar.setMax(100);
				playTimeText.setText("00:00");
				totalTimeText.setText("00:00");
				
				// Removing the extras means a later read of this intent does not find them and
				// does not start the same track again.
				getIntent().removeExtra(PreviewDetailActivity.INTENT_PLAYLIST_DATA);
				getIntent().removeExtra(PreviewDetailActivity.INTENT_PLAYLIST_INDEX);
				
			}

		}catch (Exception e) {// 인텐트 예외
			LogUtil.e(e);
		}

		
		LogUtil.e("isNotificationExtra:"+isNotificationExtra);
		LogUtil.e("isNotificationExitExtra:"+isNotificationExitExtra);
		
		// Reopened from the notification: the screen reflects the player as it is instead of
		// starting anything; the seek bar range becomes the duration in milliseconds, so a 180000
		// ms track at 45000 ms shows the thumb at one quarter.
		if (isNotificationExtra) {
			LogUtil.d("NOTIFICATION MediaPlayerService.INTENT_EXTRA_NOTIFICATION || isContinue");

			try {

				LogUtil.i("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());

				if (mediaPlayerService.getMediaPlayer() != null) {

					LogUtil.i("mediaPlayerService.getMediaPlayer().isPlaying() = " + mediaPlayerService.getMediaPlayer().isPlaying());
					LogUtil.i("mediaPlayerService.getMediaPlayer().getCurrentPosition() = " + mediaPlayerService.getMediaPlayer().getCurrentPosition());
					LogUtil.i("mediaPlayerService.getMediaPlayer().getDuration() = " + mediaPlayerService.getMediaPlayer().getDuration());

					try {
						if (mediaPlayerService.getMediaPlayer().isPlaying()) {
							playButton.setImageResource(R.drawable.selector_preview_pause_btn);
						}
						else {
							playButton.setImageResource(R.drawable.selector_preview_play_btn);
						}
						
						int process = mediaPlayerService.getMediaPlayer().getCurrentPosition();
						int duration = mediaPlayerService.getMediaPlayer().getDuration();
						
						playSeekBar.setMax(duration);
						playSeekBar.setProgress(process);

						playTimeText.setText(DateUtil.getTimeFormatString(process));
						totalTimeText.setText(DateUtil.getTimeFormatString(duration));
						
					} catch (Exception e) {
						LogUtil.e(e);
						playSeekBar.setProgress(0);
						playSeekBar.setMax(100);
					}
				}
				
				LogUtil.d("mediaPlayerService.getBroadCastObject() = " + mediaPlayerService.getPrevObject());

			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		else if (isNotificationExitExtra) {
			// 서비스를 종료하라
			LogUtil.d("NOTIFICATION MediaPlayerService.INTENT_EXTRA_NOTIFICATION_EXIT");

			try {
				if (mediaPlayerService.getMediaPlayer() != null && mediaPlayerService.getMediaPlayer().isPlaying()) {
					LogUtil.e("미디어 플레이 중이면 스탑");
					mediaPlayerService.getMediaPlayer().stop();
				}
				mediaPlayerService.removeNotification();
				LogUtil.e("노티 삭제");
			} catch (Exception e) {
				LogUtil.e(e);
			}

			return;
		}
		
		onUiUpdate();
		bottomNavigationSetting();
	}
	
	/**
	 * Pads the bottom layout by the system bar's bottom inset while keeping its other padding,
	 * paints the navigation and status bars one fixed color, and from Android O clears the
	 * light-status-bar flag so status icons are drawn light on that color.
	 */
	private void bottomNavigationSetting() {
		
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.prev_detail_activity_bottom_layout), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
			return insets;
		});
		
		getWindow().setNavigationBarColor(Color.parseColor("#1e1f20"));

		getWindow().setStatusBarColor(Color.parseColor("#1e1f20"));


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		
	}
	
	/**
	 * Any exception here, such as a null data object or a null field reaching trim(), is swallowed
	 * with no log, leaving every view after the failing step unchanged.
	 */
	private void onUiUpdate() {
		//UI 업데이트
		try {

			data = mediaPlayerService.getPrevObject();
			LogUtil.e("onUiUpdate::미디어 플레이어 오브젝트 가져오기");
			Glide.with(this).load(data.getImage()).placeholder(R.drawable.player_album_bg).into(playAlbumImage);

			titleText.setText(data.getTitle().trim());
			songText.setText(data.getSinger().trim());

			// An empty or all-whitespace lyrics field shows a fixed no-lyrics message instead of a
			// blank area.
			if (data.getWords().trim().equals("")) {
				wordText.setText("등록된 가사가 없습니다.");
			}
			else {
				wordText.setText(data.getWords());
			}

			// Only the exact value "Y" after trimming enables a purchase button; any other value
			// shows the off image and makes the button unclickable.
			if (data.getBellstat().trim().equals("Y")) {
				bellButton.setImageResource(R.drawable.selector_preview_bell_btn);
				bellButton.setClickable(true);
			}
			else {
				bellButton.setImageResource(R.drawable.player_btn_bell_off_no);
				bellButton.setClickable(false);
			}

			if (data.getRingstat().trim().equals("Y")) {
				ringButton.setImageResource(R.drawable.selector_preview_ring_btn);
				ringButton.setClickable(true);
			}
			else {
				ringButton.setImageResource(R.drawable.player_btn_coloring_off_no);
				ringButton.setClickable(false);
			}

			if (data.getMp3stat().trim().equals("Y")) {
				mp3Button.setImageResource(R.drawable.selector_preview_mp3_btn);
				mp3Button.setClickable(true);
			}
			else {
				mp3Button.setImageResource(R.drawable.player_btn_mp3_off_no);
				mp3Button.setClickable(false);
			}
			
			LogUtil.e("====================="+"sec:"+data.getSec().trim());
			
			// Section codes map to rows: "1" or "14" highlights row 1, "2" or "16" row 3, "3" or
			// "18" row 4, and "4" or an empty value row 2; any other code leaves the previous
			// highlight in place.
			if (data.getSec().trim().equals("1") || data.getSec().trim().equals("14")) {
				sec1ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_on));
				sec2ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec3ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec4ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));

				sec1CheckImage.setVisibility(View.VISIBLE);
				sec2CheckImage.setVisibility(View.GONE);
				sec3CheckImage.setVisibility(View.GONE);
				sec4CheckImage.setVisibility(View.GONE);
				
				sec1Text.setTextColor(getResources().getColor(R.color.player_sec_text_on));
				sec2Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec3Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec4Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				
			}
			else if (data.getSec().trim().equals("2") || data.getSec().trim().equals("16")) {
				sec1ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec2ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec3ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_on));
				sec4ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));

				sec1CheckImage.setVisibility(View.GONE);
				sec2CheckImage.setVisibility(View.GONE);
				sec3CheckImage.setVisibility(View.VISIBLE);
				sec4CheckImage.setVisibility(View.GONE);
				
				sec1Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec2Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec3Text.setTextColor(getResources().getColor(R.color.player_sec_text_on));
				sec4Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
			}
			else if (data.getSec().trim().equals("3") || data.getSec().trim().equals("18")) {
				sec1ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec2ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec3ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec4ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_on));

				sec1CheckImage.setVisibility(View.GONE);
				sec2CheckImage.setVisibility(View.GONE);
				sec3CheckImage.setVisibility(View.GONE);
				sec4CheckImage.setVisibility(View.VISIBLE);
				
				sec1Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec2Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec3Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec4Text.setTextColor(getResources().getColor(R.color.player_sec_text_on));
			}
			else if (data.getSec().trim().equals("4") || data.getSec().trim().equals("")) {
				sec1ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec2ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_on));
				sec3ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));
				sec4ImageBg.setBackgroundColor(getResources().getColor(R.color.player_sec_bg_off));

				sec1CheckImage.setVisibility(View.GONE);
				sec2CheckImage.setVisibility(View.VISIBLE);
				sec3CheckImage.setVisibility(View.GONE);
				sec4CheckImage.setVisibility(View.GONE);
				
				sec1Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec2Text.setTextColor(getResources().getColor(R.color.player_sec_text_on));
				sec3Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				sec4Text.setTextColor(getResources().getColor(R.color.player_sec_text_off));
				
				ringButton.setImageResource(R.drawable.player_btn_coloring_off_no);
				ringButton.setClickable(false);
			}
			
			//모드 체크하고 게시
			switch (mediaPlayerService.getPlayMode()) {
			case ONE_END: modeButton.setImageResource(R.drawable.btn_now_1play2); break;
			case ONE_REPLAY: modeButton.setImageResource(R.drawable.btn_now_repeat2); break;
			case ONE_ENDLESS: modeButton.setImageResource(R.drawable.btn_all_1play2); break;
			case SUFFLE: modeButton.setImageResource(R.drawable.btn_random2); break; 
			}
		}catch (Exception e) {
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.e("뉴인텐트로 들어온놈이다.");
		
		try {
			
			
			PreviewListData intentData = (PreviewListData) intent.getSerializableExtra(PreviewDetailActivity.INTENT_PLAYLIST_DATA);
			int index = intent.getIntExtra(PreviewDetailActivity.INTENT_PLAYLIST_INDEX, -1);
			LogUtil.d(index);
			if(intentData != null && index != -1){
				LogUtil.d(intentData.toString());
				LoadingDialog.show(this, true);
				
				mediaPlayerService.releaseMediaPlayer();
				mediaPlayerService.removeNotification();
				mediaPlayerService.netReqPreviewDataPlay(intentData, index);
				titleText.setText(intentData.getTitle());
				songText.setText(intentData.getSinger());
				playSeekBar.setProgress(0);
				playSeekBar.setMax(100);
				playTimeText.setText("00:00");
				totalTimeText.setText("00:00");
				
				intent.removeExtra(PreviewDetailActivity.INTENT_PLAYLIST_DATA);
				intent.removeExtra(PreviewDetailActivity.INTENT_PLAYLIST_INDEX);
				
			}
			
		}catch (Exception e) {
			LogUtil.e(e);
		}
		onUiUpdate();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 버튼의 이벤트 처리
	public void onClick(View v) {

		try {
			if (v.equals(backButton)) {
				onBackPressed();
			}else if (v.equals(listButton)) {
				onClickListButton();
			}
			else if (v.equals(playButton)) {
				onClickPlayImageButton();
			}
			else if (v.equals(prevButton)) {
				onClickPrevImageButton();
			}
			else if (v.equals(nextButton)) {
				onClickNextImageButton();
			}
			else if (v.equals(modeButton)) {
				onClickModeImageButton();
			}
			else if (v.equals(sec1Layout)) {
				// Row-to-code mapping 1, 4, 2, 3 matches the highlight order in onUiUpdate, so
				// tapping a row requests the section that row shows.
				onClickSec(1);
			}
			else if (v.equals(sec2Layout)) {
				onClickSec(4);
			}
			else if (v.equals(sec3Layout)) {
				onClickSec(2);
			}
			else if (v.equals(sec4Layout)) {
				onClickSec(3);
			}
			else if (v.equals(bellButton)) {
				// The flag is checked again here in addition to setClickable, so a stale clickable
				// state cannot load a URL for a disabled item.
				if(data.getBellstat().trim().equals("Y")){
					LogUtil.i("활성상태");
					onLoadMainActivityUrl(data.getBellURL());
				}
			}
			else if (v.equals(ringButton)) {
				if(data.getRingstat().trim().equals("Y")){
					LogUtil.i("활성상태");
					onLoadMainActivityUrl(data.getRingURL());
				}
			}
			else if (v.equals(mp3Button)) {
				if(data.getMp3stat().trim().equals("Y")){
					LogUtil.i("활성상태");
					onLoadMainActivityUrl(data.getMp3URL());
				}
			}
			else if (v.equals(mybagButton)) {
				onNetReqMybag();
			}


		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Finishes this screen, PreviewDeleteActivity and PreviewListActivity when their static
	 * instances exist, each in its own try so one failure does not stop the rest, then loads the
	 * URL in MainActivity's WebView on that activity's UI thread; with no MainActivity instance
	 * the URL is dropped after the screens are closed.
	 */
	private void onLoadMainActivityUrl(final String url){
		
		LogUtil.e("PreviewDetailActivity.getInstance() = " + PreviewDetailActivity.getInstance());
		
		if (PreviewDetailActivity.getInstance() != null) {
			try {
				PreviewDetailActivity.getInstance().finish();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		LogUtil.e("PreviewDeleteActivity.getInstance() = " + PreviewDeleteActivity.getInstance());
		
		if (PreviewDeleteActivity.getInstance() != null) {
			try {
				PreviewDeleteActivity.getInstance().finish();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		
		LogUtil.e("PreviewListActivity.getInstance() = " + PreviewListActivity.instance);
		
		if (PreviewListActivity.instance != null) {
			try {
				PreviewListActivity.instance.finish();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		
		if (MainActivity.instance != null) {
			try {
				MainActivity.instance.runOnUiThread(new Runnable() {
					
					public void run() {
						try {
							MainActivity.instance.getWebview().loadUrl(url);
						} catch (Throwable e) {
							LogUtil.e(e);
						}
					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
	
	/**
	 * Type is the section code, 1 to 4; a listen flag of exactly "N" shows the not-provided dialog
	 * and stops, and any other value, including an empty one, lets the request go ahead.
	 */
	private void onClickSec(int type){
		
		LogUtil.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%:" + type);
		
		try {
			switch(type){
			case 1:
				if(data.getListen1Stat().trim().equals("N")){
					NewDialogUtils.simpleDialog(this, "해당 구간은 제공되지 않습니다");
					return;
				}
				break;
			case 2:
				if(data.getListen2Stat().trim().equals("N")){
					NewDialogUtils.simpleDialog(this, "해당 구간은 제공되지 않습니다");
					return;
				}
				break;
			case 3:
				if(data.getListen3Stat().trim().equals("N")){
					NewDialogUtils.simpleDialog(this, "해당 구간은 제공되지 않습니다");
					return;
				}
				break;
			case 4:
				if(data.getListen4Stat().trim().equals("N")){
					NewDialogUtils.simpleDialog(this, "해당 구간은 제공되지 않습니다");
					return;
				}
				break;
			}
			
			// A null play list is turned into an exception so the catch below logs it and skips
			// the request.
			if(mediaPlayerService.getPlayList() == null){
				throw new NullPointerException();
			}
			LoadingDialog.show(this, true);
			PreviewListData intentData = mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex());
			
			// Marks the entry with the wanted section as bell id, underscore and code, for example
			// bell id 123 and type 4 give "123_4", then replays it at the same index.
			intentData.setParam(intentData.getBellId() +"_"+ type);
			mediaPlayerService.netReqPreviewDataPlay(intentData, mediaPlayerService.getCurrentIndex());
			
		}catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Set by a user drag and read by onStopTrackingTouch and the timer; seekBarUserProcess holds
	 * the dragged position in milliseconds.
	 */
	private boolean isSeekBarFromUser;
	private int seekBarUserProcess; 

	/**
	 * Only user changes are recorded; the label previews the target time, and since
	 * onStartTrackingTouch paused the player, the timer's isPlaying check fails and does not
	 * overwrite it during the drag.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		if (fromUser) {
			LogUtil.d("seekBar = " + seekBar + ", progress = " + progress + ", fromUser = " + fromUser);
			
			isSeekBarFromUser = fromUser;
			seekBarUserProcess = progress;
			playTimeText.setText(DateUtil.getTimeFormatString(progress));
		}
		

	}

	/**
	 * Pausing at touch start stops the position from moving under the user's finger.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		LogUtil.d("seekBar = " + seekBar);
		try {
			if (mediaPlayerService.getMediaPlayer() != null) {
				mediaPlayerService.getMediaPlayer().pause();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
		LogUtil.d("seekBar = " + seekBar);
		
		// A touch without any drag leaves the flag false, so no seek happens and the player starts
		// again at once.
		if (isSeekBarFromUser) {
			try {
				isSeekBarFromUser = false;
				
				if (mediaPlayerService.getMediaPlayer() != null) {
					// The player is not restarted here; onMediaPlayerServiceSeekComplete calls
					// start() when the service reports the seek as done.
					mediaPlayerService.getMediaPlayer().seekTo(seekBarUserProcess);
				}
				
			} catch (Throwable t) {
				LogUtil.e(t);
			}
			seekBarUserProcess = 0;
			LogUtil.d("user seekbar move process = " + seekBarUserProcess);
		} else if (mediaPlayerService.getMediaPlayer() != null) {
			mediaPlayerService.getMediaPlayer().start();
		}
		
	}

	private Handler postHandler = new Handler();

	/**
	 * 타이머 객체 변수 선언
	 */
	private Timer timer = null;

	/**
	 * 음악 플레이어 서비스 START Listener
	 */
	public void onMediaPlayerServiceStart() {

		LogUtil.e("서비스 시작할라고 들어온놈.");
		LoadingDialog.hide();
		
		stopTimer();

		LogUtil.e("타이머 죽이기.");
		startTimer();
		LogUtil.e("타이머 시작.");
		playButton.setImageResource(R.drawable.selector_preview_pause_btn2);
		onUiUpdate();
	}

	/**
	 * 음악파일 재생 종료 Listener
	 */
	public void onMediaPlayerServiceCompletion() {

		try {
			LogUtil.d(TAG, "재생 종료.!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			LoadingDialog.hide();
			
			stopTimer();
			playTimeText.setText(DateUtil.getTimeFormatString(0L));
			playSeekBar.setProgress(0);
			playButton.setImageResource(R.drawable.selector_preview_play_btn2);
			
			LogUtil.d(TAG, "mediaPlayerService.getPlayMode() = " + mediaPlayerService.getPlayMode());
			LogUtil.d(TAG, "mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());
			LogUtil.d(TAG, "mediaPlayerService.getBroadCastObject() = " + mediaPlayerService.getPrevObject());
			
			onUiUpdate();

		} catch (Throwable t) {
			LogUtil.e(t);
		}

	}

	/**
	 * 음악 플레이어 서비스 에러 발생
	 */
	public void onMediaPlayerServiceError() {

		try {

			LoadingDialog.hide();
			
			stopTimer();
			playButton.setImageResource(R.drawable.selector_preview_play_btn2);
			playTimeText.setText(DateUtil.getTimeFormatString(0L));

			NewDialogUtils.simpleDialog(this, "미리듣기 재생 중 오류가 발생했습니다.\n잠시 후 다시 이용해 주세요.");
			onUiUpdate();

		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	/**
	 * 음악 플레이어 서비스 Seek 완료
	 */
	public void onMediaPlayerServiceSeekComplete() {

		try {

			mediaPlayerService.getMediaPlayer().start();

		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	/**
	 * Shows the network error dialog and resets the controls; any exception here is ignored
	 * without logging.
	 */
	public void onNetworkServiceError() {
		
		try {
			
			NewDialogUtils.simpleDialog(this, "네트워크 오류가 발생했습니다.\n잠시 후 다시 이용해 주세요.");
			
			stopTimer();
			playButton.setImageResource(R.drawable.selector_preview_play_btn2);
			playTimeText.setText(DateUtil.getTimeFormatString(0L));

			LoadingDialog.hide();
		
		} catch (Exception e) {
			
		}
	}

	// 다음 곡 선택
	private void onClickNextImageButton() {

		LogUtil.d("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());
		
		try {
			
			if (mediaPlayerService.getPlayList() == null) {
				throw new NullPointerException();
			}else if(mediaPlayerService.getPlayList().size()==1){
				Toast.makeText(this, "다음 미리듣기가 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			LoadingDialog.show(this, true);
			mediaPlayerService.releaseMediaPlayer();
			if (mediaPlayerService.getCurrentIndex() + 1 > mediaPlayerService.getPlayList().size() - 1) {
				mediaPlayerService.setCurrentIndex(0);
			}
			else {
				mediaPlayerService.setCurrentIndex(mediaPlayerService.getCurrentIndex() + 1);
			}

			mediaPlayerService.netReqPreviewDataPlay(mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex()), mediaPlayerService.getCurrentIndex());
			// The start index follows the new current index after every manual skip.
			mediaPlayerService.setStartIndex(mediaPlayerService.getCurrentIndex());
			
		} catch (Exception e) {
			LogUtil.e(e);
			Toast.makeText(this, "다음 미리듣기가 없습니다.", Toast.LENGTH_SHORT).show();
		}
		
	}

	// 이전 곡 선택
	private void onClickPrevImageButton() {

		LogUtil.d("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());
		
		try {
			
			if (mediaPlayerService.getPlayList() == null) {
				throw new NullPointerException();
			} else if (mediaPlayerService.getPlayList().size() == 1) {
				Toast.makeText(this, "이전 미리듣기가 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			LoadingDialog.show(this, true);
			
			mediaPlayerService.releaseMediaPlayer();

			if (mediaPlayerService.getCurrentIndex() == 0) {
				mediaPlayerService.setCurrentIndex(mediaPlayerService.getPlayList().size()-1);
			}
			else {
				mediaPlayerService.setCurrentIndex(mediaPlayerService.getCurrentIndex() - 1);
			}

			mediaPlayerService.netReqPreviewDataPlay(mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex()), mediaPlayerService.getCurrentIndex());

			mediaPlayerService.setStartIndex(mediaPlayerService.getCurrentIndex());
			
		} catch (Exception e) {
			LogUtil.e(e);
			Toast.makeText(this, "이전 미리듣기가 없습니다.", Toast.LENGTH_SHORT).show();
		}
		

	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * 미디어 플레이어 서비스 클래스
	 */
	private MediaPlayerService mediaPlayerService = null;

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP an existing PreviewListActivity in the task is brought forward
	 * and the activities above it, this one included, are closed.
	 */
	private void onClickListButton() {

		Intent intent = new Intent(this, PreviewListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}

	/**
	 * Works as a stop/replay toggle: an existing player is released along with its notification,
	 * and with no player the current list entry is requested again from the start; a null play
	 * list throws here and is caught only by onClick.
	 */
	public void onClickPlayImageButton() {

		LogUtil.d("mediaPlayerService.getMediaPlayer() = " + mediaPlayerService.getMediaPlayer());
		
		if (mediaPlayerService.getMediaPlayer() != null) {

			LogUtil.d("mediaPlayerService.getMediaPlayer().isPlaying() = " + mediaPlayerService.getMediaPlayer().isPlaying());
			
			mediaPlayerService.releaseMediaPlayer();
			mediaPlayerService.removeNotification();
		}
		else {
			
			if(mediaPlayerService.getPlayList().size() > 0 && mediaPlayerService.getCurrentIndex() > -1){
				
				PreviewListData intentData = mediaPlayerService.getPlayList().get(mediaPlayerService.getCurrentIndex());
				mediaPlayerService.releaseMediaPlayer();
				mediaPlayerService.removeNotification();
				//미디어플레이어 서비스 릴리즈 + 미디어 컨트롤러 제거
				LogUtil.e("미디어플레이어 서비스 릴리즈");
				mediaPlayerService.netReqPreviewDataPlay(intentData, mediaPlayerService.getCurrentIndex());
				
			}
			
			
			
		}
	}

	/**
	 * The service decides the next mode; this method only reads the new mode back and swaps the
	 * icon.
	 */
	public void onClickModeImageButton() {
		//여기서 모드 클릭시 게시하는 메소드
		try {          
			mediaPlayerService.changedPlayMode();
			
			switch(mediaPlayerService.getPlayMode()){
				case ONE_END : modeButton.setImageResource(R.drawable.btn_now_1play2); break;
				case ONE_REPLAY: modeButton.setImageResource(R.drawable.btn_now_repeat2); break;
				case ONE_ENDLESS: modeButton.setImageResource(R.drawable.btn_all_1play2); break;
				case SUFFLE: modeButton.setImageResource(R.drawable.btn_random2); break;
			}
			
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	// TIMER 시작
	private void startTimer() {

		// 타이머 객체를 신규로 생성한다.
		stopTimer();
		timer = new Timer();

		// 타이머 실행
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (mediaPlayerService == null || mediaPlayerService.getMediaPlayer() == null) {
					stopTimer();
					return;
				}
				
				final MediaPlayer mediaPlayer = mediaPlayerService.getMediaPlayer();

				runOnUiThread(new Runnable() {

					public void run() {

						try {
							// Updates happen only while playing and in the foreground, and the
							// seek bar is left alone during a user drag so the thumb does not jump
							// back.
							if (mediaPlayer.isPlaying() && !isActivityBackground) {

								int currentPosition = mediaPlayer.getCurrentPosition();
								int totalTime = mediaPlayer.getDuration();
								playTimeText.setText(DateUtil.getTimeFormatString(currentPosition));
								totalTimeText.setText(DateUtil.getTimeFormatString(totalTime));

								if (!isSeekBarFromUser) {
									playSeekBar.setMax(totalTime);
									playSeekBar.setProgress(currentPosition);
								}
							}
						} catch (Exception e) {
							LogUtil.e(e);
						}

					}
				});

			}
		}, 0, 1000);
	}

	// TIMER 정지
	private void stopTimer() {
		if (timer != null) {
			try {
				timer.cancel();
				timer = null;
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		isActivityBackground = false;
		mediaPlayerService.setMediaPlayerServiceListener(this);
		playSeekBar.setOnSeekBarChangeListener(this);

		startTimer();

		try {
			
			if (mediaPlayerService.getMediaPlayer() != null) {
				
				if (mediaPlayerService.getMediaPlayer().isPlaying()) {
					playButton.setImageResource(R.drawable.selector_preview_pause_btn2);
				}
				else {
					playButton.setImageResource(R.drawable.selector_preview_play_btn2);
				}
				
				//여기서 첫 실행시 색상선택
				switch(mediaPlayerService.getPlayMode()){
					case ONE_END : modeButton.setImageResource(R.drawable.btn_now_1play2); break;
					case ONE_REPLAY: modeButton.setImageResource(R.drawable.btn_now_repeat2); break;
					case ONE_ENDLESS: modeButton.setImageResource(R.drawable.btn_all_1play2); break;
					case SUFFLE: modeButton.setImageResource(R.drawable.btn_random2); break;
				}
				
			}
			
			onUiUpdate();
		}catch (Throwable t) {
			LogUtil.e(t);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
		isActivityBackground = true;
	}



	/**
	 * Adds the current track to the server-side cart; when the network state is UNKNOWN nothing
	 * happens and no message is shown.
	 */
	private void onNetReqMybag() {

		if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
			try {
				
				String memberIdx = null;
				try {
					// The member id comes from the cookies of the URL currently loaded in
					// MainActivity's WebView, URL-decoded before lookup; any failure there leaves
					// it null, which the check below reports as not logged in.
					String cookies = CookieManager.getInstance().getCookie(MainActivity.getInstance().getWebview().getUrl());
					LogUtil.i("cookie present = " + (cookies != null));
					
					if (cookies != null) {
						cookies = URLDecoder.decode(cookies, "utf-8");
						memberIdx = getCookieValue(cookies, "bell365_member_idx");
					}
				} catch(Throwable t) {
					LogUtil.e(t);
				}
				
				if (memberIdx == null) {
					Toast.makeText(this, "로그인 후 이용해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String user_agent = makeUserAgent();
				
				APIInterface apiInterface = RetrofitCreator.createRetrofit().create(APIInterface.class);
				
				// Sends the user agent, the current track's bell id, the fixed value "1", the
				// UTF-8 URL-encoded member id and an empty string; enqueue runs the call off the
				// main thread and delivers the callbacks on it.
				Call<String> call = apiInterface.requestCartApi(user_agent, data.getBellId(), "1",URLEncoder.encode(memberIdx, "utf-8"), "");
				call.enqueue(new Callback<String>() {
					public void onResponse(Call<String> call, Response<String> response) {
						LogUtil.d("TAG", "" + response.code());
						try {
							LoadingDialog.show(PreviewDetailActivity.this, true);
							
							// A non-2xx status is turned into an IOException so it shares the
							// generic error toast with JSON parse failures below.
							if (!response.isSuccessful()) {
								throw new IOException("status.code = " + response.code());
							}
							
							JSONObject jo = new JSONObject(response.body());
							
							final String result = jo.getString("result");
							final String resultMessage = jo.getString("resultMessage");
							
							LogUtil.d("result = " + result);
							
							// "Y" means stored; otherwise known result messages map to fixed texts
							// (under age, not selected, not logged in, "Dplicated"), and any other
							// message is shown as the server sent it.
							if (result != null && result.equals("Y")) {
								Toast.makeText(PreviewDetailActivity.this, "마이페이지 > 장바구니에 보관되었습니다.", Toast.LENGTH_SHORT).show();
							}
							else {
							
								if (resultMessage != null && resultMessage.equals("Under 19")) {
									Toast.makeText(PreviewDetailActivity.this, "미성년자는 해당 컨텐츠롤 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
								}
								else if(resultMessage != null && resultMessage.equals("Not selected")){
									Toast.makeText(PreviewDetailActivity.this, "컨텐츠 정보가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
								}
								else if(resultMessage != null && resultMessage.equals("Not login")){
									Toast.makeText(PreviewDetailActivity.this, "로그인 후 이용해주세요.", Toast.LENGTH_SHORT).show();
								}
								else if(resultMessage != null && resultMessage.equals("Dplicated")){
									Toast.makeText(PreviewDetailActivity.this, "이미 장바구니에 등록된 컨텐츠 입니다.", Toast.LENGTH_SHORT).show();
								}
								else {
									
									Toast.makeText(PreviewDetailActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
								}
							
							}
						} catch(Exception e) {
							LogUtil.d("e = " + e.getMessage());
							LogUtil.e(e);
							Toast.makeText(PreviewDetailActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
						}
						finally {
							LoadingDialog.hide();
						}
					}
					// A transport failure only shows the generic error toast; the loading dialog
					// is not touched on this path.
					public void onFailure(Call<String> call, Throwable t) {
						// 통신 실패
						call.cancel();
						LogUtil.e("서버 전송 실패: " + t.getMessage());
						Toast.makeText(PreviewDetailActivity.this, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				});
				
				
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
	
	/**
	 * Builds the header from the OS release and device model, for example release "13" and model
	 * "X" give "Mozilla/5.0 (Linux; U; Android 13; ko-kr; );X;".
	 */
	private String makeUserAgent(){
		
		StringBuilder sb = new StringBuilder();
		sb.append("Mozilla/5.0 (Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ko-kr; );").append(Build.MODEL).append(";");
		return sb.toString();
	}
	
	/**
	 * Splits on ";" and returns the first piece whose text contains the name, with every "name="
	 * removed; pieces keep their leading space, so "a=1; sid=42" with name "sid" yields " 42", and
	 * null input or no match returns null.
	 */
	private String getCookieValue(final String rawCookieString, final String cookieName) {
		if (rawCookieString != null) {
			try {
				String[] cookies = rawCookieString.split(";");
				LogUtil.i("cookies = " + (cookies == null ? null : cookies.length));
				for (String keyValue : cookies) {
					// only the cookie name is logged, never its value
					LogUtil.i("keyvalue = " + keyValue.split("=")[0].trim());
					if (keyValue.contains(cookieName)) {
						return keyValue.replaceAll(cookieName + "=", "");
					}
				}
			} catch(Throwable t) {
				LogUtil.e(t);
			}
		}
		return null;
	}
	
}
