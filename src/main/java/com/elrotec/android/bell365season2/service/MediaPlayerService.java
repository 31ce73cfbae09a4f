/*
 * Runs audio playback as an Android service that clients bind to. The binder hands them this
 * instance, and the service reports back through MediaPlayerServiceListener. Each bind loads the
 * play list from the local preview database and installs a call-state listener that stops playback
 * during calls. netReqPreviewDataPlay fetches a track's details over Retrofit, then
 * createMediaPlayer takes audio focus, picks a stream URL and prepares a MediaPlayer
 * asynchronously. onPrepared starts the sound and posts a foreground media notification whose
 * controls broadcast to NotificationReceiver. When a track completes, the play mode decides
 * whether to stop, replay, advance or pick at random, using the shared playList, currentIndex and
 * prevObject.
 */
package com.elrotec.android.bell365season2.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.BuildConfig;
import com.elrotec.android.bell365season2.MuExtensions;
import com.elrotec.android.bell365season2.PreviewDetailActivity;
import com.elrotec.android.bell365season2.PreviewListActivity;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.CastPlayMode;
import com.elrotec.android.bell365season2.data.PreviewDBClass;
import com.elrotec.android.bell365season2.data.PreviewDataResponse;
import com.elrotec.android.bell365season2.data.PreviewListData;
import com.elrotec.android.bell365season2.net.APIInterface;
import com.elrotec.android.bell365season2.net.RetrofitCreator;
import com.elrotec.android.bell365season2.receiver.NotificationReceiver;
import com.elrotec.android.bell365season2.security.StringEncrypter;
import com.elrotec.android.bell365season2.utils.AndroidUtil;
import com.elrotec.android.bell365season2.utils.DateUtil;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The service is the listener for every MediaPlayer event it registers, and also for audio focus
 * changes. One instance therefore sees prepare, completion, error, info, buffering and seek events
 * for whichever player createMediaPlayer built most recently.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
		AudioManager.OnAudioFocusChangeListener{
	private final String TAG = MediaPlayerService.class.getSimpleName();

	public static final String SERVICE_NAME = "com.elrotec.android.bell365season2.service.mediaplayerservice";
	/**
	 * Boolean extra, always set to true, on the intent that opens PreviewDetailActivity when the
	 * user taps any notification built in this class.
	 */
	public static final String INTENT_EXTRA_NOTIFICATION = "INTENT_EXTRA_NOTIFICATION";
	public static final String INTENT_EXTRA_NOTIFICATION_EXIT = "INTENT_EXTRA_NOTIFICATION_EXIT";
	/**
	 * One fixed ID is used by startForeground, notify and cancel everywhere in this class, so each
	 * new notification replaces the previous one instead of stacking.
	 */
	public final static int NOTIFICATION_ID = 9426543;
	
	/**
	 * The same binder is returned from every onBind, and its getter returns this service instance
	 * itself, so bound clients call public methods directly.
	 */
	private final IBinder mediaPlayerServiceBinder = new MediaPlayerServiceBinder();
	private MediaPlayer mediaPlayer;
	/**
	 * Track details from the last response whose result was "Y". onPrepared, onCompletion and the
	 * network error paths read its title, singer and image to draw the notification.
	 */
	private PreviewDataResponse prevObject;
	/**
	 * prevListObject is only a scratch row used inside dataInit. currentListObject is set when
	 * ONE_END playback finishes and through the public setter.
	 */
	private PreviewListData prevListObject, currentListObject;
	private MediaPlayerServiceListener mediaPlayerServiceListener;
	/**
	 * Stream URL chosen in createMediaPlayer from the track's sec value and passed to
	 * setDataSource.
	 */
	private String playUrl;
	/**
	 * Static, so it is shared across service instances. removeNotification only acts while it is
	 * non-null, the custom builders reuse it when set, and onDestroy resets it.
	 */
	private static Notification notification;
	private static PowerManager.WakeLock wakeLock;
	private static WifiManager.WifiLock wifiLock;
	/**
	 * Reset to false each time createMediaPlayer builds a new player; otherwise it is only written
	 * through setUserPause.
	 */
	private boolean isUserPause = false;

	private PreviewDBClass prevDb;
	/**
	 * Built by dataInit from the database cursor. A list position equals the index stored in its
	 * PreviewListData and the currentIndex values used for playback.
	 */
	private ArrayList<PreviewListData> playList;
	private NotificationManager mNM;
	/**
	 * Created in initMediaPlayerService, so shuffle selection in onCompletion depends on a bind
	 * having happened.
	 */
	private Random random;
	
	/**
	 * Only one of the two listeners below is ever registered, chosen by API level in
	 * initMediaPlayerService. onDestroy unregisters whichever one is non-null.
	 */
	private TelephonyManager telephonyManager;
	private CallPhoneStateListener callPhoneStateListener;
	private CallTelephonyStateListener callTelephonyStateListener;
	
	public PreviewListData getCurrentPrevListObject() {
		return currentListObject;
	}
	public void setCurrentPrevListObject(PreviewListData currentListObject) {
		this.currentListObject = currentListObject;
	}
	
	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {
		// Relies on onCreate having resolved the reflective methods. When mStartForeground exists
		// it is called with the id and notification; otherwise the setForeground fallback runs.
		LogUtil.i("id = " + id + ", notification = " + notification);
		LogUtil.i("mStartForeground = " + mStartForeground);
		
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			// Argument order must match mStartForegroundSignature: the boxed int id first, then
			// the Notification.
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}

		// Fall back on the old API.
		mSetForegroundArgs[0] = Boolean.TRUE;
		// Reached only on platforms where onCreate found setForeground instead. That API posts no
		// notification, so mNM.notify shows it separately.
		invokeMethod(mSetForeground, mSetForegroundArgs);
		mNM.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	void stopForegroundCompat(int id) {
		LogUtil.e("****************stopForegroundCompat*****************");
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// TRUE asks stopForeground to remove the notification as well as leave the foreground
			// state.
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}

		// Fall back on the old API. Note to cancel BEFORE changing the
		// foreground state, since we could be killed at that point.
		System.out.print("노티 삭제 stopForegroundCompat~~~~~~~~~~~~~~~~~~~~");
		mNM.cancel(id);
		// FALSE takes the service out of the foreground through the old setForeground(boolean)
		// API.
		mSetForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
	}
	
	// This is the system API for starting in the foreground.  This is
	// found in later versions of the SDK.
	private Method mSetForeground;
	@SuppressWarnings("unchecked")
	private static final Class[] mSetForegroundSignature = new Class[] { boolean.class };

	/**
	 * Resolved by reflection in onCreate. Null means the platform lacks the method, and the compat
	 * wrappers fall back to setForeground.
	 */
	private Method mStartForeground;
	@SuppressWarnings("unchecked")
	private static final Class[] mStartForegroundSignature = new Class[] { int.class, Notification.class };

	private Method mStopForeground;
	@SuppressWarnings("unchecked")
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	/**
	 * Argument arrays reused across calls and filled in place before each invokeMethod. Their
	 * lengths match the signature arrays above.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	
	/**
	 * Starts as ONE_END. changedPlayMode cycles ONE_END, ONE_REPLAY, ONE_ENDLESS, SUFFLE and back
	 * to ONE_END, and onCompletion switches on this value.
	 */
	private CastPlayMode playMode = CastPlayMode.ONE_END;
	/**
	 * Row count of the last non-empty cursor read by dataInit. An empty reload leaves the old
	 * count in place.
	 */
	private int totalListCount = 0;

	public int getTotalListCount() {
		return totalListCount;
	}
	public void setTotalListCount(int totalListCount) {
		this.totalListCount = totalListCount;
	}
	public int getCurrentIndex() {
		return currentIndex;
	}
	/**
	 * Only moves the position. The nowPlaying flags in playList change only in dataInit and
	 * createMediaPlayer.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	/**
	 * Position in playList of the current track. dataInit seeds it from the last bell id saved in
	 * the database, createMediaPlayer sets it, and onCompletion advances it in ONE_ENDLESS and
	 * SUFFLE.
	 */
	private int currentIndex = 0;
	/**
	 * Recorded when the mode switches into ONE_ENDLESS. onCompletion compares against it so the
	 * list plays through exactly once from that point.
	 */
	private int startIndex = 0;
	/**
	 * Invokes the method on this service. Reflection failures are logged and swallowed, so callers
	 * cannot tell whether the foreground state actually changed.
	 */
	void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			LogUtil.e("Unable to invoke method" + e.toString());
		} catch (IllegalAccessException e) {
			LogUtil.e("Unable to invoke method" + e.toString());
		}
	}
	
	/**
	 * Returns the live list, not a copy. dataInit replaces the reference on every non-empty
	 * reload, so a caller holding the old list will not see new rows.
	 */
	public ArrayList<PreviewListData> getPlayList() {
		return playList;
	}

	public PreviewDBClass getPrevDb() {
		return prevDb;
	}

	public void setPrevDb(PreviewDBClass prevDb) {
		this.prevDb = prevDb;
	}

	@Override
	public void onCreate() {
		LogUtil.e("************************************************");
		// mNM is needed by the fallback compat paths and by every notification builder, so it is
		// set before the reflection lookups that may return early.
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try {
			// getMethod searches public methods, inherited ones included, so the lookup finds
			// Service.startForeground and Service.stopForeground when the platform has them.
			mStartForeground = getClass().getMethod("startForeground",
				mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
				mStopForegroundSignature);
			// Returning here means super.onCreate() is reached only on the setForeground fallback
			// path.
			return;
		} catch (NoSuchMethodException e) {
		    // Running on an older platform.
    	    mStartForeground = mStopForeground = null;
    	}
		try {
    		mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
		} catch (NoSuchMethodException e) {
			// With neither API present, the service has no way to enter the foreground, so
			// creation fails with an exception.
			throw new IllegalStateException(
				"OS doesn't have Service.startForeground OR Service.setForeground!");
		}
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.e("*********************onStart***************************");
		LogUtil.i("intent = " + intent);
		// Legacy start hook. Nothing is read from the intent, and all setup happens in onBind
		// instead.
		super.onStart(intent, startId);
	}
	  public class MediaPlayerServiceBinder extends android.os.Binder {

          public MediaPlayerService getMediaPlayerService() {
              return MediaPlayerService.this;
          }

          @Override
          public void linkToDeath(DeathRecipient recipient, int flags) {
              // After registering the death recipient, the notification is also removed. Any
              // client that links to this binder's death clears the player notification as a side
              // effect.
              super.linkToDeath(recipient, flags);
              removeNotification();

          }
      }
      
	@Override
	public IBinder onBind(Intent arg0) {
		LogUtil.e("*********************onBind***************************");
		LogUtil.i("intent = " + arg0);
		// Runs on every bind: it reopens the DB, reloads the list and registers call-state
		// listeners again, in place of the previous ones.
		initMediaPlayerService();
		return mediaPlayerServiceBinder;
	}
	
	/**
	 * Has three independent steps, each in its own try block, so a database failure still lets the
	 * call listener be installed.
	 */
	private void initMediaPlayerService() {
		// 1. DB 설정
		random = new Random();
        try {
            // Closes the database opened by an earlier bind before opening a new one, then
            // dataInit rebuilds playList and currentIndex.
            if (prevDb != null) prevDb.close();
            prevDb = new PreviewDBClass(App.getAppContext());
            prevDb.open();
            dataInit();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        
		// 2. 전화 수신 리스너 설정
        try {
    		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		// API 31 and later use TelephonyCallback, which needs READ_PHONE_STATE. Without that
    		// permission, no call listener is installed on these versions.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					// Removes the callback from any previous bind before registering a new one, so
					// repeated binds do not stack duplicate listeners.
					if (callTelephonyStateListener != null) telephonyManager.unregisterTelephonyCallback(callTelephonyStateListener);
					callTelephonyStateListener = new CallTelephonyStateListener();
    				telephonyManager.registerTelephonyCallback(getMainExecutor(), callTelephonyStateListener);
    			}
    		} else {
    			// Same replace-on-rebind rule for the legacy listener: LISTEN_NONE unregisters the
    			// old one, then the new one listens for call state only.
    			if (callPhoneStateListener != null) telephonyManager.listen(callPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    			callPhoneStateListener = new CallPhoneStateListener();
    			telephonyManager.listen(callPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    		}
        } catch (Exception e) {
        }
        
	}

	/**
	 * Forwards call state to callStateChanged. It is registered with the main executor, so
	 * callbacks arrive on the main thread.
	 */
	private class CallTelephonyStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            callStateChanged(state);
        }
    }

    /**
     * Pre-API-31 equivalent. Only the call-state override does work; the signal-strength overrides
     * just defer to the superclass.
     */
    public class CallPhoneStateListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            callStateChanged(state);
            super.onCallStateChanged(state, incomingNumber);
        }

        @Override
        public void onSignalStrengthChanged(int asu) {
            super.onSignalStrengthChanged(asu);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
        }
    }

	@Override
	public void onDestroy() {
		LogUtil.e("*******************MediaPlayerService onDestroy*****************************");
		// The player is released before the notification is removed. releaseMediaPlayer also
		// abandons audio focus and sends onMediaPlayerServiceCompletion to the listener.
		releaseMediaPlayer();
		removeNotification();
		
		// Clears the static notification so a later instance starts without a stale one in the
		// custom notification paths.
		notification = null;
		if (prevDb != null) {
			prevDb.close();
		}
		// Each listener is non-null only if its registration branch ran, so only the registered
		// kind gets unregistered.
		if (callTelephonyStateListener != null) telephonyManager.unregisterTelephonyCallback(callTelephonyStateListener);
		if (callPhoneStateListener != null) telephonyManager.listen(callPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		super.onDestroy();
	}
    public MediaPlayerServiceListener getMediaPlayerServiceListener() {
        return mediaPlayerServiceListener;
    }
    public void setMediaPlayerServiceListener(MediaPlayerServiceListener mediaPlayerServiceListener) {
        this.mediaPlayerServiceListener = mediaPlayerServiceListener;
    }
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
    /**
     * Replacing the player here skips the listener wiring and audio focus request that
     * createMediaPlayer performs.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
	/**
	 * Opens a fresh database connection and rebuilds playList and currentIndex. It leaves the call
	 * listeners and Random as they are.
	 */
	public void dbReInit() {
        try {
            prevDb = new PreviewDBClass(App.getAppContext());
            prevDb.open();
            dataInit();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
	
	/**
     * 초기에 함
     */
	public void dataInit(){

        // Requires prevDb to be open. Columns are read by position 0 to 7, so the column order
        // returned by fetchAllList is part of the contract.
        Cursor c = prevDb.fetchAllList();
        if (c != null && c.getCount() > 0) {
        	
            // Saved by createMediaPlayer through insertNewLast. It is compared with equals for
            // each row, so it must be non-null whenever the cursor has rows.
            String lastBellIdx = prevDb.getLastBellIdx();
            totalListCount = c.getCount();
            
            // index counts rows from 0 and becomes each item's list position. For example, with
            // three rows where the second row's bell id equals lastBellIdx, currentIndex ends at 1
            // and only that item is flagged as playing.
            int index = 0;
            currentIndex = 0;
            c.moveToFirst();
            LogUtil.d("쿼리 불러온 커서 값 : " + c);
            playList = new ArrayList<PreviewListData>();

            while (!c.isAfterLast()) {
                int boardIdx = c.getInt(0);
                String bellId = c.getString(1);
                String title = c.getString(2);
                String singer = c.getString(3);
                String listen1URL = c.getString(4);
                String listen2URL = c.getString(5);
                String listen3URL = c.getString(6);
                String image_URL = c.getString(7);

                // Every row gets the same fixed type "B". The extra URL columns are kept even
                // though createMediaPlayer later reads URLs from the network response, not from
                // the list item.
                prevListObject = new PreviewListData(index, bellId, title, singer, listen1URL, listen2URL, listen3URL, image_URL, "B");

                // 현재 재생중인 리스트 반영
                if (lastBellIdx.equals(bellId)) {
                	prevListObject.setNowPlaying(true);
                	currentIndex = index;
                }

                
                if (prevListObject != null) {
                    playList.add(prevListObject);
                }
                prevListObject = null;
                c.moveToNext();
                index ++;
            }
            c.close();
        } else {
        	// An empty result clears the existing list in place. currentIndex and totalListCount
        	// keep their previous values.
        	if (playList != null) playList.clear();
            c.close();
        }
    }

    /**
     * Does nothing when audio focus is refused. Otherwise it builds a new player, starts async
     * preparation and records index as the current position.
     */
    private void createMediaPlayer(final PreviewDataResponse prevCast, int index) {
        try {
    		if (successfullyRetrievedAudioFocus()) {
                LogUtil.d("createMediaPlayer::cast = " + prevCast.getAlbum() + ", index = " + index);
                // The trimmed sec value picks the URL: "1" or "14" gives listen1, "2" or "16"
                // gives listen2, "3" or "18" gives listen3, "4" or blank gives listen4, and
                // anything else gives listen1. For example, " 16 " trims to "16" and plays
                // listen2URL.
                if (prevCast.getSec().trim().equals("1") || prevCast.getSec().trim().equals("14")) {
                    playUrl = prevCast.getListen1URL();


                } else if (prevCast.getSec().trim().equals("2") || prevCast.getSec().trim().equals("16")) {
                    playUrl = prevCast.getListen2URL();


                } else if (prevCast.getSec().trim().equals("3") || prevCast.getSec().trim().equals("18")) {
                    playUrl = prevCast.getListen3URL();


                } else if (prevCast.getSec().trim().equals("4") || prevCast.getSec().trim().equals("")) {
                    playUrl = prevCast.getListen4URL();


                } else {
                    playUrl = prevCast.getListen1URL();

                }
                isUserPause = false;

                // Always a new instance. netReqPreviewDataPlay calls releaseMediaPlayer just
                // before this, so only one player is alive at a time.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();

                // Holds a partial wake lock while playing, so playback continues with the screen
                // off. This needs the WAKE_LOCK permission.
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

                // Throws on a bad source. The catch below then releases the player, removes the
                // notification and reports an error.
                mediaPlayer.setDataSource(playUrl);
                mediaPlayer.setScreenOnWhilePlaying(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Returns at once; preparation finishes in onPrepared, which starts playback, or
                // fails through onError.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);

                currentIndex = index;

                // Keeps exactly one item flagged as playing: all flags are cleared, then the
                // current item is set. An index outside playList throws here and takes the error
                // path.
                for (int i = 0; i < playList.size(); i++) {
                    playList.get(i).setNowPlaying(false);
                }
                playList.get(currentIndex).setNowPlaying(true);
                // Persists the bell id so the next dataInit can restore currentIndex to this
                // track.
                getPrevDb().insertNewLast(playList.get(currentIndex).getBellId());

                if (mediaPlayerServiceListener != null) {
                    // The listener hears onMediaPlayerServiceStart here, when preparation begins,
                    // and again from onPrepared.
                    mediaPlayerServiceListener.onMediaPlayerServiceStart();
                }
                LogUtil.d("MediaPlayer playUrl = " + playUrl);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("error url = " + prevCast.getSec());

            // Any failure during setup tears everything down, so no half-built player or stale
            // notification remains.
            releaseMediaPlayer();
            removeNotification();

            if (mediaPlayerServiceListener != null) {
                mediaPlayerServiceListener.onMediaPlayerServiceError();
            }
        }
    }
	/**
	 * Stops the player without releasing it. A stopped MediaPlayer must be prepared again before
	 * start, so resuming needs a new createMediaPlayer call.
	 */
	public void stopMediaPlayer() {
        try {
            LogUtil.d("stopMediaPlayer()");
            if(mediaPlayer != null){
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            releaseMediaPlayer();
            removeNotification();
        }

    }
	/**
	 * Can be called repeatedly. With no player it skips straight to abandoning audio focus, but
	 * the listener still receives onMediaPlayerServiceCompletion on every call.
	 */
	public void releaseMediaPlayer() {
		if (BuildConfig.LOG) LogUtil.d(TAG, "releaseMediaPlayer::call, mediaPlayer release -> null", false);
        try {
            if(mediaPlayer != null){
                // stop runs only while playing. reset then release frees the native resources, and
                // the field is cleared so later null checks skip it.
                if (mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.stop();
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;

            }
        } catch (Exception e) {
            LogUtil.e(e);
            // If release fails, the reference is dropped anyway, so the next playback builds a
            // fresh player.
            mediaPlayer = null;
        }
		releaseAudioFocus();
		if (mediaPlayerServiceListener != null) {
			mediaPlayerServiceListener.onMediaPlayerServiceCompletion();
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.e("onError::mp = " + mp + ", what = " + what + ", extra = " + extra);
		releaseMediaPlayer();
		removeNotification();
		
		if (mediaPlayerServiceListener != null) {
			mediaPlayerServiceListener.onMediaPlayerServiceError();
		}
		return true;
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		try {
            if(mp != null && mediaPlayer.isPlaying()) {
                int cpa = mp.getCurrentPosition();
                int dur = mp.getDuration();
                LogUtil.i("buffer percent = " + percent + ",  position = " + cpa + ",  duration= " + dur);
                LogUtil.i("current time = " + DateUtil.getTimeFormatString(cpa) + ",  total time = " + DateUtil
                        .getTimeFormatString(dur));

            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
	}
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		LogUtil.i("mp = " + mp);
		if (mediaPlayerServiceListener != null) {
			mediaPlayerServiceListener.onMediaPlayerServiceSeekComplete();
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.e("onCompletion !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + getPlayMode());
		LogUtil.i("mp " + mp);

            // Passing isPlaying false makes the notification show the play icon while the next
            // step is decided.
            setNotification(prevObject.getTitle(), prevObject.getSinger(), prevObject.getImage(), false);

            //***********
            // 듣기 화면 UI갱신
            //***********
            try {
                // Both screens are updated through their static instances, independently of
                // mediaPlayerServiceListener, so each screen refreshes even when it is not the
                // bound listener.
                if (PreviewDetailActivity.getInstance() != null) {
                    PreviewDetailActivity.getInstance().onMediaPlayerServiceCompletion();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }

            //***********
            // 목록 화면 UI갱신
            //***********
            try {
                if (PreviewListActivity.getInstance() != null) {
                    PreviewListActivity.getInstance().onMediaPlayerServiceCompletion();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }

            if (mediaPlayerServiceListener != null) {
                mediaPlayerServiceListener.onMediaPlayerServiceCompletion();
            }
		switch (getPlayMode()) {
		case ONE_END:
			// ONE_END keeps the finished item as the current list object for the screens, then
			// releases the player and removes the notification.
			setCurrentPrevListObject(playList.get(currentIndex));
			releaseMediaPlayer();
			removeNotification();
			break;
		case ONE_REPLAY:
			// ONE_REPLAY fetches the same item again. netReqPreviewDataPlay releases the old
			// player and builds a new one at the same index.
			netReqPreviewDataPlay(playList.get(currentIndex), currentIndex);
			break;
		case ONE_ENDLESS:
			try
			{
				// ONE_ENDLESS stops after one full pass starting at startIndex. For size 5 and
				// startIndex 3, it plays 3, 4, 0, 1, 2 and stops after 2 because startIndex - 1
				// equals 2. From startIndex 0, it stops after the last item.
				if ( startIndex == 0 && currentIndex == playList.size() - 1 ) {
					releaseMediaPlayer();
					removeNotification();
				} else if ( startIndex - 1 == currentIndex ) {
					releaseMediaPlayer();
					removeNotification();
				} else {
					// Wraps from the last position back to 0, so the pass continues from the top
					// of the list.
					if ( currentIndex + 1 > playList.size() - 1 ) {
						currentIndex = 0;
					} else {
						currentIndex = currentIndex + 1;
					}
					netReqPreviewDataPlay(playList.get(currentIndex), currentIndex);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			break;
		case SUFFLE:
			try
			{
				// Picks any position with equal chance, including the track that just finished,
				// and never stops by itself. An empty list makes nextInt throw, and the catch logs
				// it.
				currentIndex = random.nextInt(playList.size());
				netReqPreviewDataPlay(playList.get(currentIndex), currentIndex);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			break;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.d(TAG, "onPrepared:mp " + mp);
		if(mediaPlayerServiceListener != null) {
			mediaPlayerServiceListener.onMediaPlayerServiceStart();
		}
		try {

            mediaPlayer.start();
            setNotification(prevObject.getTitle(), prevObject.getSinger(), prevObject.getImage(), true);
            LogUtil.i("mediaPlayer.getDuration() = " + mediaPlayer.getDuration());

        } catch (Exception e) {
            LogUtil.e("onPrepared:" + e);
        }
	}
	
	/**
	 * Ringing and off-hook both end playback fully, releasing the player and the notification.
	 * Idle only logs, so playback does not resume after a call.
	 */
	private void callStateChanged(int state) {
        try {
            if (mediaPlayer != null) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtil.i("TelephonyManager.CALL_STATE_IDLE , mediaPlayer.isPlaying() = " + mediaPlayer.isPlaying());
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        LogUtil.i("TelephonyManager.CALL_STATE_RINGING , mediaPlayer.isPlaying() = " + mediaPlayer.isPlaying());
                        // 전화가 오거나 나가거나 받으면 재생 중지
                        if (mediaPlayer.isPlaying()) {
                            releaseMediaPlayer();
                            removeNotification();

                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
	}
	
	/**
	 * audio focus request
	 */
	private boolean successfullyRetrievedAudioFocus() {
		// Asks for transient focus on the music stream. A missing AudioManager counts as 0, which
		// is not AUDIOFOCUS_REQUEST_GRANTED, so createMediaPlayer then skips playback.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = (audioManager != null) ? audioManager.requestAudioFocus(this,  AudioManager.STREAM_MUSIC
				, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) : 0;

		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	
	/**
	 * audio focus release
	 */
	private void releaseAudioFocus() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			// Called from releaseMediaPlayer, so every teardown gives focus back to other apps.
			audioManager.abandonAudioFocus(this);
		}
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Every kind of focus loss releases the player, including the duckable one. GAIN does
		// nothing, so playback never restarts when focus returns.
		switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            break;

        case AudioManager.AUDIOFOCUS_LOSS:
            // Lost focus for an unbounded amount of time. Stop playback and release media player
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            	releaseMediaPlayer();
            }

            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Lost focus for a short time; playback is stopped as well
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                releaseMediaPlayer();
            }
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // Lost focus for a short time; playback is stopped as well
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                releaseMediaPlayer();
            }
            break;
	    }

	}
	
	/**
	 * Asynchronous fetch-then-play. It encrypts the item's parameters, requests the track details
	 * and, on a "Y" result, stores them in prevObject and rebuilds the player at index.
	 */
	public void netReqPreviewDataPlay(final PreviewListData prevData, final int index) {
        try {
            if (BuildConfig.LOG) LogUtil.d(TAG, "netReqPreviewDataPlay::" + prevData.toString());

            // Key and IV come from string resources and configure the StringEncrypter that
            // encrypts the request parameters.
            String KEY = MediaPlayerService.this.getString(R.string.security_key);
            String VI = MediaPlayerService.this.getString(R.string.security_iv);
            StringEncrypter encrypter = new StringEncrypter(KEY, VI);

            // Only the UNKNOWN network state counts as offline; any other state sends the request.
            if(AndroidUtil.getNetworkState(MediaPlayerService.this) != NetworkInfo.State.UNKNOWN) {
                //서버에 네트워크 전송
                Retrofit retrofit = RetrofitCreator.createRetrofit();
                APIInterface arrayReqService = retrofit.create(APIInterface.class);
                // The encrypted parameter string is URL-encoded and becomes the whole query string
                // of this relative path, resolved against the base URL that RetrofitCreator
                // configures.
                String URL = "api/listen/listenall_api_noenc.asp?"+java.net.URLEncoder.encode(encrypter.encrypt(prevData.getParam()));
                Call<String> netPreviewData = arrayReqService.requestPreviewData(URL);
                // enqueue returns at once. The result arrives in one of the callbacks below, so
                // code after this call cannot assume the new track has started.
                netPreviewData.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (BuildConfig.LOG) LogUtil.d(TAG, "netReqPreviewDataPlay::" + response.code());

                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // This local copy shadows the field. The field is overwritten only
                                // when the result is "Y", so a failed request leaves the previous
                                // track's details in place.
                                PreviewDataResponse prevObject = PreviewDataResponse.fromJson(jsonObject);
                                if (prevObject != null) {
                                    if (prevObject.getResult().equals("Y")) {
                                        // Carries the list item's type over to the response,
                                        // because the response alone does not have it.
                                        prevObject.setPrevType(prevData.getPrevType());
                                        MediaPlayerService.this.prevObject = prevObject;
                                        // The old player is released before the new one is built,
                                        // so only one player exists at a time; index becomes
                                        // currentIndex inside createMediaPlayer.
                                        releaseMediaPlayer();
                                        createMediaPlayer(MediaPlayerService.this.prevObject, index);

                                    } else {
                                        // A non-"Y" result and an unparsable body both fall into
                                        // the catch below, which shows the same error toast.
                                        throw new NullPointerException();
                                    }
                                } else {
                                    throw new NullPointerException();
                                }
                            } catch (Exception e) {
                                Toast.makeText(App.getAppContext(), R.string.message_error_message, Toast
                                        .LENGTH_SHORT).show();
                                // Every error path follows the same pattern: a toast, then the
                                // listener is notified, the player is released and the previous
                                // track's notification is redrawn as paused. With no listener set,
                                // only the toast appears.
                                if (mediaPlayerServiceListener != null) {
                                    mediaPlayerServiceListener.onNetworkServiceError();
                                    releaseMediaPlayer();
                                    setNotification(prevObject.getTitle(), prevObject.getSinger(), prevObject.getImage(), false);

                                }
                            }
                        } else {
                            // A non-2xx HTTP response takes the same error path as a bad body.
                            Toast.makeText(App.getAppContext(), R.string.message_error_message, Toast.LENGTH_SHORT).show();
                            if (mediaPlayerServiceListener != null) {
                                mediaPlayerServiceListener.onNetworkServiceError();
                                releaseMediaPlayer();
                                setNotification(prevObject.getTitle(), prevObject.getSinger(), prevObject.getImage(), false);

                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable e) {
                        // Transport failure: the call is cancelled and the same error handling
                        // runs.
                        call.cancel();

                        LogUtil.e("서버 전송 실패: " + e.getMessage());
                        Toast.makeText(App.getAppContext(), R.string.message_error_message, Toast.LENGTH_SHORT).show();
                        if (mediaPlayerServiceListener != null) {
                            mediaPlayerServiceListener.onNetworkServiceError();
                            releaseMediaPlayer();
                            setNotification(prevObject.getTitle(), prevObject.getSinger(), prevObject.getImage(), false);

                        }

                    }
                });
            } else {
                // Offline case: no request and no toast; only the listener path runs, and only
                // when a listener is set.
                if (mediaPlayerServiceListener != null) {
                    mediaPlayerServiceListener.onNetworkServiceError();
                    releaseMediaPlayer();
                    setNotification(prevObject.getTitle(), prevObject.getSinger(), prevObject.getImage(), false);

                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
	}

	/**
	 * The notification code and completion code read this object's title, singer and image.
	 */
	public void setPrevObject(PreviewDataResponse prevObject) {
		this.prevObject = prevObject;
	}

	public PreviewDataResponse getPrevObject() {
		return prevObject;
	}
	
	public CastPlayMode getPlayMode() {
		return playMode;
	}
	
	/**
	 * Advances playMode one step around the cycle and shows a toast describing the new mode.
	 */
	public void changedPlayMode() {
		switch (playMode) {
		case ONE_END:
			playMode = CastPlayMode.ONE_REPLAY;
			Toast.makeText(App.getAppContext(), "재생중인 곡이 반복 재생됩니다." , Toast.LENGTH_SHORT).show();
			break;
		case ONE_REPLAY:
			playMode = CastPlayMode.ONE_ENDLESS;
			// Entering ONE_ENDLESS records the current position as where the single pass begins
			// and, wrapping around, ends.
			startIndex = currentIndex;
			Toast.makeText(App.getAppContext(), "재생목록이 전체 1번 재생됩니다." , Toast.LENGTH_SHORT).show();
			break;
		case ONE_ENDLESS:
			playMode = CastPlayMode.SUFFLE;
			Toast.makeText(App.getAppContext(), "재생목록이 랜덤 재생됩니다." , Toast.LENGTH_SHORT).show();
			break;
		case SUFFLE:
			playMode = CastPlayMode.ONE_END;
			Toast.makeText(App.getAppContext(), "재생중인 곡만 1번 재생됩니다." , Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	public void setUserPause(boolean isUserPause) {
		this.isUserPause = isUserPause;
	}

	/**
	 * Trims title and singer and hands them to the Glide-based media-style notification. A null
	 * title or singer throws at trim, which is only logged, so no notification appears.
	 */
	public void setNotification(final String pTitle, final String eTitle
			, final String thumbNail, final boolean isPlaying) {
		LogUtil.d(TAG, "setNotification::title = " + pTitle + ", singer = " + eTitle);
		try
		{
			String pTitle_ = pTitle.trim();
			String eTitle_ = eTitle.trim();

			LogUtil.e("setNotification::androidSdkVersion = " + Build.VERSION.SDK_INT);
			sendMediaControllerNotificationBigStyle(pTitle_, eTitle_, thumbNail, isPlaying);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Builds a RemoteViews notification with no buttons. getBitmapFromURL downloads the artwork
	 * while the caller waits, and any failure there falls back to album_bg.
	 */
	private void customNotification(String pTitle, String eTitle, String thumbNail) {
		if (BuildConfig.LOG) LogUtil.d("customNotification::pTitle = " + pTitle);
		if (BuildConfig.LOG) LogUtil.d("customNotification::eTitle = " + eTitle);
		if (BuildConfig.LOG) LogUtil.d("customNotification::thumbNail = " + thumbNail);

		try {
			Bitmap smallIcon = null;

			if (thumbNail != null && !thumbNail.equalsIgnoreCase("")) {
				LogUtil.d("이미지 있다. : " + thumbNail + " | " + thumbNail);
				smallIcon = getBitmapFromURL(thumbNail);
			} else {
				smallIcon = BitmapFactory.decodeResource(getApplicationContext().getResources()
						, R.drawable.album_bg);
			}
			if (smallIcon == null) {
				smallIcon = BitmapFactory.decodeResource(getApplicationContext().getResources()
						, R.drawable.album_bg);
			}

			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName()
					, R.layout.row_notification);

			remoteViews.setImageViewBitmap(R.id.notification_icon, smallIcon);
			remoteViews.setTextViewText(R.id.notification_title, pTitle);
			remoteViews.setTextViewText(R.id.notification_song, eTitle);

			// NotificationCompat.Builder 생성
			Intent aIntent = new Intent(this, PreviewDetailActivity.class);
			aIntent.putExtra(MediaPlayerService.INTENT_EXTRA_NOTIFICATION, true);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), aIntent
					, MuExtensions.Companion.getPendingIntentFlags(0));

			// When a notification already exists, only its content view is replaced and reposted
			// under the same ID. The builder below runs only when there is none yet.
			if (prevObject != null && notification != null) {
				notification.contentView = remoteViews;

				mNM.notify(NOTIFICATION_ID, notification);
			} else {

				NotificationCompat.Builder builder;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					// The channel is created once with low importance and no sound or vibration,
					// so track changes do not make the device beep.
					if (mNM.getNotificationChannel(App.CHANNEL_ID_PLAY) == null) {

						NotificationChannel notificationChannel = new NotificationChannel(App.CHANNEL_ID_PLAY,
								"음악 플레이어", NotificationManager.IMPORTANCE_LOW);
						notificationChannel.setSound(null, null);
						notificationChannel.enableVibration(false);

						mNM.createNotificationChannel(notificationChannel);
					}

					builder = new Builder(this, App.CHANNEL_ID_PLAY);

					builder.setContentTitle("음악 플레이어")
							.setLargeIcon(smallIcon)
							.setSmallIcon(R.drawable.icon_small_white)
							.setContentText(eTitle)
							.setDefaults(0)
							.setAutoCancel(false)
							.setTicker(eTitle)
							.setContent(remoteViews)
							.setOngoing(true)
							.setContentIntent(contentIntent)
					;
				} else {
					builder = new Builder(this, App.CHANNEL_ID_PLAY);
					builder.setContentTitle("음악 플레이어")
							.setLargeIcon(smallIcon)
							.setSmallIcon(R.drawable.icon_small_white)
							.setContentText(eTitle)
							.setDefaults(0)
							.setAutoCancel(false)
							.setTicker(eTitle)
							.setContent(remoteViews)
							.setOngoing(true)
					;
				}

				notification = builder.build();
			}

			// Android 10 and later pass the media-playback foreground service type along with the
			// notification.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
				startForeground(NOTIFICATION_ID, notification
						, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			} else {
				startForeground(NOTIFICATION_ID, notification);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Variant of customNotification with exit, previous, play/pause and next buttons. Each button
	 * broadcasts codes 0 to 3 to NotificationReceiver, and the same numbers serve as request codes
	 * so the four PendingIntents stay distinct.
	 */
	private void customNotification10(String pTitle, String eTitle, String thumbNail
			, boolean isPlaying) {
		if (BuildConfig.LOG) LogUtil.d("customNotification10::pTitle = " + pTitle);
		if (BuildConfig.LOG) LogUtil.d("customNotification10::eTitle = " + eTitle);
		if (BuildConfig.LOG) LogUtil.d("customNotification10::thumbNail = " + thumbNail);
		if (BuildConfig.LOG) LogUtil.d("customNotification10::isPlaying = " + isPlaying);

		try {
			Bitmap smallIcon = null;

			if (thumbNail != null && !thumbNail.equalsIgnoreCase("")) {
				LogUtil.d("이미지 있다. : " + thumbNail + " | " + thumbNail);
				smallIcon = getBitmapFromURL(thumbNail);
			} else {
				smallIcon = BitmapFactory.decodeResource(getApplicationContext().getResources()
						, R.drawable.album_bg);
			}

			if (smallIcon == null) {
				smallIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable
						.album_bg);
			}

			// NotificationCompat.Builder 생성
			Intent aIntent = new Intent(this, PreviewDetailActivity.class);

			aIntent.putExtra(MediaPlayerService.INTENT_EXTRA_NOTIFICATION, true);
			aIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), aIntent
					, MuExtensions.Companion.getPendingIntentFlags(0));
			PendingIntent pendingIntentExit = null;
			PendingIntent pendingIntentPrev = null;
			PendingIntent pendingIntentPlay = null;
			PendingIntent pendingIntentNext = null;
			Intent exitIntent = new Intent(this, NotificationReceiver.class);
			exitIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 0);
			pendingIntentExit = PendingIntent.getBroadcast(this, 0, exitIntent
					, MuExtensions.Companion.getPendingIntentFlags(0));

			Intent prevIntent = new Intent(this, NotificationReceiver.class);
			prevIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 1);
			pendingIntentPrev = PendingIntent.getBroadcast(this, 1, prevIntent
					, MuExtensions.Companion.getPendingIntentFlags(0));

			Intent playIntent = new Intent(this, NotificationReceiver.class);
			playIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 2);
			pendingIntentPlay = PendingIntent.getBroadcast(this, 2, playIntent
					, MuExtensions.Companion.getPendingIntentFlags(0));

			Intent nextIntent = new Intent(this, NotificationReceiver.class);
			nextIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 3);
			pendingIntentNext = PendingIntent.getBroadcast(this, 3, nextIntent
					, MuExtensions.Companion.getPendingIntentFlags(0));

			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName()
					, R.layout.row_notification10);

			remoteViews.setImageViewBitmap(R.id.notification_icon, smallIcon);
			remoteViews.setTextViewText(R.id.notification_title, pTitle);
			remoteViews.setTextViewText(R.id.notification_song, eTitle);

			remoteViews.setOnClickPendingIntent(R.id.notification10_exit_image_button, pendingIntentExit);
			remoteViews.setOnClickPendingIntent(R.id.notification10_prev_image_button, pendingIntentPrev);
			remoteViews.setOnClickPendingIntent(R.id.notification10_play_image_button, pendingIntentPlay);
			remoteViews.setOnClickPendingIntent(R.id.notification10_next_image_button, pendingIntentNext);

			// The play button's icon shows the action it will take: pause while playing, play
			// otherwise.
			if (isPlaying) {
				remoteViews.setImageViewResource(R.id.notification10_play_image_button, R.drawable.btn_notification_pause);
			} else {
				remoteViews.setImageViewResource(R.id.notification10_play_image_button, R.drawable.btn_notification_play);
			}

			if (prevObject != null && notification != null) {
				notification.contentView = remoteViews;
				mNM.notify(NOTIFICATION_ID, notification);
			} else {

				NotificationCompat.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					//채널 생성
					if (mNM.getNotificationChannel(App.CHANNEL_ID_PLAY) == null) {
						NotificationChannel notificationChannel = new NotificationChannel(App.CHANNEL_ID_PLAY,
								"음악 플레이어", NotificationManager.IMPORTANCE_LOW);
						notificationChannel.setSound(null, null);
						notificationChannel.enableVibration(false);
						mNM.createNotificationChannel(notificationChannel);

					}

					builder = new Builder(this, App.CHANNEL_ID_PLAY);
					builder.setContentTitle(pTitle)
							.setLargeIcon(smallIcon)
							.setSmallIcon(R.drawable.icon_small_white)
							.setContentText(eTitle)
							.setDefaults(0)
							.setAutoCancel(false)
							.setTicker(eTitle)
							.setContent(remoteViews)
							.setOngoing(true)
							.setContentIntent(contentIntent)
					;
				} else {
					// Before Android O, importance comes from the builder priority rather than a
					// channel, hence PRIORITY_HIGH here.
					builder = new Builder(this, App.CHANNEL_ID_PLAY);
					builder.setContentTitle(pTitle)
							.setLargeIcon(smallIcon)
							.setSmallIcon(R.drawable.icon_small_white)
							.setContentText(eTitle)
							.setDefaults(0)
							.setAutoCancel(false)
							.setTicker(eTitle)
							.setContent(remoteViews)
							.setOngoing(true)
							.setContentIntent(contentIntent)
							.setPriority(NotificationCompat.PRIORITY_HIGH)
					;
				}

				notification = builder.build();
			}

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
				startForeground(NOTIFICATION_ID, notification
						, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			} else {
				startForeground(NOTIFICATION_ID, notification);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	// Media session used by the media-style notification
	private MediaSessionCompat sessionCompat;
	/**
	 * Translates media session controls into the same NotificationReceiver broadcasts that the
	 * notification buttons send: custom action 0, previous 1, play and pause 2, next 3. Only seek
	 * is handled directly on the player.
	 */
	private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

		@Override
		public void onSeekTo(long pos) {
			if (BuildConfig.LOG) LogUtil.d(TAG, "mMediaSessionCallback::pos = " + pos);
			super.onSeekTo(pos);

			if (mediaPlayer != null) {
				// Moves the player directly; onSeekComplete then tells the listener when the seek
				// has finished.
				mediaPlayer.seekTo((int) pos);
			}

			// The reported state stays STATE_PLAYING with the new position, and keeps the actions
			// already offered.
			sessionCompat.setPlaybackState(new PlaybackStateCompat.Builder(sessionCompat.getController().getPlaybackState())
					.setState(PlaybackStateCompat.STATE_PLAYING, pos, 1f)
					.build());
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			if (BuildConfig.LOG) LogUtil.d(TAG, "onCustomAction::action = " + action + "//Bundle = " + extras);

			// Any custom action, not only the "Close" action registered on Android 13, sends the
			// exit code 0.
			Intent exitIntent = new Intent(MediaPlayerService.this, NotificationReceiver.class);
			exitIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 0);
			PendingIntent pendingIntentExit = PendingIntent.getBroadcast(MediaPlayerService.this, 0, exitIntent
					, MuExtensions.Companion.getPendingIntentFlags(0));
			try {
				pendingIntentExit.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}

			super.onCustomAction(action, extras);

		}


		/**
		 *    onSkipToNext() 버튼 이벤트
		 */
		@Override
		public void onSkipToNext() {
			if (BuildConfig.LOG) LogUtil.e("onSkipToNext()*********************************************");

			// Code 3 is the same code the notification's next button uses, and it doubles as the
			// request code so it matches that PendingIntent.
			final int NOTIFICATION_RECEIVER = 3;
			Intent prevIntent = new Intent(MediaPlayerService.this, NotificationReceiver.class);
			prevIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, NOTIFICATION_RECEIVER);
			PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(MediaPlayerService.this, NOTIFICATION_RECEIVER
					, prevIntent, MuExtensions.Companion.getPendingIntentFlags(0));
			try {
				pendingIntentPrev.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}

			super.onSkipToNext();
		}

		/**
		 *    onSkipToPrevious() 버튼 이벤트
		 */
		@Override
		public void onSkipToPrevious() {
			if (BuildConfig.LOG) LogUtil.d(TAG, "onSkipToPrevious())");

			// Code 1 matches the notification's previous button.
			final int NOTIFICATION_RECEIVER = 1;
			Intent prevIntent = new Intent(MediaPlayerService.this, NotificationReceiver.class);
			prevIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, NOTIFICATION_RECEIVER);
			PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(MediaPlayerService.this, NOTIFICATION_RECEIVER
					, prevIntent, MuExtensions.Companion.getPendingIntentFlags(0));
			try {
				pendingIntentPrev.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			super.onSkipToPrevious();
		}

		/**
		 *    onPlay() 버튼 이벤트
		 */
		@Override
		public void onPlay() {
			if (BuildConfig.LOG) LogUtil.d(TAG, "onPlay()");

			// Play and pause send the same code 2, so the receiver is not told which of the two
			// was pressed.
			final int NOTIFICATION_RECEIVER = 2;

			Intent playIntent = new Intent(MediaPlayerService.this, NotificationReceiver.class);
			playIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, NOTIFICATION_RECEIVER);
			PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(MediaPlayerService.this
					, NOTIFICATION_RECEIVER, playIntent, MuExtensions.Companion.getPendingIntentFlags(0));
			try {
				pendingIntentPlay.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			super.onPlay();
		}

		/**
		 *    onPause() 버튼 이벤트
		 */
		@Override
		public void onPause() {
			if (BuildConfig.LOG) LogUtil.d(TAG, "onPause()");

			final int NOTIFICATION_RECEIVER = 2;

			Intent playIntent = new Intent(MediaPlayerService.this, NotificationReceiver.class);
			playIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, NOTIFICATION_RECEIVER);
			PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(MediaPlayerService.this
					, NOTIFICATION_RECEIVER, playIntent, MuExtensions.Companion.getPendingIntentFlags(0));
			try {
				pendingIntentPlay.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			super.onPause();
		}
	};
	/**
	 * Loads the artwork asynchronously with Glide and posts the notification only when the load
	 * finishes. A failed load falls back to the album_bg resource.
	 */
	public void sendMediaControllerNotificationBigStyle(final String pTitle, final String eTitle
			, final String thumbNail, final boolean isPlaying) {
		if (BuildConfig.LOG) LogUtil.d(TAG, "sendMediaControllerNotificationBigStyle::thumbNail = " + thumbNail, false);

		//Glide.with() 시작
		Glide.with(getApplicationContext())
				.asBitmap()
				.load(thumbNail)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						sendMediaControllerNotification(pTitle, eTitle, resource, isPlaying);
					}

					@Override
					public void onLoadCleared(Drawable placeholder) {
						// Decodes the bundled default artwork so the notification still has a
						// large icon.
						Bitmap smallIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.album_bg);
						sendMediaControllerNotification(pTitle, eTitle, smallIcon, isPlaying);
					}

					@Override
					public void onLoadFailed(Drawable errorDrawable) {
						// A failed load is handled exactly like a cleared one: the default artwork
						// is used.
						onLoadCleared(errorDrawable);
					}
				});
	}
	/**
	 * Builds and posts the media-style foreground notification. It creates a fresh media session
	 * carrying the current duration and position, and adds explicit broadcast buttons below
	 * Android 13.
	 */
	public void sendMediaControllerNotification(final String pTitle, final String eTitle, final Bitmap bitmap, final boolean isPlaying) {
		if (BuildConfig.LOG) LogUtil.d(TAG, "sendMediaControllerNotification::pTitle = " + pTitle);
		if (BuildConfig.LOG) LogUtil.d(TAG, "sendMediaControllerNotification::eTitle = " + eTitle);
		if (BuildConfig.LOG) LogUtil.d(TAG, "sendMediaControllerNotification::isPlaying = " + isPlaying);

		// NotificationCompat.Builder 생성
		Intent aIntent = new Intent(this, PreviewDetailActivity.class);

		aIntent.putExtra(MediaPlayerService.INTENT_EXTRA_NOTIFICATION, true);
		aIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), aIntent
				, MuExtensions.Companion.getPendingIntentFlags(0));
		PendingIntent pendingIntentExit = null;
		PendingIntent pendingIntentPrev = null;
		PendingIntent pendingIntentPlay = null;
		PendingIntent pendingIntentNext = null;
		Intent exitIntent = new Intent(this, NotificationReceiver.class);
		exitIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 0);
		pendingIntentExit = PendingIntent.getBroadcast(this, 0, exitIntent
				, MuExtensions.Companion.getPendingIntentFlags(0));

		Intent prevIntent = new Intent(this, NotificationReceiver.class);
		prevIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 1);
		pendingIntentPrev = PendingIntent.getBroadcast(this, 1, prevIntent
				, MuExtensions.Companion.getPendingIntentFlags(0));

		Intent playIntent = new Intent(this, NotificationReceiver.class);
		playIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 2);
		pendingIntentPlay = PendingIntent.getBroadcast(this, 2, playIntent
				, MuExtensions.Companion.getPendingIntentFlags(0));

		Intent nextIntent = new Intent(this, NotificationReceiver.class);
		nextIntent.putExtra(NotificationReceiver.INTENT_NOTIFICATION_RECEIVER_NAME, 3);
		pendingIntentNext = PendingIntent.getBroadcast(this, 3, nextIntent
				, MuExtensions.Companion.getPendingIntentFlags(0));

		// resID is used only below Android 13, where the play/pause action is added by hand. It
		// shows the stop icon while playing and the play icon otherwise.
		int resID;
		if (isPlaying) {
			resID = R.drawable.gcm_btn_stop_off;
		} else {
			resID = R.drawable.gcm_btn_play_off;
		}

		if (BuildConfig.LOG) LogUtil.d(TAG, "sendMediaControllerNotification::sessionCompat = " + sessionCompat);
		if (BuildConfig.LOG) LogUtil.d(TAG, "sendMediaControllerNotification", false);

		// Every call creates a new session, so the previous one is released first and only one
		// session stays active.
		if (sessionCompat != null) {
			sessionCompat.release();
		}

		sessionCompat = new MediaSessionCompat(this, "MediaPlayerService");

		sessionCompat.setActive(true);
		// Duration comes from the live player and is 0 when none exists. The system uses it
		// together with the playback state to draw the seek bar.
		sessionCompat.setMetadata(
				new MediaMetadataCompat.Builder()
						.putLong(MediaMetadataCompat.METADATA_KEY_DURATION
								, mediaPlayer == null ? 0 : mediaPlayer.getDuration())
						.build()
		);

		// On Android 13 and later, the notification controls come from these session actions and
		// the "Close" custom action. Older versions show the addAction buttons instead, with seek
		// as the only session action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			sessionCompat.setPlaybackState(
					new PlaybackStateCompat.Builder()
							.setState(PlaybackStateCompat.STATE_PLAYING
									, mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition()
									, 1f)
							.setActions(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
									| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
									| PlaybackStateCompat.ACTION_SEEK_TO
									| PlaybackStateCompat.ACTION_PLAY_PAUSE)
							.addCustomAction("Close", "Close", R.drawable.gcm_btn_delete_off)
							.build());
		} else {
			sessionCompat.setPlaybackState(
					new PlaybackStateCompat.Builder()
							.setState(PlaybackStateCompat.STATE_PLAYING
									, mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition()
									, 1f)
							.setActions(PlaybackStateCompat.ACTION_SEEK_TO)
							.build());
		}

		// Attaching the callback routes the system's media controls to mMediaSessionCallback.
		sessionCompat.setCallback(mMediaSessionCallback);

		// The channel is created here too, since this path can run before any other builder has
		// made it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//채널 생성
			if (mNM.getNotificationChannel(App.CHANNEL_ID_PLAY) == null) {
				NotificationChannel notificationChannel = new NotificationChannel(App.CHANNEL_ID_PLAY, "음악 플레이어", NotificationManager.IMPORTANCE_LOW);
				notificationChannel.setSound(null, null);
				notificationChannel.enableVibration(false);

				mNM.createNotificationChannel(notificationChannel);
			}
		}

		// Notification 객체에 style 객체 추가
		MediaStyle mediaStyle;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mediaStyle = new MediaStyle().setMediaSession(sessionCompat.getSessionToken());
		} else {
			// The compact view shows actions 0, 1 and 2, in the order added below: previous,
			// play/pause and next.
			mediaStyle = new MediaStyle().setShowActionsInCompactView(0, 1, 2).setMediaSession(sessionCompat.getSessionToken());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			notification = new Builder(this, App.CHANNEL_ID_PLAY)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setSmallIcon(R.drawable.icon_small_white)
					.setStyle(mediaStyle)
					.setContentTitle(pTitle)
					.setContentText(eTitle).setLargeIcon(bitmap)
					.setOngoing(true).setDefaults(0).setAutoCancel(false)
					.setTicker(eTitle).setContentIntent(contentIntent)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.build();
		} else {
			notification = new Builder(this, App.CHANNEL_ID_PLAY)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setSmallIcon(R.drawable.icon_small_white)
					.addAction(R.drawable.gcm_btn_before_off, "Previous", pendingIntentPrev)
					.addAction(resID, "Pause", pendingIntentPlay)
					.addAction(R.drawable.gcm_btn_next_off, "Next", pendingIntentNext)
					.addAction(R.drawable.gcm_btn_delete_off, "Close", pendingIntentExit)
					.setStyle(mediaStyle)
					.setContentTitle(pTitle)
					.setContentText(eTitle).setLargeIcon(bitmap)
					.setOngoing(true).setDefaults(0).setAutoCancel(false)
					.setTicker(eTitle).setContentIntent(contentIntent)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.build();
		}

		if (BuildConfig.LOG) {
			LogUtil.d(TAG, "sendMediaControllerNotification::AAA::notification = " + notification);
			LogUtil.d(TAG, "sendMediaControllerNotification::AAA::sessionCompat = " + sessionCompat);
			LogUtil.d(TAG, "sendMediaControllerNotification::AAA::mediaPlayer = " + mediaPlayer);

		}
		try
		{
			// Android 10 and later declare the media-playback foreground type here, as the other
			// builders do.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				startForeground(NOTIFICATION_ID, notification
						, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			} else {
				startForeground(NOTIFICATION_ID, notification);
			}

		} catch (Exception e) {
			// If entering the foreground fails, the notification is still posted, without
			// foreground status, under the same ID.
			if (BuildConfig.LOG) LogUtil.d(TAG, "sendMediaControllerNotification::exception = " + e);
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
				notificationManager.notify(NOTIFICATION_ID, notification);
			} else {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
			}
		}

	}

	/**
	 * Does nothing while the static notification is null. Otherwise it leaves the foreground state
	 * and cancels the ID. The field stays set, so a later call repeats the same steps.
	 */
	public void removeNotification() {
		if (BuildConfig.LOG) LogUtil.d(TAG, "removeNotification()::notification = " + notification);
		if (notification != null) {
			// true removes the notification while leaving the foreground; the explicit cancel
			// below also clears a notification that was posted through notify after
			// startForeground failed.
			stopForeground(true);
			try
			{
				if (BuildConfig.LOG) LogUtil.d(TAG, "노티 삭제 removeNotification~~~~~~~~~~~~~~~~~~~~");

				NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationmanager.cancel(NOTIFICATION_ID);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
	

	/**
		 * 이미지 URL로부터 Bitmap 객체 만들어서 반환하는 메서드
		 * @param urlString 이미지 URL
	 * @return Bitmap 객체
	 */
public static Bitmap getBitmapFromURL(String urlString) {

	// Download that blocks the caller. A malformed URL, a connection error or any other exception
	// returns null, and decodeStream also returns null for data it cannot decode.
	Bitmap bitmap = null;

	try {
		URL url = new URL(urlString);
		String protocol = url.getProtocol().toLowerCase();

		HttpURLConnection conn = null;

		// Both branches make the same calls. For https the connection is cast to
		// HttpsURLConnection, which openConnection returns for that protocol.
		if ("https".equals(protocol)) {
			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();

		} else {
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.connect();

		}



		InputStream is = conn.getInputStream();
		bitmap = BitmapFactory.decodeStream(is);

	} catch (Exception ex) {
		ex.printStackTrace();
		return null;
	}

	return bitmap;
}


	public int getStartIndex() {
		return startIndex;
	}
	/**
	 * Setting this directly changes where a ONE_ENDLESS pass stops, as traced in onCompletion.
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

}
