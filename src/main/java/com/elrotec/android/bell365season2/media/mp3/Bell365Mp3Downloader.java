/*
 * Downloads one sound as an MP3 into the app's MP3 repository folder on a background thread and
 * reports the result to a caller's Handler. startDownload stores the context, handler and sound
 * info in the shared instance and prepares the storage folders. It then starts a thread that runs
 * downloadAudio. downloadAudio and sendHandlerMessage both read those stored fields, so they must
 * be set first. Success posts received_succeeded with the SoundInfo, whose saved path has been
 * filled in, and failure posts received_failed with no object. Because the state lives in one
 * shared instance, a second startDownload replaces the context and handler that a running download
 * will use for its messages.
 */
package com.elrotec.android.bell365season2.media.mp3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.data.SoundInfo;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Bell365Mp3Downloader {
    private static final String TAG = "[BellDownloader]";
    private Context context;
    private static Bell365Mp3Downloader mp3Downloader = new Bell365Mp3Downloader();
    private Handler handler;
    private File downloadingMediaFile;
    private long startPosition = 0;

    private SoundInfo soundInfo;

    /**
     * Size read so far in units of 1000 bytes, found by integer division; for example 5,500 bytes
     * gives 5.
     */
    private int totalKbRead = 0;

    /** Private constructor prevents instantiation from other classes */
    private Bell365Mp3Downloader() {}

    public static Bell365Mp3Downloader getInstance() {
        if(mp3Downloader == null) {
            mp3Downloader = new Bell365Mp3Downloader();
        }

        return mp3Downloader;
    }

    /**
     * Returns at once while the download runs on a new thread. Any exception that escapes
     * downloadAudio, such as a failed connection, is turned into received_failed by the runnable.
     */
    public void startDownload(Context context, Handler handler, final SoundInfo soundInfo, long startPosition){
        this.context = context;
        this.handler = handler;
        this.soundInfo = soundInfo;
        this.startPosition = startPosition;

        //저장 경로 초기화
        initContentPath();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAudio(soundInfo);
                } catch (Exception e) {
                    sendHandlerMessage(R.id.received_failed, null);
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }
    /**
     * Does nothing in scoped storage mode. Each folder is made with mkdir, which creates only the
     * last path element and whose result is ignored here, so a folder that cannot be made simply
     * stays missing.
     */
    public void initContentPath(){
        if(!App.isScopedStorageMode()) {
            File bell365Forder = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell365_new));

            if (!bell365Forder.exists()) {
                bell365Forder.mkdir();
            }

            File mediaForder = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_media_new));
            if (!mediaForder.exists()) {
                mediaForder.mkdir();
            }

            File audioForder = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_audio_new));
            if (!audioForder.exists()) {
                audioForder.mkdir();
            }

            File repoForder = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new));
            if (!repoForder.exists()) {
                repoForder.mkdir();
            }
            // Removes any .nomedia marker in the repo folder, so Android's media scanner is not
            // told to skip the MP3s saved there.
            if (repoForder.exists()) {
                File nomediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new) +"/.nomedia");
                if (nomediaFile.exists()) {
                    nomediaFile.delete();
                }
            }
        }

    }

    /**
     * Opens the connection, builds the target path from the title, then copies the body to the
     * file in 2,048-byte chunks. It needs context and handler to be set. Exceptions from
     * connecting or from the path check propagate to the caller. Exceptions during the copy are
     * caught here; they delete the partial file and report failure.
     */
    public void downloadAudio(SoundInfo data) throws Exception{
        HttpURLConnection cc  = null;
        URL url = null;
        InputStream rawStream = null;

        //https 보안처리
        url = new URL(data.getDownloadUrl().replace("http://", "https://"));
        if(url.getProtocol().toLowerCase().equals("https")) {
            cc = (HttpsURLConnection) url.openConnection();
        } else {
            cc = (HttpURLConnection) url.openConnection();
        }
        rawStream = cc.getInputStream();
        if (rawStream == null)  {
            LogUtil.e("Unable to create InputStream for mediaUrl:" + data.getDownloadUrl());
            sendHandlerMessage(R.id.received_failed, null);
            return;
        }
        LogUtil.d("mp3 url : " + data.getDownloadUrl());

        String savedUriPath = SaveForderData.EXTERNAL_ROOT_PATH ;
        savedUriPath += context.getString(R.string.path_bell_repo_new) + "//" + data.getTitle() +".bell";


        // The file name is the title as given; for example, the title Rain gives the root plus the
        // repo path plus //Rain.mp3.
        String savedFileName = data.getTitle();
        savedUriPath = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new) + "//" + savedFileName + ".mp3";
        LogUtil.d("저장 위치 : " + savedUriPath);

        data.setSavedFilePath(savedUriPath);

        File repoFolder = new File(SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new));
        File targetFile = new File(savedUriPath);
        // Compares canonical paths, so a title with separators or .. that resolves outside the
        // repo folder is refused before any file is created.
        if (!isInsideFolder(repoFolder, targetFile)) {
            LogUtil.e("Invalid file name : " + savedFileName);
            rawStream.close();
            sendHandlerMessage(R.id.received_failed, null);
            return;
        }

        downloadingMediaFile = targetFile;

        // An existing file with the same name is deleted and written again from the start, not
        // appended to.
        if(downloadingMediaFile.exists()) {
            downloadingMediaFile.delete();
        }
        FileOutputStream out = new FileOutputStream(downloadingMediaFile);
        try {
            byte buf[] = new byte[2048];
            int totalBytesRead = 0;
            do {
                int numread = rawStream.read(buf);
                // read returns -1 at end of stream. A count of 0 is treated the same way and also
                // ends the loop as success.
                if (numread <= 0) {
                    sendHandlerMessage(R.id.received_succeeded, data);
                    break;
                }
                out.write(buf, 0, numread);
                totalBytesRead += numread;

                totalKbRead = totalBytesRead/1000;

            } while (true);
        } catch (Exception e) {
            downloadingMediaFile.delete();
            sendHandlerMessage(R.id.received_failed,null);
        } finally {
            out.close();
            if (rawStream != null)
                rawStream.close();
        }
    }

    /**
     * A separator is added to the base before the prefix test, so a sibling such as repo2/x.mp3
     * does not match repo. getCanonicalPath resolves .. and symbolic links and can throw
     * IOException.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Uses the handler stored by startDownload, and msg.obj stays unset when obj is null. The
     * Handler delivers the message on its Looper's thread, which lets the download thread reach
     * the caller's thread.
     */
    public void sendHandlerMessage(int state,Object obj){
        Message msg = new Message();
        msg.what = state;
        if(obj != null) {
            msg.obj = obj;
        }
        handler.sendMessage(msg);

    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
