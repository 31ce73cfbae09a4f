package com.elrotec.android.bell365season2.media;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.ui.DialogUtils;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class DownloadMediaPlayer{
	private static final String TAG = "[DownloadMediaPlayer]";
	/**
	 * Bound to the looper of the thread that first loads this class, because the singleton below
	 * creates it then. All posted UI updates and player swaps run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * 96 * 10 / 8 = 120 in integer arithmetic. It is only written to the log in testMediaBuffer.
	 */
	private static final int INTIAL_KB_BUFFER = 96*10/8;//assume 96kbps*10secs/8bits per byte
	
	private Context context;
	private int totalKbRead = 0;

	private MediaPlayer mediaPlayer;
	private File downloadingMediaFile;
	private boolean isInterrupted;
	private long mediaLengthInKb, mediaLengthInSeconds;

	// progressbar of mediaplayer
	private SeekBar progressBar;
	private ImageButton playButton;
	private Dialog progressDialog;
	// Play/Replay 의 시간을 보여준다.
	private TextView textPlayed;
	
	
	private int counter = 0;
	/**
	 * One shared instance. Every caller shares its player, files, handlers and interrupt flag.
	 */
	private static DownloadMediaPlayer downloadMediaPlayer = new DownloadMediaPlayer();
	
	/**
	 * Always returns the same eagerly created instance.
	 */
	public static DownloadMediaPlayer getInstance(){
		
		return downloadMediaPlayer;
	}

	/** Listener 를 통해서, 다른 스레드의 상황을 이 스레드에 전달 **/
	private Handler callbackHandler = null;

	
	public void startStreaming(Context context, Handler listernerHandler, String mediaUrl) throws IOException
	{
		this.context = context;
		this.callbackHandler = listernerHandler;
		// Passing zero lengths means no size or duration is known in advance.
		startStreaming(mediaUrl, 0, 0);
	}
	
	public void startStreaming(Context context, Handler listernerHandler, String mediaUrl, SeekBar progressBar) throws IOException
	{
		this.context = context;
		this.callbackHandler = listernerHandler;
		this.progressBar = progressBar;
		startStreaming(mediaUrl, 0, 0);
	}

	public void startLocal(Context context, Handler listernerHandler, String filePathName, SeekBar progressBar) {
		this.context = context;
		this.callbackHandler = listernerHandler;
		this.progressBar =	progressBar;
		startSaveFileMediaPlayer(filePathName);
	}

	/**
	 * Releases any current player and clears the interrupt flag, then downloads on a new thread.
	 * Playback starts only after the whole file has arrived.
	 */
	public void startStreaming(final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException
	{
		LogUtil.d("[DEBUG]", "DownloadMediaPlayer :: startStreaming :" + mediaUrl);
		this.mediaLengthInKb = mediaLengthInKb;
		this.mediaLengthInSeconds = mediaLengthInSeconds;
		/** mediaPlayer 선언전에, 기존의 mediaPlayer 를 정지한다 **/
		closeMediaPlayer();
        // Reset here so that an earlier interrupt() does not stop this new download at its first
        // chunk.
        isInterrupted = false;
		Runnable r = new Runnable() {
			public void run() {
				try {
					downloadAudioIncrement(mediaUrl);
					
				}catch (IOException e) {
					LogUtil.e("Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl + "   " + e);
					// Sent to callbackHandler from the worker thread. The handler delivers it on
					// its own looper.
					Message.obtain(callbackHandler, R.id.received_failed).sendToTarget();
					return;
				}
				
			}
		};
		new Thread(r).start();
	}

	private void closeMediaPlayer()
	{
		LogUtil.d("closeMediaPlayer()");
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
	}
	/**
	 * 노래 파일을 다운로드 한다. 저장위치는 downloadAudio 참고
	 * @param songId 저장될 파일명으로 사용됨
	 * @param mediaUrl 원본 노래 url
	 * @param mediaLengthInKb 파일 크기
	 * @param mediaLengthInSeconds 파일 재생 시간
	 * @throws IOException
	 */
	public void startDownloading(final int songId, final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException
	{
		LogUtil.d("DownloadMediaPlayer :: startDownloading :" + mediaUrl);
		this.mediaLengthInKb = mediaLengthInKb;
		this.mediaLengthInSeconds = mediaLengthInSeconds;
		// mediaFile을 다운로드 받기 전에, 기존의 mediaPlayer 가 실행되고 있으면 정지시킨다
		closeMediaPlayer();
		isInterrupted = false;
		
		Runnable r = new Runnable() {
			public void run() {
				try {
					downloadAudio(songId, mediaUrl);
				}catch (IOException e) {
					LogUtil.e(getClass().getName()+"Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl + e);
					Message.obtain(callbackHandler, R.id.received_failed).sendToTarget();
					return;
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * InputStream 을 이용해서 media file 을 다운로드 한 후 재생을 시작함.
	 * @param mediaUrl 요청할 media url
	 * @throws IOException
	 */
	public void downloadAudioIncrement(final String mediaUrl) throws IOException {
		LogUtil.d("downloadAudioIncrement() - "+ isInterrupted() + ", Request media url = " + mediaUrl);

		// Sent before connecting, so listeners see a start even when the connection fails.
		Message.obtain(callbackHandler, PlayerState.SONG_DOWNLOAD_START).sendToTarget();
		InputStream is = null;
		
		try {
			URL url = new URL(mediaUrl.replace("http://","https://"));
			HttpURLConnection urlConnection;
            if(url.getProtocol().toLowerCase().equals("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            }else{
                urlConnection = (HttpURLConnection) url.openConnection();
            }
			is = urlConnection.getInputStream();
			
			// Fixed name in the cache directory. Each streaming download replaces the file left by
			// the previous one.
			downloadingMediaFile = new File(context.getCacheDir(), "downloadingMedia.dat");
			
			if (downloadingMediaFile.exists()) {
				LogUtil.d("downloadingMediaFile.exist => delete");
				downloadingMediaFile.delete();
			}
			
			FileOutputStream out = new FileOutputStream(downloadingMediaFile);
			byte buf[] = new byte[2048];
			int totalBytesRead = 0, numread;
			// Stops when read returns 0 or -1.
			while ((numread = is.read(buf)) > 0) {
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				// Counts 1000 bytes per KB. For example, 2,500,000 bytes gives 2500.
				totalKbRead = totalBytesRead / 1000;

				// Checked after the write, so the chunk just read is already in the file when the
				// loop stops.
				if (isInterrupted()) {
					break;
				}
				
			}
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("downloadAudioIncreament Error : " + e.getMessage());
			// Connection and write errors end here. Listeners get received_failed instead of an
			// exception, and nothing is played.
			Message.obtain(callbackHandler, R.id.received_failed).sendToTarget();
			DialogUtils.closeDialog(progressDialog);
			return;
		} finally {
			
			LogUtil.d("stream end : " + totalKbRead);
			if (is != null) {
				is.close();
			}
		}
		
		// The dialog is closed on every path, including errors.
		DialogUtils.closeDialog(progressDialog);
		// 연결된 상태로 Audio가 완전히 다운됨.
		if (isInterrupted())
			return;
		// mediaPlayer 시작을 시킨다.
		Message.obtain(callbackHandler, PlayerState.SONG_DOWNLOAD_END).sendToTarget();
		// Both calls post to the same handler, so they run in order. The copy made in
		// startMediaPlayer finishes before fireDataFullyLoaded deletes downloadingMediaFile.
		testMediaBuffer();
		fireDataFullyLoaded();
		
	}

	/**
	 * 파일로 저장한다. 저장위치는 context 의 classics 디렉토리
	 * @param songId : 파일명으로 사용됨
	 * @param mediaUrl:
	 * @throws IOException
	 */
	public void downloadAudio(int songId, final String mediaUrl) throws IOException {
		URL url = new URL(mediaUrl);
		URLConnection ucon = url.openConnection();
		ucon.connect();
		InputStream is = ucon.getInputStream();
		if (is == null) {
			LogUtil.e("Unable to create InputStream for mediaUrl:" + mediaUrl);
		}
		
		// Saved as "<songId>.dat" in the app's private "classics" directory. A download for the
		// same id overwrites it.
		downloadingMediaFile = new File(context.getDir("classics", Context.MODE_PRIVATE), songId +".dat");
		if(downloadingMediaFile.exists()){
			downloadingMediaFile.delete();
		}
		FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		
		try {
			byte buf[] = new byte[2048];
			int totalBytesRead = 0, numread ;
			while ((numread = is.read(buf)) > 0) {
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				totalKbRead = totalBytesRead / 1000;
				if (isInterrupted()) {
					break;
				}
			}

		} catch (Exception e) {
			downloadingMediaFile.delete();
			throw e;
		} finally {
			out.close();

			if(is != null) {
				is.close();
			}

		}
		DialogUtils.closeDialog(progressDialog);
		// 완전히 다운 성공
		if (!isInterrupted()) {
			LogUtil.d("DEBUG", "Song Download And Save Success ===> song id : " + songId);
			Message message = new Message();
			message.what = PlayerState.SONG_DOWNLOAD_END;
			callbackHandler.sendMessage(message);
		}else{
			// 사용자가 취소했으면 중단된 것이니까 삭제하면 됨
			downloadingMediaFile.delete();
		}
	}
	
	/** 다운로드가 중지 되는 경우에는 다운로드 파일을 삭제함. **/
	public void cancelDownloadAutio(){
		// Only removes the file. A running download loop is stopped by interrupt(), not here.
		if (downloadingMediaFile != null && downloadingMediaFile.exists()) {
			downloadingMediaFile.delete();
		}
	}

	/**
	 * MediaPlayer 를 중지시킨다.
	 */
	private void stopMediaPlayer() {
		LogUtil.d("stopMediaPlayer");
		
		if (mediaPlayer != null) {
			try {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					try {
						mediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				LogUtil.d("MediaPlayer Exception : " + e.getMessage());
			}finally{
				// Release runs even when stop() throws, so the field is always null afterwards.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		
	}

	/**
	 * Runs on the handler thread. With no player, it starts one from the downloaded file.
	 * Otherwise it swaps in new data once 1000 ms or less of playback remain.
	 */
	private void testMediaBuffer() {
		LogUtil.d("DownloadMediaPlayer :: testMediaBuffer()");
		Runnable updater = new Runnable() {
			public void run() {
				// mediaPlayer가 존재하지 않는 경우 새로 시작한다.
				if (mediaPlayer == null) {
					LogUtil.d("[DEBUG]", "totalKbRead : " + totalKbRead + ", INIT BUFFER : " + INTIAL_KB_BUFFER);
					try {
						LogUtil.d("DownloadMediaPlayer :: testMediaBuffer() :: startMediaPlayer()");
						startMediaPlayer();
						
						Message message = new Message();
						message.what = PlayerState.SONG_PLAY_START;
						callbackHandler.sendMessage(message);
						
					} catch (Exception e) {
						LogUtil.e("Error copying buffered conent." + e);
					}
					// Test to see if what we loaded is about to finish, if so then grab the remaining and add it to the existing media player!
				} else if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000) {
					LogUtil.d("[DEBUG]", "DownloadMediaPlayer :: testMediaBuffer() :: transferBufferToMediaPlayer()");
					transferBufferToMediaPlayer();
				}
			}
		};
		handler.post(updater);
	}

	/**
	 * 스트리밍 모드에서 음악 재생을 시작하는 메소드이다.
	 * downloadAudioIncrement()에서 다운로드가 끝난 후
	 * testMediaBuffer()를 통해 실행 된다.
	 */
	private void startMediaPlayer() {
		LogUtil.d("DEBUG", "DownloadMediaPlayer :: startMediaPlayer()");
		try {
			// mediaPlayer 생성
			File bufferedFile = new File(context.getCacheDir(), "playingMedia" + (counter++) + ".dat");
			// Copies rather than moves. The source stays until fireDataFullyLoaded deletes it.
			moveFile(downloadingMediaFile, bufferedFile);

			LogUtil.e("Buffered File path: " + bufferedFile.getAbsolutePath());
			LogUtil.e("Buffered File length: " + bufferedFile.length());
			
			// The player is already prepared here, so getDuration() is valid for the progress bar
			// max. It holds the file open, so the copy can be deleted at once.
			mediaPlayer = createMediaPlayer(bufferedFile);
			bufferedFile.delete();
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			initPlayProgressUpdater();
			startPlayProgressUpdater();
			fireDataPlayingUpdate();
		} catch (IOException e) {
			LogUtil.e("Error initializing the MediaPlayer." + e);
			return;
		}
	}

	private void initPlayProgressUpdater() {
		if(this.progressBar !=null && mediaPlayer != null){
			this.progressBar.setMax(this.mediaPlayer.getDuration());
		}
	}

	/**
	 * 저장된 파일을 재생하는 Method
	 * @param filePathName 저장된 파일명 (full path)
	 */
	public void startSaveFileMediaPlayer(String filePathName){
		LogUtil.d("DEBUG","startSaveFileMediaPlayer : " + filePathName);
		closeMediaPlayer();
		try {
			if (!App.isScopedStorageMode()) {
				mediaPlayer = createMediaPlayer(new File(filePathName));
			} else{
				mediaPlayer =  createMediaPlayerScopedStorage(filePathName);
			}
			mediaPlayer.start();
			if(callbackHandler != null) {
				Message message = new Message();
				message.what = PlayerState.SONG_PLAY_START;
				callbackHandler.sendMessage(message);
			}
			initPlayProgressUpdater();
			startPlayProgressUpdater();
			fireDataPlayingUpdate();
		} catch (IOException e) {
			LogUtil.e("Error initializing the MediaPlayer." + e);
			return;
		}

	}

	/**
	 * MediaPlayer 를 생성하고, 리스너를 붙인다.
	 * @param mediaFile 재생할 파일
	 * @return 준비된 MediaPlayer
	 * @throws IOException
	 */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				LogUtil.d("DEBUG", "Play End Message Send");
				setPlayedDuration();
				if (callbackHandler != null) {
					Message message = new Message();
					message.what = PlayerState.SONG_PLAY_COMPLETE;
					callbackHandler.sendMessage(message);
				}
				// Delayed 1000 ms so the final progress and time are set after the last periodic
				// update.
				handler.postDelayed(playEndNotification, 1000);
			}
		});
		
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.e("Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
				// Returning false makes MediaPlayer call the completion listener, so errors also
				// send SONG_PLAY_COMPLETE.
				return false;
			}
		});
		
		mPlayer.setDataSource(new FileInputStream(mediaFile).getFD());
		mPlayer.prepare();
		return mPlayer;
	}

	private MediaPlayer createMediaPlayerScopedStorage(String filePathName) throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				LogUtil.d("DEBUG", "Play End Message Send");
				setPlayedDuration();
				if (callbackHandler != null) {
					Message message = new Message();
					message.what = PlayerState.SONG_PLAY_COMPLETE;
					callbackHandler.sendMessage(message);
				}
				handler.postDelayed(playEndNotification, 1000);
			}
		});

		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.e("Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
				return false;
			}
		});
		// In scoped storage mode the path is parsed as a Uri and resolved through the context.
		mPlayer.setDataSource(context, Uri.parse(filePathName));
		mPlayer.prepare();
		return mPlayer;
	}



	/**
	 * Download 될 때 새로 추가되는 BUFFER 를 MediaPlayer에 전달한다.
	 * 요약하자면 버퍼만큼 mediaPlayer 에 전달해주는 메소드이다.
	 */
	private void transferBufferToMediaPlayer() {
		try {
			// First determine if we need to restart the player after transferring data...e.g. perhaps the user pressed pause

			// isPlaying 에 따라 mediaPlayer 실행 여부 결정
			boolean wasPlaying = mediaPlayer.isPlaying();
			int curPosition = mediaPlayer.getCurrentPosition();
			// 처음 위치로 이동한다.
			mediaPlayer.seekTo(0);

			LogUtil.d("DEBUG", "DownloadMediaPlayer :: transferBufferToMediaPlayer() :: curPosition = " + curPosition + ", wasPlaying = " + wasPlaying);

			File oldFile = new File(context.getCacheDir(), "playingMedia" + (counter - 1) + ".dat");
			File bufferedFile = new File(context.getCacheDir(), "playingMedia" + (counter++) + ".dat");
			bufferedFile.deleteOnExit();

			moveFile(downloadingMediaFile, bufferedFile);

			mediaPlayer.pause();
			
			mediaPlayer = createMediaPlayer(bufferedFile);
			mediaPlayer.seekTo(0);

			boolean hasEnded = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000);
	        /*
	         * Restart if any of these apply:
	         * 1. It was already playing.
	         * 2. The end of the playing file had previously been reached.
	         */
			if(wasPlaying || hasEnded){
				mediaPlayer.start();
			}
			
			// Lastly delete the previously playing buffered File as it's now been transferred to the currently playing buffer file.
			oldFile.delete();
		} catch (Exception e) {
			LogUtil.e("Error updating to newly loaded content." + e);
		}
	}


	/**
	 * 현재 재생 시간을 LogCat 과 textPlayed 에 표시함
	 * 시간을 읽지 못하면 00:00 을 표시함
	 */
	private void fireDataPlayingUpdate() {
		Runnable updater = new Runnable() {
			public void run() {
				String curPlayString = "00:00";
				try{
					long curPlayTime = mediaPlayer.getCurrentPosition();
					curPlayString = DownloadMediaPlayer.getSongDurationTime(curPlayTime);
				}catch (IllegalStateException e){

				}catch (Exception e){
					LogUtil.e(e);
				}
				LogUtil.d("DEBUG", "curPlay Time Test = " + curPlayString);
				if (textPlayed != null){
					textPlayed.setText(curPlayString);
				}
			}
		};
		handler.post(updater);
	}

	/**
	 * Milliseconds to "mm:ss". Values of 1000 or less give "00:00". For example, 185000 becomes
	 * 185 s, which is "03:05". Minutes do not wrap into hours: 3,725,000 gives "62:05".
	 */
	public static String getSongDurationTime(long durationTime){
		if(durationTime <= 1000)
			return "00:00";
		durationTime = durationTime/1000;
		String time;
		time = String.format("%02d", durationTime/60);
		time += ":";
		time += String.format("%02d", durationTime%60);

		return time;
	}

	/**
	 * 완전히 전체 Feed 가 완료 되었을 때 다운로드 받은 임시 파일을 지워 준다.
	 * handle 이 필요함.
	 */
	private void fireDataFullyLoaded() {
		LogUtil.d("fireDataFullyLoaded");
		Runnable updater = new Runnable() {
			public void run() {
				downloadingMediaFile.delete();
			}
		};
		handler.post(updater);
	}


	public MediaPlayer getMediaPlayer(){
		return mediaPlayer;
	}

	/**
	 * Reschedules itself every 1000 ms while playing. The chain stops once isPlaying is false. An
	 * IllegalStateException counts as not playing.
	 */
	public void startPlayProgressUpdater() {
		if(mediaPlayer != null)
		{
			boolean isPlaying = false;
			try {
				isPlaying = mediaPlayer.isPlaying();
			}catch(IllegalStateException e){
			}

			Runnable restart = new Runnable() {
				public void run() {
					setPlayedDuration();
					startPlayProgressUpdater();
				}
			};
			if(isPlaying){
				handler.postDelayed(restart, 1000);
			}
		}
	}
	/**
	 * Updates the seek bar in milliseconds, matching the max set from getDuration(), and then
	 * refreshes the time text.
	 */
	private void setPlayedDuration() {
		LogUtil.d("DEBUG","setPlayedDuration()");
		if(progressBar != null && mediaPlayer!= null){
			try{
				int position = mediaPlayer.getCurrentPosition();
				progressBar.setProgress(position);
			}catch(IllegalStateException e){
			}
			fireDataPlayingUpdate();
		}
	}

	/**
	 * 재생 중이면 10초 앞으로 이동한다.
	 */
	public void nextSeek()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			// Only while playing. A paused player ignores skips.
			int toPosition = mediaPlayer.getCurrentPosition() + 10000;
			mediaPlayer.seekTo(toPosition);
		}
	}

	/**
	 * 재생 중이면 10초 뒤로 이동한다.
	 */
	public void preSeek()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			int toPosition = mediaPlayer.getCurrentPosition() - 10000;
			mediaPlayer.seekTo(toPosition);
		}
	}

	/**
	 * 다운로드를 중단 상태로 표시하고 MediaPlayer 를 중지시킨다.
	 */
	public void interrupt() {
		// The flag is set first, so the download loops stop at their next chunk, and then playback
		// is stopped and released.
		LogUtil.d("interrupt()");
		setInterrupted(true);

		stopMediaPlayer();

	}
	/**
	 * oldlocation 의 내용을 newlocation 으로 복사한다.
	 * Opperated as a synchronous process, doesn't return until complete.
	 */
	public void moveFile(File oldlocation, File newlocation) throws IOException {

		// A missing source throws IOException. startMediaPlayer catches it and only logs it.
		if (oldlocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldlocation));
			// false truncates any existing target instead of appending to it.
			BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(newlocation, false));
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException ex) {
				// The original exception's message is replaced by one naming both paths.
				throw new IOException("IOException when transferring " + oldlocation.getPath() + " to " + newlocation.getPath());
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException ex) {
					LogUtil.e("Error closing files when transferring " + oldlocation.getPath() + " to " + newlocation.getPath());
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring " + oldlocation.getPath() + " to " + newlocation.getPath());
		}
	}

	/*
	 * Getters&Setters
	 */
	
	public void setMediaPlayer(MediaPlayer mediaPlayer){
		this.mediaPlayer = mediaPlayer;
	}
	public void pause() {
		if(mediaPlayer != null){
			try{
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}catch(IllegalStateException e)
			{

			}
		}
	}

	public void start() {
		if(mediaPlayer != null){
			try{
				mediaPlayer.start();
			}catch(IllegalStateException e)
			{

			}
			startPlayProgressUpdater();
	        fireDataPlayingUpdate();
		}
	} 
	
	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public void setInterrupted(boolean isInterrupted) {
		this.isInterrupted = isInterrupted;
	}

	public boolean isInterrupted() {
		return isInterrupted;
	}
	
	/*
	 * Since text view is an UI element and we use runnable and handler to runs on UI thread.
	 */
	Runnable playEndNotification = new Runnable()
	{
		// Shows the full duration on the bar and the text, so the display ends at the track length
		// rather than at the last polled position.
		public void run() {
			if(mediaPlayer != null)
			{
				try {
					if(progressBar != null)
					{
						progressBar.setProgress(mediaPlayer.getDuration());
					}
					String curPlayTime = DownloadMediaPlayer.getSongDurationTime(mediaPlayer.getDuration());
					if (textPlayed != null){
						textPlayed.setText(curPlayTime);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
