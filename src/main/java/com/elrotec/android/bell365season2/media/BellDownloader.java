/*
 * Downloads a sound over HTTP(S) on a background thread and saves it as an MP3, then reports to a
 * caller-supplied Handler. Success sends received_succeeded with the SoundInfo; failure sends
 * received_failed with a short code string. startDownload stores the context, handler and sound in
 * the single shared instance and prepares the folders, then runs downloadAudio on a new thread.
 * downloadAudio picks one of three save routes: app folders on external storage when scoped
 * storage mode is off, public Ringtones/Notifications/Alarms folders when legacy external access
 * is granted, or MediaStore through ScopedStorageUtil. Every call shares that one instance, so the
 * context and handler in use are those of the latest startDownload.
 */
package com.elrotec.android.bell365season2.media;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.data.SoundInfo;
import com.elrotec.android.bell365season2.storage.ScopedStorageUtil;
import com.elrotec.android.bell365season2.utils.LogUtil;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Singleton that holds the state of the download most recently started.
 */
public class BellDownloader {
	
	private static final String TAG = "[BellDownloader]";
    /**
     * Created when the class loads, so getInstance hands back this same object rather than
     * building a new one.
     */
    private static BellDownloader bellDownloader = new BellDownloader();
    private Context context = null;
    private SoundInfo soundInfo = null;
    private Handler handler = null;
    /**
     * Running total in decimal kilobytes, truncated: after 2,500 bytes it holds 2.
     */
    private int totalKbRead = 0;
    /**
     * Target file of the latest direct-to-disk download; it is not set on the MediaStore route.
     */
    private File downloadingMediaFile;

    private BellDownloader() {
    }

    public static BellDownloader getInstance() {

        if (bellDownloader == null)
            bellDownloader = new BellDownloader();
        return bellDownloader;
    }

    
    /**
     * Returns at once; the download itself runs on a new plain Thread, and any exception escaping
     * downloadAudio becomes received_failed with code "0".
     */
    public void startDownload(Context context, Handler handler, final SoundInfo soundInfo) {
    	
    	this.context = context;
    	this.handler = handler;
        this.soundInfo = soundInfo;
        // Runs on the calling thread and reads string resources through context, so it must come
        // after the context field is assigned.
        initContentPath();

        Runnable runnable = new Runnable() {
            public void run() {
            	
                try {
                    downloadAudio(soundInfo);
                } catch (Exception e) {
                	// Code "0" covers errors not handled inside downloadAudio, such as a bad URL
                	// or a connection that fails to open.
                	sendHandlerMessage(R.id.received_failed,"0");	
                }
            	
            }
        };

        new Thread(runnable).start();
    }

    
    /**
     * Only acts when scoped storage mode is off. mkdir creates just the last path segment, so a
     * folder appears only if its parent already exists, and its result is not checked.
     */
    public void initContentPath() {
    	if(!App.isScopedStorageMode()) {
	        File file = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell365_new));  
	        LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell365_new):" + SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell365_new));
	        if (file.exists() == false) {
	            LogUtil.d("file.exists():" + "false");
	            file.mkdir();
	        }

	        file = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_media_new));
	        LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_media_new):" + SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_media_new));
	        if (file.exists() == false) {
	            LogUtil.d("file.exists():" + "false");
	            file.mkdir();
	        }

	        file = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_audio_new));
	        LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_audio_new):" + SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_audio_new));
	        if (file.exists() == false) {
	            LogUtil.d("file.exists():" + "false");
	            file.mkdir();
	        }
	        
	        File bellRepoFile = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell_repo_new));
	        LogUtil.d("SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell_repo_new):" + SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell_repo_new));
	        if (bellRepoFile.exists() == false) {
	            LogUtil.d("bellRepoFile.exists():" + "false");
	            bellRepoFile.mkdir();
	        }
	        // A .nomedia file tells Android's media scanner to skip a folder, so removing it lets
	        // sounds saved here be indexed and offered as ringtones, notifications or alarms.
	        if(bellRepoFile.exists()) {
	        	File nomediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH +context.getString(R.string.path_bell_repo_new)+"/.nomedia");
	        	if(nomediaFile.exists()) {
	        		nomediaFile.delete();
	        	}
	        }
	        
	        
	        File notificationRepoFile = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_notification_repo_new));
	        if(notificationRepoFile.exists() == false) {
	        	notificationRepoFile.mkdir();
	        }
	        if(notificationRepoFile.exists()) {
	        	File nomediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH +context.getString(R.string.path_notification_repo_new)+"/.nomedia");
	        	if(nomediaFile.exists()) {
	        		nomediaFile.delete();
	        	}
	        }
	        File alrmasRepoFile = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_alrams_repo_new));
	        if(alrmasRepoFile.exists() == false) {
	        	alrmasRepoFile.mkdir();
	        }
	        if(alrmasRepoFile.exists()) {
	        	File nomediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH +context.getString(R.string.path_alrams_repo_new)+"/.nomedia");
	        	if(nomediaFile.exists()) {
	        		nomediaFile.delete();
	        	}
	        }
    	}
    }

  
    /**
     * Needs context and handler already set by startDownload. Each route reports its own failure
     * code: "2" null stream, "3" app folders, "4" public folders, "5" temp copy, "6"–"8"
     * MediaStore.
     */
    public void downloadAudio(SoundInfo soundInfo) throws Exception {

    	LogUtil.d("soundInfo getDownloadUrl = " + soundInfo.getDownloadUrl());
    
    	URL url = new URL(soundInfo.getDownloadUrl().replace("http://", "https://"));
    	
    	HttpsURLConnection conHttps = null;
    	HttpURLConnection con = null;
    	
    	if(url.getProtocol().toLowerCase().equals("https")) {
    		conHttps = (HttpsURLConnection) url.openConnection();
		} else {
			con = (HttpURLConnection) url.openConnection();
		}
    	
    	InputStream is = null;
    	
        if(conHttps != null) {
        	is = conHttps.getInputStream();
		} else {
			is = con.getInputStream();
		}
        // Reported before any file or folder for this sound is touched.
        if (is == null) {
        	sendHandlerMessage(R.id.received_failed,"2");
            return;
        }

        // This route writes with java.io straight into the folders prepared by initContentPath.
        if(!App.isScopedStorageMode()) { // -> Scope 설정 적용 하지 않음

	        // This default path is kept for any type the switch does not list, so type 3 (media)
	        // also lands in the bell folder.
	        String soundFilePath = SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_bell_repo_new)+"//"+soundInfo.getTitle()+".mp3";
	        // 구분( 1: Bell, 2:Notification, 3:media, 4. Alrams )
	        String title = soundInfo.getTitle();
	        switch (soundInfo.getSettingType()) {
		        case 1:
		        	soundFilePath = SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_bell_repo_new)+"//"+title+".mp3";
		        	break;
		
		        case 2:
		        	soundFilePath = SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_notification_repo_new)+"//"+title+".mp3";
		        	break;
		        	
		        case 4:
		        	soundFilePath = SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_alrams_repo_new)+"//"+title+".mp3";
		        	break;
	        }
	
	        LogUtil.d("저장 위치1111 : " + soundFilePath );
	        // The title is checked only after the path is built but before anything is written;
	        // "a/b" fails because getName gives "b.mp3", not "a/b.mp3".
	        if(!isPlainFileName(title+".mp3")) {
	        	is.close();
	        	sendHandlerMessage(R.id.received_failed,"3");
	        	return;
	        }
	        // The path is recorded before the copy, so after a failure the SoundInfo still holds a
	        // path whose file may be partial.
	        soundInfo.setSavedFilePath(soundFilePath);
	
	        downloadingMediaFile = new File(soundFilePath);
	        // Deleting first makes a same-titled download replace the old file instead of keeping
	        // it.
	        if(downloadingMediaFile.exists()) {
	        	downloadingMediaFile.delete();
	        }
	        FileOutputStream out = new FileOutputStream(downloadingMediaFile);
	        try {
	            byte buf[] = new byte[2048];                    // We read in and write out the data in 2K chunks
	            int bytesRead = 0;
	            int totalRead = 0;
	            do {
	                bytesRead = is.read(buf);
	                if (bytesRead <= 0) {
	                    break;
	                }
	
	                out.write(buf, 0, bytesRead);
	                totalRead += bytesRead;
	                totalKbRead = totalRead / 1000;
	
	            } while (true);
	
	            // mp3 ID3 title tag insert
	            AudioFile f = AudioFileIO.read(downloadingMediaFile);
	            // Rewrites the ID3 title to the SoundInfo title once the whole body is on disk; a
	            // file the tag library cannot parse throws and is reported as code "3".
	            f.getTag().setTitle(soundInfo.getTitle());
	            LogUtil.d("getTAG:"+f.getTag().toString());
	            f.commit();
	
	            // The success message carries the SoundInfo, whose saved path the receiver can
	            // use.
	            sendHandlerMessage(R.id.received_succeeded,soundInfo);
	
	        } catch (Exception e) {
	        	LogUtil.d("ERROR:"+e.toString());
	        	sendHandlerMessage(R.id.received_failed,"3");
	        } finally {
	            // Both streams are closed on success and failure alike; an exception from close
	            // here escapes to startDownload's catch.
	            out.close();
	            if(is != null) {
	            	is.close();
	            }
	        }
        
        } else {
        	// Scoped storage is in use but legacy external access is still granted, so the code
        	// writes directly into the public Ringtones, Notifications or Alarms folders. Types
        	// other than 1, 2 and 4 keep the Ringtones folder.
        	if(App.isExternalStorageLegacy()) {
        		
        		String title = soundInfo.getTitle();
        		String fileName = title+".mp3";
        		String filePath = "";
        		switch (soundInfo.getSettingType()) {
   		        default:
   		        case 1:
   		        	// default sits with case 1, so type 3 and any unknown type save to the
   		        	// Ringtones folder.
   		        	filePath = SaveForderData.EXTERNAL_ROOT_PATH +File.separator+ Environment.DIRECTORY_RINGTONES+context.getString(R.string.path_ringtones_scope);
   		        	break;
   		        case 2:
   		        	filePath = SaveForderData.EXTERNAL_ROOT_PATH +File.separator+ Environment.DIRECTORY_NOTIFICATIONS+context.getString(R.string.path_notification_scope);
   		        	break;
   		        case 4:
   		        	filePath = SaveForderData.EXTERNAL_ROOT_PATH +File.separator+ Environment.DIRECTORY_ALARMS+context.getString(R.string.path_alrams_scope);
   		        	break;
        		}
        		
        		File fileDirectory = new File(filePath);

    			// mkdirs creates every missing parent, unlike the single-level mkdir in
    			// initContentPath.
    			if(!fileDirectory.isDirectory()){
    				fileDirectory.mkdirs();
    			}
     
	   	        // java.io.File collapses the doubled separator, so the file opened is
	   	        // filePath/title.mp3.
	   	        String soundFilePath = filePath+"//"+fileName;
	
		        LogUtil.d("저장 위치 : " + soundFilePath );
		        // Same name check as the app-folder route, but reported as code "4".
		        if(!isPlainFileName(fileName)) {
		        	is.close();
		        	sendHandlerMessage(R.id.received_failed,"4");
		        	return;
		        }
		        soundInfo.setSavedFilePath(soundFilePath);
		
		        downloadingMediaFile = new File(soundFilePath);
		        if(downloadingMediaFile.exists()) {
		        	downloadingMediaFile.delete();
		        }
		        FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		        try {
		            byte buf[] = new byte[2048];                    // We read in and write out the data in 2K chunks
		            int bytesRead = 0;
		            int totalRead = 0;
		            do {
		                bytesRead = is.read(buf);
		                if (bytesRead <= 0) {
		                    break;
		                }
		                out.write(buf, 0, bytesRead);
		                totalRead += bytesRead;
		                totalKbRead = totalRead / 1000;
		
		            } while (true);
		
		            // mp3 ID3 title tag insert
		            AudioFile f = AudioFileIO.read(downloadingMediaFile);
		            f.getTag().setTitle(soundInfo.getTitle());
		            LogUtil.d("getTAG:"+f.getTag().toString());
		            f.commit();
		            sendHandlerMessage(R.id.received_succeeded,soundInfo);
		
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	LogUtil.d("ERROR:"+e.toString());
		        	sendHandlerMessage(R.id.received_failed,"4");
		        } finally {
		            out.close();
		            if(is != null) {
		            	is.close();
		            }
		        }
        	} else {
        		
        		// 벨소리 다운 파일 복사
        		if(soundInfo.getSettingType() == 1) {
        			String filePath = context.getFilesDir().getAbsolutePath() + context.getString(R.string.path_ringtones_scope);
        			// A fixed name means each ringtone download overwrites the previous temporary
        			// copy.
        			String fileName = "tempRingtone.mp3";
        			String soundFilePath = filePath + File.separator + fileName;
    				
    				LogUtil.d("내부 저장 위치 : " + soundFilePath );
    				
    				File fileDirectory = new File(filePath);
    				if(!fileDirectory.isDirectory()){
    					fileDirectory.mkdirs();
    				}
    				File file = new File(soundFilePath);
    				
    				if(file.exists()) {
    					file.delete();
    				}
    				
    				FileOutputStream out = new FileOutputStream(file);
    		        try {
    		            byte buf[] = new byte[2048];                    // We read in and write out the data in 2K chunks
    		            int bytesRead = 0;
    		            int totalRead = 0;
    		            do {
    		                bytesRead = is.read(buf);
    		                if (bytesRead <= 0) {
    		                    break;
    		                }
    						
    		                out.write(buf, 0, bytesRead);
    		                totalRead += bytesRead;
    		                totalKbRead = totalRead / 1000;
    		
    		            } while (true);
    		
    		            // mp3 ID3 title tag insert
    		            AudioFile f = AudioFileIO.read(file);
    		            f.getTag().setTitle(soundInfo.getTitle());
    		            LogUtil.d("getTAG:"+f.getTag().toString());
    		            f.commit();
    		
    		        } catch (Exception e) {
    		        	LogUtil.d("ERROR:"+e.toString());
    		        	// If saving or tagging fails, the failure is the only result message.
    		        	sendHandlerMessage(R.id.received_failed,"5");
    		        	// Returning skips the MediaStore step; the finally block still closes both
    		        	// streams.
    		        	return;
    		        } finally {
    		            out.close();
    		            if(is != null) {
    		            	is.close();
    		            }
    		        }
    		        
    		        is = new FileInputStream(file);
        		}
        		
	        	try {
	        		
	        		String title = soundInfo.getTitle();
	        		String fileName = title+".mp3";
	        		String folder = null;
	        		// Types other than 1, 2 and 4 leave folder null and pass it on as such.
	        		switch (soundInfo.getSettingType()) {
	   		        case 1:
	   		        	folder = context.getString(R.string.path_ringtones_scope);
	   		        	break;
	   		        case 2:
	   		        	folder = context.getString(R.string.path_notification_scope);
	   		        	break;
	   		        case 4:
	   		        	folder = context.getString(R.string.path_alrams_scope);
	   		        	break;
	        		}
	        		
        			// Removes an earlier entry with the same name so the new save does not clash;
        			// only a non-negative result lets the save go ahead, otherwise code "7".
        			int isDeleteFile = ScopedStorageUtil.getInstance(context).deleteMediaStoreBellFile(false, soundInfo.getSettingType(), 
        						folder, fileName);
        			
        			if(isDeleteFile >= 0) {
			        	// The length is the server's Content-Length, -1 when the header is absent,
			        	// even when the stream now reads the retagged temp file.
			        	Uri uri = ScopedStorageUtil.getInstance(context).saveMediaStoreFileBell(soundInfo.getSettingType(), folder, fileName, 
			        			is, (conHttps != null ? conHttps : con).getContentLength());
			        	
			        	// A null Uri means the MediaStore insert or write did not complete,
			        	// reported as code "6".
			        	if(uri != null) {
			        		LogUtil.d("저장 위치 uri : " + uri.toString() );
			        		// On this route the saved path is a content Uri string, not a file
			        		// system path.
			        		soundInfo.setSavedFilePath(uri.toString());
			        		sendHandlerMessage(R.id.received_succeeded,soundInfo);
			        		
			        	} else {
			        		sendHandlerMessage(R.id.received_failed,"6");
				        }
        			} else {
        				sendHandlerMessage(R.id.received_failed,"7");
        			}
	        		
		        } catch (Exception e) {
		        	LogUtil.d("ERROR:"+e.toString());
		        	// Exceptions from ScopedStorageUtil or reading resources land here as code
		        	// "8".
		        	sendHandlerMessage(R.id.received_failed,"8");
		        	
		        } finally {
		        	// Closes whichever stream is current: the network body, or the temp file for
		        	// ringtones.
		        	if(is != null) {
		        		is.close();
		        	}
		        }
        	}
        }
    }
    
    /**
     * True only for a non-empty name with no directory part: "song.mp3" passes, while "../x.mp3"
     * and ".mp3"-suffixed paths like "dir/x.mp3" fail.
     */
    private static boolean isPlainFileName(String fileName) {
    	return fileName.length() > 0 && new File(fileName).getName().equals(fileName);
    }
    
    /**
     * Builds a fresh Message for each report; a null object leaves obj null. Delivery runs on the
     * Handler's own thread, not the download thread.
     */
    public void sendHandlerMessage(int msgId, Object object) {
    	
    	Message msg = new Message();
    	msg.what = msgId;
        if (object != null) {
            msg.obj = object;
        }
        
        handler.sendMessage(msg);
    }

	/**
	 * Returns the context stored by the last startDownload or setContext call.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Replaces the context that initContentPath and downloadAudio use to read path resources.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
    
    
}
