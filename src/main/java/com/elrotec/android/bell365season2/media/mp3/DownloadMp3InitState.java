/*
 * Codes for how a download starts: new, resumed, already complete or file-size error.
 */
package com.elrotec.android.bell365season2.media.mp3;

public interface DownloadMp3InitState {
    static int DOWNLOAD_NEW_START = 0;
    static int DOWNLOAD_RESUME = 1;
    static int DOWNLOAD_COMPLETE= 2;
    static int DOWNLOAD_FILESIZE_ERROR= 3;
}
