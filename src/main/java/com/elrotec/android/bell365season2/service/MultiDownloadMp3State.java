package com.elrotec.android.bell365season2.service;

/**
 * One-letter codes for the download state of each MP3.
 */
public interface MultiDownloadMp3State {
    // 다운로드 단계
    public static String DOWNLOAD_READY = "A";        // 다운로드 준비
    public static String DOWNLOAD_NEW_START = "E";    // 처음 다운로드를 시작( 최초 시작 )
    public static String DOWNLOAD_ING = "D";          // 다운로드 중
    public static String DOWNLOAD_RESUME = "P";      // 다운로드 재시작
    public static String DOWNLOAD_COMPLETE = "X";    // 다운로드 완료
    /**
     * Only this constant is final; the others can be reassigned.
     */
    public static final String DOWNLOAD_FILESIZE_ERROR = "R";    // 파일사이즈 오류
}
