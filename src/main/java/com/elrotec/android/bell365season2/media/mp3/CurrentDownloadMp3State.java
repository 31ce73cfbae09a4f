/*
 * Integer codes saying whether an MP3 download is in progress.
 */
package com.elrotec.android.bell365season2.media.mp3;

public interface CurrentDownloadMp3State {
    static final int DOWNLOADING = 100;
    static final int NO_DOWNLOADING = 200;
}
