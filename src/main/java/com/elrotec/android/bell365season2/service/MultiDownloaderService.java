/*
 * Downloads a queue of MP3 files one after another on a background thread, and reports progress
 * through a foreground notification and a single registered listener. Binding runs init, which
 * opens the download-list database, fetches the NotificationManager and looks up
 * startForeground/stopForeground by reflection. The client then registers a listener and calls
 * startMultiDownloadThread. Each pass of the thread reloads the list from the database, downloads
 * entry 0 either to a plain file path or into MediaStore, and removes that entry on success.
 * Listener calls are posted to postHandler, while the download fields are written on the worker
 * thread; interrupting only sets a volatile flag that the read loop polls.
 */
package com.elrotec.android.bell365season2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.Mp3MultiDownloaderActivity;
import com.elrotec.android.bell365season2.MuExtensions;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.Mp3DownloadData;
import com.elrotec.android.bell365season2.data.Mp3DownloadListDBClass;
import com.elrotec.android.bell365season2.data.SaveForderData;
import com.elrotec.android.bell365season2.storage.ScopedStorageUtil;
import com.elrotec.android.bell365season2.utils.ExternalStorageUtils;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class MultiDownloaderService extends Service {
    public static final String TAG = "[MultiDownloaderService]";
    public static final String SERVICE_NAME = "com.elrotec.android.bell365season2.service.multidownloaderservice";
    public static final String INTENT_EXTRA_NOTIFICATION = "INTENT_EXTRA_NOTIFICATION";
    /**
     * A single ID is shared by the progress, failure and completion notifications, so each one
     * replaces whichever of them is showing.
     */
    public static final int NOTIFICATION_ID = 3354687; // notification id
    private final IBinder downloadBinder = new MultiDownloadBinder();
    private MultiDownloaderServiceListner downloadCallback;
    private NotificationManager notificationManager;
    /**
     * Nothing in this class assigns this, so it stays 0 and the progress check below fires each
     * time the whole-number percent rises by at least one.
     */
    private static int PROGRESS_UPDATE_CYCLE; // 프로그래스바 증가 주기설정
    /**
     * Holds the running byte count and is written by the worker thread. Runnables posted to the
     * main thread read it when they run, not when they are posted, so they may show a later value.
     */
    private long curProgress = 0;

    // 멤버 클래스
    private Mp3DownloadListDBClass downloadMp3DB = null;// 다운로드를 위한 Mp3 데이타 클래스
    /**
     * Replaced by dataInit only when the database returns rows. Element 0 is always the file
     * currently being downloaded.
     */
    private ArrayList<Mp3DownloadData> mp3DataList = new ArrayList<Mp3DownloadData>();
    /**
     * Used only as a loop temporary in dataInit. The download methods take a parameter with the
     * same name, which hides this field.
     */
    private Mp3DownloadData mp3Data;
    /**
     * Written by setDownloadState before each download. Read afterwards to pick the start offset,
     * the Range header and the write mode (append, truncate or skip).
     */
    private String downloadInitState = "E"; // 'E:기본,P:이어받기 , X:이미 완료된파일, R:다시받기'
    /**
     * Volatile because interruptMultiDownloadThread sets it from the caller's thread while the
     * worker's read loop polls it.
     */
    private volatile boolean interruptFlag = false; // 강제 중단여부
    /**
     * Set true at the start of each attempt and cleared by any connection or I/O exception. The
     * post-download branch reads it to choose between failure handling and success/interrupt
     * handling.
     */
    private boolean downloadFlag = false; // 다운로드 여부 Flag
    /**
     * Keeps the outer queue loop in startMultiDownloadThread running. It is cleared on failure,
     * interrupt, an empty queue, a missing SD card or too little space.
     */
    private boolean downloadThreadFlag = false; // 서비스 스레드 Flag
    /**
     * When set, the next chunk read posts a full UI rebuild to the listener, and that posted
     * runnable clears the flag again.
     */
    private boolean activityReCreateFlag = false; // 엑티비티 재생성
    /**
     * Set true just before a failure or storage callback is delivered, and reset to false when a
     * new download thread starts.
     */
    private boolean activityDialogNotiFlag = false; // 팝업창,피드백 준비 여부
    /**
     * The output and input streams are fields shared by both download methods, and each method
     * closes them in its own finally block.
     */
    private FileOutputStream fos = null;
    private BufferedInputStream bis = null;
    /**
     * Starts at the resume offset, so it counts bytes of the whole file and not only those
     * received in this session.
     */
    private int downloadBytes = 0;
    /**
     * One 2048-byte buffer is reused for every read. BUFFER_SIZE is a compile-time constant, so
     * this initializer may use it even though it is declared further down.
     */
    byte buffer[] = new byte[BUFFER_SIZE];
    /**
     * Counts files handed to a download method during one thread run, whatever their outcome. A
     * non-zero count, with no interrupt, triggers the completion notification.
     */
    private int downloadCount = 0;
    /**
     * Built by initDownloadNotificationService and then modified in place by
     * notifyNotificationProgress, so progress updates reuse one Notification object.
     */
    private static Notification downloadNotification;
    private static final int BUFFER_SIZE = 2048;
    private Mp3DownloadData curDownloadMp3Data; // 현재 다운로드 중인 mp3파일 데이터
    /**
     * Byte limit used by cuttingFileName. The name is measured with getBytes(), so multi-byte
     * characters count for more than one.
     */
    private static final int MAX_BYTE_LENGTH = 100;

    /**
     * These parameter lists match Service.startForeground(int, Notification) and
     * Service.stopForeground(boolean), which init looks up by reflection.
     */
    private static final Class<?>[] methodStartForegroundSignature = new Class[] {int.class, Notification.class};
    private static final Class<?>[] methodStopForegroundSignature = new Class[]{ boolean.class };
    private Method methodStartForeground;
    private Method methodStopForeground;
    /**
     * Argument arrays are reused for every reflective call instead of being allocated each time.
     */
    private Object[] methodStartForegroundArgs = new Object[2];
    private Object[] methodStopForegroundArgs = new Object[1];

    private Thread downloadThread = null; // 다운로드 스레드

    /**
     * Only one listener is kept, and registering another one replaces it. Posted runnables read
     * downloadCallback when they run, so they reach whichever listener is registered at that
     * moment.
     */
    public void registerMultiDownloaderServiceListner(MultiDownloaderServiceListner callback) {
        this.downloadCallback = callback;	// Activity에서 Service의 이벤트처리를 위하여 추가한부분
    }

    public MultiDownloaderServiceListner getMultiDownloaderServiceListner() {
        return downloadCallback;
    }

    // 다운로드 서비스를 바인딩한 인터페이스
    public class MultiDownloadBinder extends Binder {
        /**
         * Returns the outer service instance, so a client in the same process can call its public
         * methods directly.
         */
        public MultiDownloaderService getService() {
            return MultiDownloaderService.this;
        }
    }

    public boolean isDownloadThreadFlag() {
        return downloadThreadFlag;
    }

    /**
     * Despite the name, this returns activityReCreateFlag.
     */
    public boolean isActivityOnFlag() {
        return activityReCreateFlag;
    }

    public void setActivityReCreateFlag(boolean activityReCreateFlag) {
        this.activityReCreateFlag = activityReCreateFlag;
    }

    public void setActivityDialogNotiFlag(boolean activityDialogNotiFlag) {
        this.activityDialogNotiFlag = activityDialogNotiFlag;
    }

    public boolean isActivityDialogNotiFlag() {
        return activityDialogNotiFlag;
    }

    /**
     * A Handler built with no Looper argument attaches to the looper of the thread that constructs
     * it. Android constructs services on the main thread, so every posted listener call runs on
     * the UI thread.
     */
    private Handler postHandler = new Handler(); // 핸들러 생성

    @Override
    public void onCreate() {
        LogUtil.d("Service onCreate*****************************************************************************************");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d("intent onStart:" + intent);
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("intent onStartCommand:" + intent);
        // Defers to Service and only logs. Downloads are started through the bound interface, not
        // through start requests.
        return super.onStartCommand(intent, flags, startId);
    }

    // 서비스를 바인드할때 수행할 처리
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("intent:" + intent);

        LogUtil.d("downloadThreadFlag:" + downloadThreadFlag);

        // init runs on every bind, and each run creates and opens a new database wrapper.
        init();
        return downloadBinder;
    }

    // 서비스 종료시 호출
    @Override
    public void onDestroy() {
        LogUtil.d("Service onDestroy****************************************************************************************");
        // DB 데이타 해제
        closeMp3DbData();
        super.onDestroy();
    }

    // SD카드체크
    public static boolean isSdMounted() {
        // MEDIA_MOUNTED means external storage is present and can be read and written.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false);
    }

    /**
     * If init found startForeground by reflection, the service is promoted with this notification.
     * Otherwise foreground state is dropped and the notification is only posted.
     */
    void startForegroundCompat(int id, Notification notification) {
        if (methodStartForeground != null) {
            methodStartForegroundArgs[0] = Integer.valueOf(id);
            methodStartForegroundArgs[1] = notification;
            try {
                methodStartForeground.invoke(this, methodStartForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
                LogUtil.w("Unable to invoke startForeground" + e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                LogUtil.w("Unable to invoke startForeground" + e);
            }
            return;
        }
        // Fall back on the old API.
        stopForeground(false);
        // Relies on notificationManager having been set by init.
        notificationManager.notify(id, notification);
    }

    /**
     * Passing TRUE through reflection also removes the foreground notification. Every new download
     * notification and every failure or completion notification calls this first.
     */
    void stopForegroundCompat(int id) {
        LogUtil.e("****************MultiDownloaderService stopForegroundCompat()*****************");
        if (methodStopForeground != null) {
            methodStopForegroundArgs[0] = Boolean.TRUE;
            try {
                methodStopForeground.invoke(this, methodStopForegroundArgs);
            } catch (InvocationTargetException e) {
                // Should not happen.
                LogUtil.w("Unable to invoke stopForeground" + e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                LogUtil.w("Unable to invoke stopForeground" + e);
            }
            return;
        }

        // Fall back on the old API. Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        notificationManager.cancel(id);
        stopForeground(true);
    }

    /**
     * 다운로드 상태 설정
     *
     * @param mp3Data
     * @param currentLength 로컬 파일 크기
     */
    private void setDownloadState(Mp3DownloadData mp3Data,long currentLength) {
        if (currentLength > 0 && currentLength < mp3Data.getFileSize()) {
            downloadInitState = "P"; // 이어받기 상태로 변경
        } else if (currentLength == mp3Data.getFileSize()) {
            downloadInitState = "X"; // 이미 완료된 파일
        } else if (currentLength > mp3Data.getFileSize()) {
            downloadInitState = "R"; // 다시받기
        } else {
            downloadInitState = "E"; // 기본
        }

        LogUtil.d("initDownloadStat : " + downloadInitState);
    }

    /**
     * MP3 파일이 이어받기 가능한지 확인
     *
     * @param filePath
     * @param mp3FileSize(서버의 MP3 파일 크기 값)
     * @return boolean
     */
    private boolean isAppendMp3File(String filePath, int mp3FileSize) {
        // Only used for logging. File.length() returns 0 for a missing file, so a missing file
        // counts as appendable whenever the server size is positive.
        return new File(filePath).length() < mp3FileSize ? true : false; // 로컬의 문제또는 서버의 문제를 검증
    }

    /**
     * 로컬에 존재하는 mp3 파일의 크기를 반환(이어 받기 시작)
     *
     * @param filePath
     * @return long
     */
    private long getDownloadStartPosition(String filePath) {
        // Only used for logging; the real start offset is taken from outFile.length() later.
        File existFile = new File(filePath);
        if (existFile.exists())
            return existFile.length();
        else
            return 0;
    }

    /**
     * 다운로드를 수행한다. 1.파일 경로 셋팅 2.mp3 파일이 존재하는 경우 이어받기 3.파일이 존재하지 않는 경우 새로작성
     */
    private void startMp3Download(Mp3DownloadData mp3Data) {

        // Flow: build the target path, classify the local file, open the connection, show the
        // notification, then read into the file, appending from the local length when resuming.
        // After that it either reports failure, deletes the partial file on interrupt, or
        // media-scans and dequeues the entry on success.
        LogUtil.d("AAAAAAA::startMp3Download::mp3Data = " + mp3Data.toString());
        // Files go under the external root plus the path_mp3_repo_new resource, whereas the
        // MediaStore variant uses path_mp3_repo.
        String filePath = SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_mp3_repo_new);
        // The name is title_singer_album, with path separators replaced and the result trimmed
        // below 100 bytes. Both download methods build it the same way, so a given entry always
        // maps to the same file.
        String fileTitle = cuttingFileName(toFileName(mp3Data.getTitle()+"_"+mp3Data.getSinger()+"_"+mp3Data.getAlbumName()), false);
        LogUtil.d("fileName = "+fileTitle + ", fileName.getBytes().length = " + fileTitle.getBytes().length);

        // ex) <저장폴더>/제목_가수_앨범.mp3
        filePath = filePath + "/" + fileTitle + ".mp3";
        LogUtil.d("startMp3Download : " + filePath);
        LogUtil.d("isMoreDownloadMp3 : " + isAppendMp3File(filePath, mp3Data.getFileSize()));
        LogUtil.d("local file size : " + getDownloadStartPosition(filePath));
        LogUtil.d("download mp3 size : " + mp3Data.getFileSize());

        // 다운로드 상태 설정
        setDownloadState(mp3Data, new File(filePath).length());

        // 로컬에 해당파일이 없는경우 새로운 파일명으로 생성
        File outFile = new File(filePath);
        // Creating the empty file here makes outFile exist before the streams open. A failure is
        // only logged, and the later FileOutputStream either creates the file itself or throws
        // into the failure path.
        if(!outFile.exists()){
            try {
                LogUtil.d("file create new");
                outFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("file create error : "+e.getMessage());
            }
        }
        // Set before connecting so that every failure path below can clear it.
        downloadFlag = true;
        HttpURLConnection mConnecter = null;
        try {
            URL url = new URL(mp3Data.getMp3UrlPath().replace("http://", "https://"));
            // https 처리
            if (url.getProtocol().toLowerCase().equals("https")) {
                mConnecter = (HttpsURLConnection) url.openConnection();
            } else {
                mConnecter = (HttpURLConnection) url.openConnection();
            }

            LogUtil.d("run() download url : " + mp3Data.getMp3UrlPath());
        } catch (IOException ex) {
            downloadFlag = false;
            failDownloadNotificationNotify(mp3Data);
            // failDownloadNotificationNotify has already cleared downloadThreadFlag, so the queue
            // loop stops after this return.
            postHandler.post(() -> {
                if (downloadCallback != null) {
                    setActivityDialogNotiFlag(true);
                    downloadCallback.downloadFail(mp3Data);
                }
            });
            return;
        }

        // ----------------------------------------------다운로드
        // 처리----------------------------------------------
        long currentLength = 0;
        // The condition reduces to state P; only a resume starts from the existing file length.
        if (!downloadInitState.equalsIgnoreCase("R") && downloadInitState.equalsIgnoreCase("P")) {// "이어받기"인경우
            // 실제 파일을 읽어서 받기시작
            currentLength = outFile.length();
        }
        LogUtil.d("currentLength:" + currentLength);

        final long curLength = currentLength;

        // nPercent는 이어받기 할경우를 위해 미리 계산
        final int initDownloadPercent = (int) (((double) currentLength / mp3Data.getFileSize()) * 100);

        LogUtil.d("initDownloadNotificationService(curLength,initDownloadPercent,mp3Data): " + curLength + ","
                + initDownloadPercent + "," + mp3Data.getTitle());

        // 서비스가 죽지 않기위해 포그라운드로 처리 +Notification UI 생성
        initDownloadNotificationService(curLength, initDownloadPercent, mp3Data);

        // 다운로드 타이틀 표시 + 초기화
        postHandler.post(new Runnable() {
            public void run() {
                // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                if (downloadCallback != null) {
                    // Activity의 UI를 변경하는 메소드를 호출
                    try {
                        downloadCallback.downloadStateInit(curLength, initDownloadPercent, mp3Data);
                    } catch (Exception e) {
                        LogUtil.d("fail dl activity update");
                    }
                }
            }
        });

        LogUtil.d("current start length : " + currentLength);
        // 파일 다운로드를 위한 HttpURLConnection 설정-----------------------------------------------
        if (currentLength > 0) {
            // For example, "bytes=1200000-" asks for everything from that offset onward. The
            // P-state append below assumes the body starts at that offset.
            mConnecter.setRequestProperty("Range", "bytes=" + currentLength + "-");
            LogUtil.d("Range : " + currentLength + "-");
        }

        try {
            if (downloadInitState.equalsIgnoreCase("E") || downloadInitState.equalsIgnoreCase("R")) {// 기본:파일이름 생성
                // States E and R overwrite the file from the start (append = false); P appends to
                // the existing bytes.
                fos = new FileOutputStream(outFile, false);// 실제 다운로드되는 파일이름
            } else if (downloadInitState.equalsIgnoreCase("P")) {// "이어받기"인
                // 경우 : 기존 파일에 이어서 씀
                fos = new FileOutputStream(outFile, true);
            }

            LogUtil.d("downloadInitState : " + downloadInitState);
            // State X skips the network read completely and only reports 100% below.
            if (!downloadInitState.equalsIgnoreCase("X")) {// 다운로드 했던 파일에 대하여 중복받기
                bis = new BufferedInputStream(mConnecter.getInputStream());

                // 서버로부터 읽어온 파일을 SD카드에 쓰기처리
                int readCount = 0;
                downloadBytes = (int) currentLength; // 초기화

                // 마지막으로 알린 진행률 초기화
                int prevDownloadPercent = initDownloadPercent;
                // Interrupt is checked after each read, so the chunk that was read when the flag
                // was set is not written.
                while ((readCount = bis.read(buffer)) != -1 && interruptFlag == false) {// 중단버튼클릭시 처리
                    LogUtil.d("readCount : " + readCount);

                    fos.write(buffer, 0, readCount);
                    downloadBytes += readCount;
                    curProgress = (int) downloadBytes;
                    int maxDownloadByte = (int) mp3Data.getFileSize();
                    // Example: 2,500,000 of 5,000,000 bytes gives (int)(0.5 * 100) = 50. The size
                    // is cast to int before dividing.
                    final int curDownloadPercent = (int) (((double) downloadBytes / maxDownloadByte) * 100);

                    // After the activity is recreated, its UI gets the whole queue again plus both
                    // the initial and the current progress, so it can redraw from scratch.
                    if( activityReCreateFlag){
                        postHandler.post( new Runnable() {
                            public void run() {
                                setActivityReCreateFlag(false);
                                // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                                if (downloadCallback != null) {
                                    // Activity의 UI를 변경하는 메소드를 호출
                                    try {
                                        downloadCallback.startLoadingProgress();
                                        downloadCallback.downloadUIInit(mp3DataList);
                                        downloadCallback.endLoadingProgress();
                                        downloadCallback.downloadStateInit(curLength, initDownloadPercent, mp3Data);
                                        downloadCallback.downloadStateUpdate(curProgress, curDownloadPercent, mp3Data);
                                    } catch (Exception e) {
                                        LogUtil.d("fail dl activity update");
                                    }
                                }}
                        });
                    }

                    // 노티레이션 프로그레스 바 업데이트 + 콜백(소량으로 처리) / 부하량 많지 않게 조절해야됨
                    // ex) 0이거나 %Progrecss 이하인 경우 처리 않음+화면깨짐 방지
                    if ((curDownloadPercent - prevDownloadPercent) > PROGRESS_UPDATE_CYCLE) {
                        LogUtil.d("notifyNotificationProgress(curProgress, curDownloadPercent, mp3Data) "
                                + curProgress + "," + curDownloadPercent + "," + mp3Data.getTitle());
                        // Throttles updates: the notification and the listener are touched only
                        // when the percent has moved past the last reported value by more than
                        // PROGRESS_UPDATE_CYCLE.
                        notifyNotificationProgress(curProgress, curDownloadPercent, mp3Data);
                        // 다운로드 진행상태 표시
                        postHandler.post(new Runnable() {
                            public void run() {
                                // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                                if (downloadCallback != null) {
                                    // Activity의 UI를 변경하는 메소드를 호출
                                    try {
                                        downloadCallback.downloadStateUpdate(curProgress, curDownloadPercent, mp3Data);
                                    } catch (Exception e) {
                                        LogUtil.d("fail dl activity update");
                                    }
                                }
                            }
                        });
                        // Moves forward only when an update was sent, so the difference keeps
                        // growing across small chunks until the threshold is crossed.
                        prevDownloadPercent = curDownloadPercent;
                    }

                    LogUtil.d("startMp3Download::download bytes : " + downloadBytes);
                    if (!downloadFlag) {
                        break;
                    }
                }
            } else {
                // 다운로드 완료 처리
                notifyNotificationProgress(100, 100, mp3Data);

                postHandler.post(new Runnable() {
                    public void run() {
                        // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                        if (downloadCallback != null) {
                            // Activity의 UI를 변경하는 메소드를 호출
                            try {
                                // Reports the full server size at 100% for a file that was already
                                // complete.
                                downloadCallback.downloadStateUpdate(mp3Data.getFileSize(), 100, mp3Data);
                            } catch (Exception e) {
                                LogUtil.d("fail dl activity update");
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any stream or HTTP error turns the attempt into a failure, which is handled after
            // the finally block.
            downloadFlag = false;
        } finally {
            // 스트림 종료부분
            if (bis != null) {
                try {
                    // Both streams are closed even after an exception, before the outcome branch
                    // runs.
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            LogUtil.d("file size : " + outFile.length());

        }

        // ------------------------------실패메시지 처리(중단버튼 처리)------------------------------
        if (downloadFlag == false) {
            // Failure, which includes a connection or read exception: the queue stops, a failure
            // notification replaces the progress one, and the listener receives downloadFail.
            downloadThreadFlag = false;
            LogUtil.d("downloadFlag : " + downloadFlag);

            LogUtil.d("failDownloadNotificationNotify(mp3Data) " + mp3Data.getTitle());
            failDownloadNotificationNotify(mp3Data);
            postHandler.post(new Runnable() {
                public void run() {
                    // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                    if (downloadCallback != null) {
                        // Activity의 UI를 변경하는 메소드를 호출
                        try {
                            setActivityDialogNotiFlag(true);
                            downloadCallback.downloadFail(mp3Data);
                        } catch (Exception e) {
                            LogUtil.d("fail dl activity update");
                        }
                    }
                }
            });
        } else {
            // 실제 저장된 파일명으로 Media Provider의 데이터 업데이트
            try {
                // An interrupted loop leaves downloadFlag true, so it arrives here. The partial
                // file is deleted and every queued entry is removed from the database.
                if (interruptFlag) // 중단버튼 클릭시
                {
                    downloadThreadFlag = false;
                    boolean isDelete = outFile.delete();
                    LogUtil.d("현재 다운로드중인 파일 삭제 : " + isDelete + ":" + outFile.getName());
                    // DB 정보 모두 삭제
                    downloadMp3DB.deleteAllDownloadList();
                } else {
                    // 파일 저장 성공시 미디어 스캔
                    if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                        // Build.VERSION.SDK is the API level as a string. The scan registers the
                        // new file with the media provider.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[] {filePath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        LogUtil.i("Scanned " + path + ":");
                                        LogUtil.i("-> uri=" + uri);
                                    }
                                });
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    // Removing this entry is what advances the queue, because the next dataInit
                    // again takes element 0.
                    downloadMp3DB.deleteDownloadList(mp3Data.getDbIndex());
                }
            } catch (Exception e) {
                // A database error here only stops the queue. The current file is still treated as
                // finished below.
                downloadThreadFlag = false;
            }

            downloadInitState = "X"; // 이미 완료된 상태
            try {
                // The worker thread waits two seconds before foreground state is dropped and the
                // listener is notified.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // SDK버전관계없이 사용가능함
            stopForegroundCompat(NOTIFICATION_ID);

            postHandler.post(new Runnable() {
                public void run() {
                    // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                    if (downloadCallback != null) {
                        // Activity의 UI를 변경하는 메소드를 호출
                        try {
                            // After an interrupt the listener receives downloadComplete; a normal
                            // finish sends downloadSuccess.
                            if (interruptFlag) {
                                downloadCallback.downloadComplete();
                            }else{
                                downloadCallback.downloadSuccess();
                            }
                        } catch (Exception e) {
                            LogUtil.d("fail dl activity update");
                        }
                    }
                }
            });
        }
    }

    /**
     * 다운로드를 수행한다. 1.파일 경로 셋팅 2.MP3 파일이 존재하는 경우 이어받기 3.파일이 존재하지 않는 경우 새로작성
     */
    private void startMp3DownloadMediaStore(Mp3DownloadData mp3Data) {

        // Scoped-storage variant of startMp3Download. The file is found or created as a MediaStore
        // audio entry, written through a file descriptor with IS_PENDING set, and then published
        // by clearing IS_PENDING. The outcome handling matches the file-path version, except that
        // deletion goes through MediaStore and no media scan is needed.
        LogUtil.d("[MultiDownloaderService]", "startMp3DownloadMediaStore::" + mp3Data);
        String folderName = getString(R.string.path_mp3_repo);
        String fileTitle = cuttingFileName(toFileName(mp3Data.getTitle()+"_"+mp3Data.getSinger()+"_"+mp3Data.getAlbumName()), false);
        String mp3File = fileTitle + ".mp3";
        LogUtil.d(TAG, "fileName = " + mp3File + ", fileName.getBytes().length = " + mp3File.getBytes().length);

        LogUtil.d(TAG, "download mp3 size : " + mp3Data.getFileSize() + ", mp3Data.getMp3UrlPath() = " + mp3Data.getMp3UrlPath());

        long fileSize = 0;
        // The local size is read only when an entry already exists. Otherwise it stays 0, which
        // gives state E unless the server size is also 0.
        Uri fileUri = ScopedStorageUtil.getInstance(this).getMediaStoreMp3FileUri(folderName, mp3File);
        if(fileUri != null) {
            fileSize = ScopedStorageUtil.getInstance(this).getMp3FileSize(folderName, mp3File);
        }
        LogUtil.d(TAG, "fileSize = " + fileSize);

        // 다운로드 상태 설정
        setDownloadState(mp3Data, fileSize);

        downloadFlag = true;
        HttpURLConnection mConnecter = null;
        try {
            // As in startMp3Download, http links are rewritten to https before the connection is
            // opened.
            URL url = new URL(mp3Data.getMp3UrlPath().replace("http://", "https://"));
            // https 처리
            if (url.getProtocol().toLowerCase().equals("https")) {
                mConnecter = (HttpsURLConnection) url.openConnection();
            } else {
                mConnecter = (HttpURLConnection) url.openConnection();
            }

            LogUtil.d("run() download url : " + mp3Data.getMp3UrlPath());
        } catch (IOException ex) {
            downloadFlag = false;
            failDownloadNotificationNotify(mp3Data);
            postHandler.post(() -> {
                if (downloadCallback != null) {
                    setActivityDialogNotiFlag(true);
                    downloadCallback.downloadFail(mp3Data);
                }
            });
            return;
        }

        // ----------------------------------------------다운로드 처리----------------------------------------------
        long currentLength = 0;
        // Resuming starts at the size MediaStore reports for the existing entry.
        if (!downloadInitState.equalsIgnoreCase("R") && downloadInitState.equalsIgnoreCase("P")) {
            // "이어받기"인경우 : 실제 파일 크기부터 받기시작
            currentLength = fileSize;
        }
        LogUtil.d("currentLength:" + currentLength);

        final long curLength = currentLength;

        // nPercent는 이어받기 할경우를 위해 미리 계산
        final int initDownloadPercent = (int) (((double) currentLength / mp3Data.getFileSize()) * 100);

        LogUtil.d(TAG, "initDownloadNotificationService(curLength,initDownloadPercent,mp3Data): " + curLength + ","
                + initDownloadPercent + "," + mp3Data.getTitle());

        // 서비스가 죽지 않기위해 포그라운드로 처리 +Notification UI 생성
        initDownloadNotificationService(curLength, initDownloadPercent, mp3Data);

        // 다운로드 타이틀 표시 + 초기화
        postHandler.post(new Runnable() {
            public void run() {
                // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                if (downloadCallback != null) {
                    // Activity의 UI를 변경하는 메소드를 호출
                    try {
                        downloadCallback.downloadStateInit(curLength, initDownloadPercent, mp3Data);
                    } catch (Exception e) {
                        LogUtil.d("fail dl activity update");
                    }
                }
            }
        });

        LogUtil.d(TAG, "current start length : " + currentLength);
        // 파일 다운로드를 위한 HttpURLConnection 설정-----------------------------------------------
        if (currentLength > 0) {
            // Same Range request as the file-path version, built from the MediaStore size.
            mConnecter.setRequestProperty("Range", "bytes=" + String.valueOf(currentLength) + "-");
            LogUtil.d("Range : " + currentLength + "-");
        }

        ParcelFileDescriptor pfd = null;
        ContentResolver contentResolver = null;
        ContentValues cv = null;

        try {
            LogUtil.d("downloadInitState : " + downloadInitState);

            // The input stream, and with it the HTTP request, is opened before the X check, so a
            // request is sent even for an already complete file.
            bis = new BufferedInputStream(mConnecter.getInputStream());
            if (downloadInitState.equalsIgnoreCase("X")) {//다운로드 했던 파일에 대하여 중복받기
                // 다운로드 완료 처리
                notifyNotificationProgress(100, 100, mp3Data);

                postHandler.post(new Runnable() {
                    public void run() {
                        // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                        if (downloadCallback != null) {
                            // Activity의 UI를 변경하는 메소드를 호출
                            try {
                                downloadCallback.downloadStateUpdate(mp3Data.getFileSize(), 100, mp3Data);
                            } catch (Exception e) {
                                LogUtil.d("fail dl activity update");
                            }
                        }
                    }
                });
            } else {
                // 서버로부터 읽어온 파일을 SD카드에 쓰기처리
                int readCount = 0;

                // 마지막으로 알린 진행률 초기화
                int prevDownloadPercent = initDownloadPercent;

                // IS_PENDING = 1 hides the entry from other apps while bytes are written.
                // RELATIVE_PATH puts it under the Music directory plus the folder resource.
                cv = new ContentValues();
                cv.put(MediaStore.Audio.Media.DISPLAY_NAME, mp3File);
                cv.put(MediaStore.Audio.Media.TITLE, mp3File);
                cv.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                cv.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + folderName);
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, true);
                cv.put(MediaStore.Audio.Media.IS_PENDING, 1);
                contentResolver = this.getContentResolver();
                // A missing entry is inserted and opened with "w" (write).
                if(fileUri == null) {
                    // 새 파일 생성
                    fileUri = contentResolver.insert(ScopedStorageUtil.EXTERNALCONTENTURI_AUDIO, cv);
                    pfd = contentResolver.openFileDescriptor(fileUri, "w", null);
                } else {
                    // 기존 파일에 이어쓰기(이어받기가 아니면 새로 쓰기)
                    contentResolver.update(fileUri, cv, null, null);
                    // An existing entry gets the new metadata. "wa" appends when resuming; "wt"
                    // truncates so that E and R rewrite from zero.
                    pfd = contentResolver.openFileDescriptor(fileUri, currentLength > 0 ? "wa" : "wt", null);
                }
                if(pfd != null) {
                    fos = new FileOutputStream(pfd.getFileDescriptor());
                    // Starts at the resume offset, so the percent is measured over the whole file.
                    downloadBytes = (int) currentLength; // 초기화

                    while ((readCount = bis.read(buffer)) != -1 && interruptFlag == false) {// 중단버튼클릭시 처리
                        LogUtil.d(" readCount : " + readCount);

                        fos.write(buffer, 0, readCount);
                        downloadBytes += readCount;
                        curProgress = (int) downloadBytes;
                        int maxDownloadByte = (int) mp3Data.getFileSize();
                        final int curDownloadPercent = (int) (((double) downloadBytes / maxDownloadByte) * 100);

                        if (activityReCreateFlag) {
                            postHandler.post(new Runnable() {
                                public void run() {
                                    setActivityReCreateFlag(false);
                                    // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                                    if (downloadCallback != null) {
                                        // Activity의 UI를 변경하는 메소드를 호출
                                        try {
                                            downloadCallback.startLoadingProgress();
                                            downloadCallback.downloadUIInit(mp3DataList);
                                            downloadCallback.endLoadingProgress();
                                            downloadCallback.downloadStateInit(curLength, initDownloadPercent, mp3Data);
                                            downloadCallback.downloadStateUpdate(curProgress, curDownloadPercent, mp3Data);
                                        } catch (Exception e) {
                                            LogUtil.d("fail dl activity update");
                                        }
                                    }
                                }
                            });
                        }

                        // 노티레이션 프로그레스 바 업데이트 + 콜백(소량으로 처리) / 부하량 많지 않게 조절해야됨
                        // ex) 0이거나 %Progrecss 이하인 경우 처리 않음+화면깨짐 방지
                        if ((curDownloadPercent - prevDownloadPercent) > PROGRESS_UPDATE_CYCLE) {
                            LogUtil.d("notifyNotificationProgress(curProgress, curDownloadPercent, mp3Data) "
                                    + curProgress + "," + curDownloadPercent + "," + mp3Data.getTitle());
                            notifyNotificationProgress(curProgress, curDownloadPercent, mp3Data);
                            // 다운로드 진행상태 표시
                            postHandler.post(new Runnable() {
                                public void run() {
                                    // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                                    if (downloadCallback != null) {
                                        // Activity의 UI를 변경하는 메소드를 호출
                                        try {
                                            downloadCallback.downloadStateUpdate(curProgress, curDownloadPercent, mp3Data);
                                        } catch (Exception e) {
                                            LogUtil.d("fail dl activity update");
                                        }
                                    }
                                }
                            });
                            prevDownloadPercent = curDownloadPercent;
                        }

                        LogUtil.d(" startMp3DownloadMediaStore::download bytes : " + downloadBytes);
                        if (!downloadFlag) {
                            break;
                        }
                    }

                    // The channel size is the file's length on disk after this session's writes.
                    LogUtil.d("file size : " + fos.getChannel().size());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            downloadFlag = false;
        } finally {
            // 스트림 종료부분
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // IS_PENDING is reset to 0 whenever an entry was opened for writing, whether the
            // download finished, failed or was interrupted, so the entry becomes visible either
            // way.
            if(cv != null && contentResolver != null && fileUri != null) {
                cv.clear();
                cv.put(MediaStore.Audio.Media.IS_PENDING, 0);
                contentResolver.update(fileUri, cv, null, null);
            }
        }

        // ------------------------------실패메시지 처리(중단버튼 처리)------------------------------
        if (downloadFlag == false) {
            // Failure handling is the same as in startMp3Download: the queue stops, the failure
            // notification is shown and downloadFail is posted.
            downloadThreadFlag = false;
            LogUtil.d("downloadFlag : " + downloadFlag);

            LogUtil.d("failDownloadNotificationNotify(mp3Data) " + mp3Data.getTitle());
            failDownloadNotificationNotify(mp3Data);
            postHandler.post(new Runnable() {
                public void run() {
                    // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                    if (downloadCallback != null) {
                        // Activity의 UI를 변경하는 메소드를 호출
                        try {
                            setActivityDialogNotiFlag(true);
                            downloadCallback.downloadFail(mp3Data);
                        } catch (Exception e) {
                            LogUtil.d("fail dl activity update");
                        }
                    }
                }
            });
        } else {
            try {
                if (interruptFlag) // 중단버튼 클릭시
                {
                    downloadThreadFlag = false;
                    // 파일 삭제
                    int count = ScopedStorageUtil.getInstance(this).deleteMediaStoreMp3File(folderName, mp3File);
                    if (count >= 0) {
                        LogUtil.d("현재 다운로드중인 파일 삭제 : " + mp3File);
                    }
                    // DB 정보 모두 삭제
                    downloadMp3DB.deleteAllDownloadList();
                } else {
                    // DB 데이타에서 삭제
                    downloadMp3DB.deleteDownloadList(mp3Data.getDbIndex());
                }
            } catch (Exception e) {
                downloadThreadFlag = false;
            }

            // Same ending as the file-path version: the worker pauses two seconds, drops
            // foreground state and posts complete or success.
            downloadInitState = "X"; // 이미 완료된 상태
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // SDK버전관계없이 사용가능함
            stopForegroundCompat(NOTIFICATION_ID);

            postHandler.post(new Runnable() {
                public void run() {
                    // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                    if (downloadCallback != null) {
                        // Activity의 UI를 변경하는 메소드를 호출
                        try {
                            if (interruptFlag) {
                                downloadCallback.downloadComplete();
                            }else{
                                downloadCallback.downloadSuccess();
                            }
                        } catch (Exception e) {
                            LogUtil.d("fail dl activity update");
                        }
                    }
                }
            });
        }
    }

    /**
     * mp3Download 데이타
     */
    private Boolean openMp3DbData() {
        // Creates a fresh wrapper on every call before opening it. An open failure is only logged
        // and reported through the return value.
        Boolean isSuc = true;

        // 클래스 인스턴스 생성
        downloadMp3DB = new Mp3DownloadListDBClass(this);

        try {
            downloadMp3DB.open();
        } catch (Exception e) {
            LogUtil.d(TAG, "DB 오픈 실패");

            isSuc = false;
        }
        return isSuc;
    }

    /**
     * 다운로드 리스트 데이타를 닫는다
     */
    private Boolean closeMp3DbData() {
        // Does nothing if init never ran. A close error is logged and returned as false.
        Boolean isSuc = true;
        if (downloadMp3DB != null) {
            try {
                downloadMp3DB.close();
            } catch (Exception e) {
                LogUtil.d(TAG, "DB 닫기 실패");

                isSuc = false;
            }
        }
        return isSuc;
    }

    /**
     * 데이터 초기화
     */
    private boolean dataInit() {
        // Purges timed-out entries, then loads every remaining row. Returns true and posts a UI
        // rebuild when rows exist. Returns false and posts downloadComplete when none are left.
        boolean isExistData = true;
        // 데이타 초기화 작업
        downloadMp3DB.deleteTimeoutDownloadList();
        Cursor mCursor = downloadMp3DB.fetchAllDownloadList();
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            LogUtil.d("쿼리 불러온 커서 값 : " + mCursor);
            // A new list is created only when rows exist. On an empty result the previous list
            // object remains.
            mp3DataList = new ArrayList<Mp3DownloadData>();
            while (!mCursor.isAfterLast()) {
                // Reads cursor columns 0–6 and 9 in that order, matching the constructor's
                // parameter order; columns 7 and 8 are not read.
                mp3Data = new Mp3DownloadData(mCursor.getInt(0), mCursor.getInt(1), mCursor.getString(2), mCursor
                        .getString(3), mCursor.getInt(4), mCursor.getString(5), mCursor.getString(6),
                        mCursor.getString(9));
                mp3DataList.add(mp3Data);
                mp3Data = null;
                mCursor.moveToNext();
            }

            // 다운로드리스트 셋팅
            if (downloadCallback != null) {
                // The runnable reads mp3DataList when it runs, which is the list built just above
                // unless a later pass has replaced it.
                postHandler.post(new Runnable() {
                    public void run() {
                        // Activity의 UI를 변경하는 메소드를 호출
                        try {
                            downloadCallback.startLoadingProgress();
                            downloadCallback.downloadUIInit(mp3DataList);
                            downloadCallback.endLoadingProgress();
                        } catch (Exception e) {
                            LogUtil.d("fail dl activity update");
                        }
                    }
                });
            }
        } else {
            isExistData = false;
            if (downloadCallback != null) {
                postHandler.post(new Runnable() {
                    public void run() {
                        // Activity의 UI를 변경하는 메소드를 호출
                        try {
                            downloadCallback.downloadComplete();
                        } catch (Exception e) {
                            LogUtil.d("fail dl activity update");
                        }
                    }
                });
            }
        }
        // The cursor is closed in both the data and no-data cases.
        if (mCursor != null) {
            mCursor.close();
        }

        return isExistData;
    }

    /**
     * 다운로드 시 Notification UI초기화 및 포그라운드 서비스 시작
     *
     * @param curDownloadPercent 현재 다운로드된 크기
     * @param initDownloadPercent 시작 진행률
     */
    private void initDownloadNotificationService(long curDownloadPercent, int initDownloadPercent, Mp3DownloadData downData) {
        // Clears any earlier foreground notification first, so each file starts with a fresh one
        // at its own initial percent.
        stopForegroundCompat(NOTIFICATION_ID);
        // "Obtain Intent"
        Intent resultIntent = new Intent(this, Mp3MultiDownloaderActivity.class);
        // Tapping the notification opens the downloader activity with the serviceStart extra set.
        resultIntent.putExtra("serviceStart", true);

        // Obtain PendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, MuExtensions.Companion.getPendingIntentFlags(0));

        // The custom layout shows the file name, the percent text and a 0–100 progress bar set to
        // the starting percent.
        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.row_notification_download_progress);
        contentView.setTextViewText(R.id.notification_title, downData.getTitle() + ".mp3");
        contentView.setTextViewText(R.id.notification_download_percent, initDownloadPercent + " %");
        contentView.setProgressBar(R.id.notification_progress, 100, initDownloadPercent, false);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, App.CHANNEL_ID_DOWNLOAD);
        // On Android O and later the notification channel is created once with low importance and
        // no sound or vibration. Older versions use a builder priority instead, because they have
        // no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(App.CHANNEL_ID_DOWNLOAD);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(
                        App.CHANNEL_ID_DOWNLOAD, "다운로드", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        mBuilder.setContentTitle("다운로드")
                .setSmallIcon(R.drawable.icon_small_white)
                .setContentText(downData.getTitle() + "-" + downData.getSinger() + " 다운로드 중")
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(false)
                .setTicker(downData.getTitle() + "-" + downData.getSinger() + " 다운로드 중")
                .setOngoing(true)
                .setContentIntent(resultPendingIntent);
        // DecoratedCustomViewStyle wraps the custom RemoteViews in the standard system header and
        // icon.
        mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        mBuilder.setCustomContentView(contentView);
        // Stored in the static field so that notifyNotificationProgress can swap its content view
        // later.
        downloadNotification = mBuilder.build();

        // 포그라운드 서비스 시작
        startForegroundCompat(NOTIFICATION_ID, downloadNotification);
    }

    /**
     * Notification ProgressBar 진행중일때 UI수정
     */
    private void notifyNotificationProgress(long curDownloadPercent, int initDownloadPercent, Mp3DownloadData downData) {
        // Notification UI 수정

        if(downData != null && downloadNotification != null) {
            // Builds a new RemoteViews on each update. The second argument is the percent, used
            // for both the text and the bar, and the first argument is not read here.
            RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.row_notification_download_progress);
            contentView.setTextViewText(R.id.notification_title, downData.getTitle() + ".mp3");
            contentView.setTextViewText(R.id.notification_download_percent, initDownloadPercent + " %");
            contentView.setProgressBar(R.id.notification_progress, 100, initDownloadPercent, false);
            downloadNotification.contentView = contentView;
            // Lazily fetches the manager in case this runs before init has set it.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            // 화면UI변경을 위해 다시 notify
            notificationManager.notify(NOTIFICATION_ID, downloadNotification);
        }
    }

    /**
     * Clears downloadThreadFlag so that the queue stops after the current file. It then replaces
     * the progress notification under the same ID with a failure notification that the user can
     * dismiss.
     */
    @SuppressWarnings("deprecation")
    private void failDownloadNotificationNotify(Mp3DownloadData downData) {
        // DownloadService STATE 플래그 false로 지정

        downloadThreadFlag = false;

        // SDK버전관계없이 사용가능함
        stopForegroundCompat(NOTIFICATION_ID);

        // "Obtain Intent"
        Intent resultIntent = new Intent(this, Mp3MultiDownloaderActivity.class);

        // Obtain PendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, MuExtensions.Companion.getPendingIntentFlags(0));

        NotificationCompat.Builder mBuilder = null;
        // Both branches build the same failure text. Only O and later attach the tap intent; older
        // versions instead set a high priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unlike the lazy checks further down, this call relies on init having already set
            // notificationManager.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(App.CHANNEL_ID_DOWNLOAD);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(
                        App.CHANNEL_ID_DOWNLOAD, "다운로드", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            mBuilder = new NotificationCompat.Builder(this, App.CHANNEL_ID_DOWNLOAD);
            mBuilder.setContentTitle(getString(R.string.message_mp3_download_fail_simple))
                    .setSmallIcon(R.drawable.icon_small_white)
                    .setContentText(downData.getTitle() + "-" + downData.getSinger())
                    .setDefaults(0)
                    .setAutoCancel(true)
                    .setTicker(getString(R.string.message_mp3_download_fail_simple))
                    .setContentIntent(resultPendingIntent);
        } else {
            mBuilder = new NotificationCompat.Builder(this, App.CHANNEL_ID_DOWNLOAD);
            mBuilder.setContentTitle(getString(R.string.message_mp3_download_fail_simple))
                    .setSmallIcon(R.drawable.icon_small_white)
                    .setContentText(downData.getTitle() + "-" + downData.getSinger())
                    .setDefaults(0)
                    .setAutoCancel(true)
                    .setTicker(getString(R.string.message_mp3_download_fail_simple))
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification downloadNotifi = mBuilder.build();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.notify(NOTIFICATION_ID, downloadNotifi);
    }

    /**
     * 다운로드 완료 메시지
     */
    @SuppressWarnings("deprecation")
    private void completeDownloadNotificationNotify() {
        // Posts a success notification that closes when tapped. setTimeoutAfter removes it after
        // 3000 ms on versions that support timeouts.
        LogUtil.d("completeDownloadNotificationNotify 다운로드 완료");
        // SDK버전관계없이 사용가능함
        stopForegroundCompat(NOTIFICATION_ID);

        // "Obtain Intent"
        Intent resultIntent = new Intent(this, Mp3MultiDownloaderActivity.class);

        // Obtain PendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        String channelId = App.CHANNEL_ID_DOWNLOAD;

        NotificationCompat.Builder mBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This uses the same channel ID as the progress notification. If that channel already
            // exists, it is reused with its low importance and the "다운로드 완료" settings are not
            // applied.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(
                        channelId, "다운로드 완료", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            mBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        mBuilder.setContentTitle(getString(R.string.message_mp3_download_success))
                .setSmallIcon(R.drawable.icon_small_white)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setTimeoutAfter(3000);

        Notification downloadNotifi = mBuilder.build();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.notify(NOTIFICATION_ID, downloadNotifi);
    }

    /**
     * 다운로드 시작 스레드
     */
    public void startMultiDownloadThread() {
        // Each call builds and starts a new worker thread, whatever the current value of
        // downloadThreadFlag.
        LogUtil.d("startMultiDownloadThread()");

        // 멤버변수 초기화
        downloadCount = 0;

        // 스레드 생성
        downloadThread = new Thread(new Runnable() {
            public void run() {
                // Resets the per-run state before anything else, so an interrupt or dialog left
                // over from a previous run does not carry over.
                setActivityDialogNotiFlag(false);
                // 서비스 플래그 설정
                downloadThreadFlag = true;
                // Interrupt Flag를 기본으로 False로 지정
                interruptFlag = false;
                LogUtil.d("downloadThreadFlag:" + downloadThreadFlag);

                // SDCard가 Mount되어 있는지 검사
                if (isSdMounted() == false) {
                    downloadThreadFlag = false;
                    // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                    if (downloadCallback != null) {
                        postHandler.post(new Runnable() {
                            public void run() {
                                // Activity의 UI를 변경하는 메소드를 호출
                                try {
                                    setActivityDialogNotiFlag(true);
                                    downloadCallback.notStorage();
                                } catch (Exception e) {
                                    LogUtil.d("fail dl activity update");
                                }
                            }
                        });
                    }
                }

                // ------------------------N개 연속 다운로드--------------------------------------
                while (downloadThreadFlag) {
                    //------------------------데이터초기화-------------------
                    boolean isExistData = dataInit();
                    // Each pass re-reads the database. Because the previous file's entry was
                    // deleted on success, element 0 is now the next file.
                    LogUtil.d("dataInit():" + isExistData);
                    if (isExistData) {
                        if (mp3DataList != null) {
                            // isExistData being true means dataInit filled the list on this pass,
                            // so get(0) has an element.
                            curDownloadMp3Data = mp3DataList.get(0); // 첫번째 Mp3 다운로드 데이타 정보 얻기
                            LogUtil.d("curDownloadMp3Data:" + curDownloadMp3Data.getTitle());
                            // -----------------다운 가능한 파일인지 체크----------------------

                            if (ExternalStorageUtils.isAvaliableDownloadFile(MultiDownloaderService.this, curDownloadMp3Data.getFileSize())) {
                                // 다운로드 실행
                                if(!App.isScopedStorageMode()) {
                                    // The storage mode picks the path: a direct file under
                                    // external storage, or a MediaStore entry.
                                    startMp3Download(curDownloadMp3Data);
                                }else{
                                    startMp3DownloadMediaStore(curDownloadMp3Data);
                                }
                                // Counted after the download method returns, whether it succeeded,
                                // failed or was interrupted.
                                downloadCount++;
                            } else {
                                // SDCard의 용량이 부족한경우
                                downloadThreadFlag = false;
                                // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                                if (downloadCallback != null) {
                                    postHandler.post(new Runnable() {
                                        public void run() {
                                            // Activity의 UI를 변경하는 메소드를 호출
                                            try {
                                                setActivityDialogNotiFlag(true);
                                                downloadCallback.notEnoughStorage();
                                            } catch (Exception e) {
                                                LogUtil.d("fail dl activity update");
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // 콜백을 통해서 Activity의 UI를 변경해주기위해 downloadCallback가 null이 아닌지 검사한다.
                            if (downloadCallback != null) {
                                postHandler.post(new Runnable() {
                                    public void run() {
                                        // Activity의 UI를 변경하는 메소드를 호출
                                        try {
                                            downloadCallback.downloadComplete();
                                        } catch (Exception e) {
                                            LogUtil.d("fail dl activity update");
                                        }
                                    }
                                });
                            }
                            downloadThreadFlag = false;
                        }
                    } else {
                        // The queue is empty; dataInit has already posted downloadComplete to the
                        // listener.
                        downloadThreadFlag = false;
                    }
                }

                // 다운로드 완료 Notification
                if (downloadCount > 0 && interruptFlag == false) {
                    // Runs once after the queue loop ends. In file-path mode the whole external
                    // storage root is scanned as well.
                    completeDownloadNotificationNotify();
                    LogUtil.d("file:// + Environment.getExternalStorageDirectory() Start");
                    // 실제 저장된 파일명으로 Media Provider의 데이터 업데이트
                    if(!App.isScopedStorageMode()) {
                        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            LogUtil.i("Scanned " + path + ":");
                                            LogUtil.i("-> uri=" + uri);
                                        }
                                    });
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                    }

                    // 다운로드 카운트 0
                    downloadCount = 0;
                }
            }
        });

        // 스레드 시작
        downloadThread.start();
    }

    /**
     * Only sets the flag. The read loop stops at its next chunk, and the download method then
     * deletes the partial file, clears every queued entry and stops the queue.
     */
    public void interruptMultiDownloadThread() {
        interruptFlag = true;
    }

    /**
     * 초기화 처리
     */
    public void init() {
        // Order matters: the database must be open before a download thread calls dataInit, and
        // notificationManager must be set before any notification helper runs.
        openMp3DbData();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // -----------------Notification SDK Version에 따른 처리-----------------
        try {
            // getMethod also finds public methods inherited from Service. If either lookup throws,
            // both fields are set to null and the compat helpers take their fallback branches.
            methodStartForeground = getClass().getMethod("startForeground", methodStartForegroundSignature);
            methodStopForeground = getClass().getMethod("stopForeground", methodStopForegroundSignature);
            return;
        } catch (NoSuchMethodException e) {
            methodStopForeground = null;
            methodStartForeground = null;
        }
    }

    /**
     * 경로 구분자를 "_"로 바꾸어 하나의 파일 이름으로 만든다
     */
    private static String toFileName(String name) {
        // Replaces '/' and the platform's separator character with '_' so that the name cannot
        // create subfolders. For example, "AC/DC" becomes "AC_DC".
        return name.replace('/', '_').replace(File.separatorChar, '_');
    }

    /**
     * 파일이름을 지정된 최대 byte 길이 미만으로 자른다(잘린 경우 끝에 "~" 추가)
     */
    private String cuttingFileName(String orginFileName, boolean isCut) {
        // Removes the last character, one call at a time, until the name takes under 100 bytes in
        // the default charset, then appends "~" if anything was cut. Example: 40 Hangul characters
        // take 120 bytes in UTF-8, are trimmed to 33 characters (99 bytes), and "~" brings the
        // result to 100 bytes.
        int fileNameLength = orginFileName.getBytes().length;
        String newFileName = orginFileName;
        if (fileNameLength >= MAX_BYTE_LENGTH) {
            newFileName = orginFileName.substring(0, newFileName.length() - 1);
            LogUtil.d("fileName : " + newFileName);
            return cuttingFileName(newFileName, true); // 재귀으로 호출
        }

        return (isCut) ? (newFileName + "~") : newFileName;
    }

}
