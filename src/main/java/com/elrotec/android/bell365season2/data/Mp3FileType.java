package com.elrotec.android.bell365season2.data;

/**
 * MP3 File Type
 * */
public interface Mp3FileType {
    /**
     * Download play files
     */
    String DOWNLOAD_FILE = "D";

    /**
     * Preview files
     */
    String PREVIEW_PLAY_FILE = "P";
}
