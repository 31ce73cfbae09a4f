/*
 * Downloads one MP3 over HTTPS into a file named after its title under the external MP3 folder,
 * resuming a partial file with an HTTP Range request. The constructor compares the local file
 * length with the expected size through setDownloadState and binds the views. It then either
 * starts a worker thread or reports success at once. The worker streams into the file and posts
 * progress, stop and failure updates to the UI thread through networkHandler. The shared
 * downloadFlag lets the stop button, the close button and the back key end the loop after the
 * current chunk. On success, the saved path is set on the Mp3Info, a R.id.received_succeeded
 * message goes to the callback handler, and the dialog closes 3 seconds later.
 */
package com.elrotec.android.bell365season2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotec.android.bell365season2.data.Mp3Info;
import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.media.mp3.CurrentDownloadMp3State;
import com.elrotec.android.bell365season2.media.mp3.DownloadMp3InitState;
import com.elrotec.android.bell365season2.ui.DefaultProgressDialog;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadMp3Popup extends Dialog implements DownloadMp3InitState, CurrentDownloadMp3State {

    private static final String TAG = "[DownloadMp3Popup]";

    private MainActivity context = null;
	private Handler callback = null;
	private Mp3Info mp3Info = null;	
	private int curPosition = 0;
	private String mp3FileLocalFullPath = "";
	
	private ProgressBar downloadProgressBar = null;
	private TextView downloadSizeTextView = null;
	private TextView downloadPercentTextView = null;
	private TextView downloadStateTextView = null;
	private ImageButton downloadButton = null;
	private ImageButton downloadStopButton = null;
	
	/**
	 * Streams are fields so the worker's finally block can close them on every exit path.
	 */
	FileOutputStream fos = null;
	BufferedInputStream bis = null;
	
	private int downloadInitState = DownloadMp3InitState.DOWNLOAD_NEW_START;
	/**
	 * DOWNLOADING means a download is running and NO_DOWNLOADING means idle; the show/hide button
	 * methods keep this value in step with which buttons are visible.
	 */
	private int downloadingState = CurrentDownloadMp3State.NO_DOWNLOADING;
	/**
	 * totalBytes holds the response length. downloadBytes counts all bytes in the file, including
	 * a resumed starting offset, and is read by the posted progress runnables.
	 */
	private int totalBytes = 0;
	private int downloadBytes = 0;
	
	byte[] buffer = new byte[2048];
	
	/**
	 * Set true when a download starts and false by stop, close or back. The worker checks it after
	 * each written chunk.
	 */
	private boolean downloadFlag = false;
	/**
	 * Kept so the download button can refuse to start while an earlier thread is still running.
	 */
	private Thread downloadThread = null;
	
	public DownloadMp3Popup(MainActivity context, Mp3Info mp3Info, Handler callback) {
		super(context, R.style.Bell365DownloadDialog);
		LogUtil.d("DownloadMp3Popup()");
		this.context = context;
		this.mp3Info = mp3Info;
		this.callback = callback;
		
		setTitle(R.string.label_mp3_download_dialog_title);
		setContentView(R.layout.dialog_mp3_download_popup);
		
		String mp3SaveFolder = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new);
		// mkdirs creates any missing folders so the later createNewFile can succeed.
		new File(mp3SaveFolder).mkdirs();
		// toFileName replaces path separators, so a title such as A/B becomes the file A_B.mp3.
		this.mp3FileLocalFullPath = mp3SaveFolder + "/" + toFileName(mp3Info.getTitle()) + ".mp3";
		
		LogUtil.d("isMoreDownloadMp3 : " + isAppendMp3File(this.mp3FileLocalFullPath, mp3Info.getFileSize()));
		LogUtil.d("local file size : " + getDownloadStartPosition(this.mp3FileLocalFullPath));
		LogUtil.d("download mp3 size : " + mp3Info.getFileSize());
		
		// Must run before bindUiEvent, which picks the message and buttons from downloadInitState.
		setDownloadState(mp3Info, new File(mp3FileLocalFullPath));
		
		bindUiEvent();
		
		//set init state...
		if(this.downloadInitState == DownloadMp3InitState.DOWNLOAD_NEW_START
				|| this.downloadInitState == DownloadMp3InitState.DOWNLOAD_RESUME
				|| this.downloadInitState == DownloadMp3InitState.DOWNLOAD_FILESIZE_ERROR){
			
			// For DOWNLOAD_RESUME this replaces the download button that bindUiEvent showed,
			// because the download starts here anyway.
			showStopButton();
			
			//start mp3 download...
			startMp3Download();
			
		}else{
			
			// Only DOWNLOAD_COMPLETE gets here, so success is reported without any network access.
			downloadSuccessProcess();
		}
		
	}
	
	private static String toFileName(String title){
		if(title == null){
			return null;
		}
		// A null title stays null, and string concatenation in the constructor then gives the name
		// null.mp3.
		return title.replace('/', '_').replace(File.separatorChar, '_');
	}
	
	private void setDownloadState(Mp3Info mp3Info, File mp3File){
		// State rules, comparing local length with the expected size: DOWNLOAD_NEW_START means
		// empty or missing, DOWNLOAD_RESUME means a shorter partial file to resume,
		// DOWNLOAD_COMPLETE means an equal size so the file is complete, and
		// DOWNLOAD_FILESIZE_ERROR means a longer file that gets rewritten from the start.
		if(mp3File.length() > 0 && mp3File.length() < mp3Info.getFileSize()){
			//do next download....
			downloadInitState = DownloadMp3InitState.DOWNLOAD_RESUME;
		}else if(mp3File.length() == mp3Info.getFileSize()){
			// download finish....
			downloadInitState = DownloadMp3InitState.DOWNLOAD_COMPLETE;
		}else if(mp3File.length() > mp3Info.getFileSize()){
			// local file is larger than the download
			downloadInitState = DownloadMp3InitState.DOWNLOAD_FILESIZE_ERROR;
		}else{
			downloadInitState = DownloadMp3InitState.DOWNLOAD_NEW_START; // new download mp3 file download...
		}
		
		LogUtil.d("initDownloadStat : " + downloadInitState);
	}
	
	/**
	 * Used only for logging. It returns true while the local length is below the expected size,
	 * for example 400 < 1000.
	 */
	private boolean isAppendMp3File(String filePath, int downloadMp3FileSize){
		
		File localMp3File = new File(mp3FileLocalFullPath);
		if(localMp3File.length() < downloadMp3FileSize){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns 0 for a missing file; feeds the initial progress, size text and percentage.
	 */
	private long getDownloadStartPosition(String mp3FilePath){
		File localMp3File = new File(mp3FileLocalFullPath);
		if(localMp3File.exists()){
			return localMp3File.length();
		}else{
			return 0;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Closes the shared DefaultProgressDialog once this popup becomes visible.
		DefaultProgressDialog.getInstance().closeDialog();
	}

	private void bindUiEvent(){		
		
		TextView title = (TextView)findViewById(R.id.mp3_title);
		title.setText(this.mp3Info.getTitle());
		
		downloadProgressBar = (ProgressBar)findViewById(R.id.mp3_download_progressbar);
		downloadProgressBar.setProgress(curPosition);		
		// Max is set before the saved length because ProgressBar clamps progress to its current
		// max, which would otherwise cut it off at the old limit.
		downloadProgressBar.setMax(this.mp3Info.getFileSize());
		downloadProgressBar.setProgress((int)getDownloadStartPosition(this.mp3FileLocalFullPath));
		
		downloadSizeTextView = (TextView)findViewById(R.id.mp3_download_size);
		downloadSizeTextView.setText(getDownloadStartPosition(this.mp3FileLocalFullPath) + "/" + mp3Info.getFileSize());
		
		downloadPercentTextView = (TextView)findViewById(R.id.mp3_download_percent);
		// Worked example: 400 of 1000 bytes gives (int)(0.4 * 100) = 40%.
		int percent = (int)((double)getDownloadStartPosition(this.mp3FileLocalFullPath)/mp3Info.getFileSize() * 100);
		downloadPercentTextView.setText(percent + "%");
		
		downloadStateTextView = (TextView)findViewById(R.id.mp3_download_state_message);
		
		//다운로드... 버튼
		downloadButton = (ImageButton)findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A stopped download whose thread is still reading must end before a new one starts.
				if (downloadThread != null && downloadThread.isAlive()) return;
				final View viewInner = v;
				// Clicks are disabled for one second so a double tap cannot start two downloads.
				viewInner.setClickable(false);
				
				//start mp3 download...
				downloadFlag = true;
				showStopButton();
				File downloadMp3File = new File(mp3FileLocalFullPath);
				// Recomputes the state from the file's current length, so a restart after a stop
				// resumes from the bytes already written.
				setDownloadState(mp3Info, downloadMp3File);
				startMp3Download();
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						viewInner.setClickable(true);
					}
				}, 1000);
			}
		});
		
		//중단 버튼...
		downloadStopButton = (ImageButton)findViewById(R.id.btn_download_stop);
		downloadStopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//적당 시간 대기...
				final View viewInner = v;
				viewInner.setClickable(false);
				
				// download flag set false...
				downloadFlag = false;
				showDownloadButton();
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						viewInner.setClickable(true);
					}
				}, 1000);
			}
		});
		
		//닫기 버튼
		ImageButton closeButton = (ImageButton)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The dialog closes at once, while the worker stops after its current chunk and
				// closes the file in its finally block.
				downloadFlag = false; // 다운로드 중지 시키고...
				dismiss();				
			}
		});
		
		if(this.downloadInitState == DownloadMp3InitState.DOWNLOAD_NEW_START){
			downloadStateTextView.setText(R.string.message_mp3_download_start);
			showStopButton();
		}else if(this.downloadInitState == DownloadMp3InitState.DOWNLOAD_COMPLETE){
			downloadStateTextView.setText(R.string.message_mp3_download_success);
			hideDownloadNStopButton();
		}else if(this.downloadInitState == DownloadMp3InitState.DOWNLOAD_RESUME){
			downloadStateTextView.setText(R.string.message_mp3_resume_downloading);
			showDownloadButton();
		}else if(this.downloadInitState == DownloadMp3InitState.DOWNLOAD_FILESIZE_ERROR){
			downloadStateTextView.setText(R.string.message_mp3_download_start);
			showStopButton();
		}
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		
	}
	
	/**
	 * The three button helpers switch visibility and keep downloadingState in step with it.
	 */
	private void showStopButton(){
		this.downloadingState = CurrentDownloadMp3State.DOWNLOADING;
		downloadButton.setVisibility(View.GONE);
		downloadStopButton.setVisibility(View.VISIBLE);
	}
	
	private void hideDownloadNStopButton(){
		this.downloadingState = CurrentDownloadMp3State.NO_DOWNLOADING;
		downloadButton.setVisibility(View.GONE);
		downloadStopButton.setVisibility(View.GONE);
	}
	
	private void showDownloadButton(){
		this.downloadingState = CurrentDownloadMp3State.NO_DOWNLOADING;
		downloadStopButton.setVisibility(View.GONE);
		downloadButton.setVisibility(View.VISIBLE);
	}
	
	private void startMp3Download(){
		LogUtil.d("startMp3Download : " + this.mp3FileLocalFullPath);
		
		final File file = new File(this.mp3FileLocalFullPath);
		// Creating an empty file first means a missing file and a zero-length file behave the
		// same.
		if(file.exists() == false){
			//make new file...
			try {
				LogUtil.d("file create new");
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.d("file create error : " + e.getMessage());
			}
		}
		
		downloadFlag = true; // 파일을 새로 생성할 경우 시작했다고 인식...
		downloadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpsURLConnection conn = null;
				
				//대상 로컬 파일의 길이 확인 보다 길면 처음부터 다시 다운받고 아니면 파일 길이 만큼 이후로 다운을 받는다.... 처음엔 0이라서 0부터...
				try {
					URL url = new URL(mp3Info.getDownloadUrl());
					conn = (HttpsURLConnection)url.openConnection();
					LogUtil.d("run() download url : " + mp3Info.getDownloadUrl());
				} catch (IOException e) {
					downloadFlag = false; // finish...
					networkHandler.post(new Runnable() {						
						@Override
						public void run() {
							Toast.makeText(context, R.string.message_mp3_download_fail, Toast.LENGTH_SHORT).show();
							dismiss();
						}
					});
					
					return;
				}
				
				long currentStartLength = 0;
				// The starting offset follows the state: only RESUME starts at the existing file
				// length.
				switch(downloadInitState){
				case DownloadMp3InitState.DOWNLOAD_NEW_START:
					currentStartLength = 0;
					break;
				case DownloadMp3InitState.DOWNLOAD_RESUME:
					currentStartLength = file.length();
					break;
				case DownloadMp3InitState.DOWNLOAD_COMPLETE:
					return;
				case DownloadMp3InitState.DOWNLOAD_FILESIZE_ERROR:
					currentStartLength = 0;
					break;
				}
				
				LogUtil.d("current start length : " + currentStartLength);
				if(currentStartLength > 0){					
					// For a 400-byte partial file this sends bytes=400-, so the server returns
					// only the remaining part, which is then appended.
					conn.setRequestProperty("Range", "bytes=" + currentStartLength + "-");
					LogUtil.d("Range : " + currentStartLength + "-");
				}
				
				// The Range header has to be set before this call, because reading the content
				// length connects, and request properties can't be set after connecting. For a
				// range response the length covers only the remaining part, so progress is
				// measured against mp3Info.getFileSize() instead.
				totalBytes = conn.getContentLength();
				LogUtil.d("content length : " + totalBytes);
				
				try {
					switch(downloadInitState){
					case DownloadMp3InitState.DOWNLOAD_NEW_START:
						fos = new FileOutputStream(file, false);
						break;
					case DownloadMp3InitState.DOWNLOAD_RESUME:
						// Only DOWNLOAD_RESUME appends to the file; the other states truncate it,
						// matching the Range start of 0 for those states.
						fos = new FileOutputStream(file, true);
						break;
					case DownloadMp3InitState.DOWNLOAD_COMPLETE:
						//이 부분은 진입하지 않겠지만 최종 작업 처리를 위해서...
						return;
					case DownloadMp3InitState.DOWNLOAD_FILESIZE_ERROR:
						fos = new FileOutputStream(file, false);
						break;
					}
					
					bis = new BufferedInputStream(conn.getInputStream());
					int read = 0;
					downloadingState = CurrentDownloadMp3State.DOWNLOADING;
					// Counting starts at the offset; for example, a resume from 400 bytes reaches
					// 2448 after one full 2048-byte read.
					downloadBytes = (int)currentStartLength;					
					while((read = bis.read(buffer)) != -1){

						fos.write(buffer, 0, read);
						downloadBytes += read;						

						// Views are updated only through networkHandler, which is bound to the
						// looper of the thread that built the dialog. Each runnable reads
						// downloadBytes when it runs, so it may show a later count.
						networkHandler.post(new Runnable() {							
							@Override
							public void run() {
								downloadProgressBar.setProgress(downloadBytes);
								// Worked example: 1448 of 2896 bytes gives 50%.
								int percent = (int)((downloadProgressBar.getProgress()/(double)mp3Info.getFileSize()) * 100);
								downloadPercentTextView.setText(percent + "%");
								downloadSizeTextView.setText(downloadBytes + "/" + mp3Info.getFileSize());
							}
						});

						LogUtil.d("startMp3Download::download bytes : " + downloadBytes);
						
						// The flag is checked after the write, so the last chunk read is always
						// saved before stopping.
						if(downloadFlag == false) break;						
					}					
				} catch (IOException e) {
					// On a read or write failure, the finally block closes both streams, then the
					// posted runnable shows the failure toast and closes the dialog. Any partial
					// file stays on disk.
					networkHandler.post(new Runnable() {						
						@Override
						public void run() {
							downloadFlag = false; // finish...
							Toast.makeText(context, R.string.message_mp3_download_fail, Toast.LENGTH_SHORT).show();
							dismiss();
						}
					});
					return;
				} finally {
					if(bis != null){
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if(fos != null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					LogUtil.d("file size : " + file.length());
				}
				
				// A loop that ends with the flag still true counts as success. An IOException
				// returns above, after the failure is posted.
				if(downloadFlag == false){
					networkHandler.post(new Runnable() {						
						@Override
						public void run() {
							Toast.makeText(context, R.string.message_mp3_download_stop, Toast.LENGTH_SHORT).show();							
							showDownloadButton();
						}
					});
				}else{
					networkHandler.post(new Runnable() {						
						@Override
						public void run() {
							// DOWNLOAD_COMPLETE is set first so a new tap on download would skip work,
							// because setDownloadState also recomputes it from the file length.
							downloadInitState = DownloadMp3InitState.DOWNLOAD_COMPLETE;
							downloadStateTextView.setText(R.string.message_mp3_download_success);
							hideDownloadNStopButton();
							downloadSuccessProcess();
						}
					});
					
				}
			}
		});
		downloadThread.start();
	}
	
	Handler networkHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	private void downloadSuccessProcess(){
		mp3Info.setSavedFilePath(mp3FileLocalFullPath);
		
		// The callback receives the Mp3Info with its saved path set, under the message id
		// R.id.received_succeeded.
		Message successMessage = callback.obtainMessage(R.id.received_succeeded);
		successMessage.obj = mp3Info;
		successMessage.sendToTarget();
		
		// The success message stays visible for 3 seconds before the dialog dismisses itself.
		new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				dismiss();
			}
		}, 3000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// Back only clears the flag and consumes the key, so the dialog stays open while
				// the worker stops and shows the download button.
				downloadFlag = false;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
