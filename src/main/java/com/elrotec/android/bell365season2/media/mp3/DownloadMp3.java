/*
 * Holds one shared instance, created eagerly and reached through getInstance, whose startDownload
 * takes a context and the MP3's info.
 */
package com.elrotec.android.bell365season2.media.mp3;

import android.content.Context;

import com.elrotec.android.bell365season2.data.Mp3Info;

public class DownloadMp3 {
    private static DownloadMp3 downloadMp3 = new DownloadMp3();
    /** Private constructor prevents instantiation from other classes */
    private DownloadMp3(){}

    public static DownloadMp3 getInstance() {
        return downloadMp3;
    }

    public void startDownload(Context context, Mp3Info data) {

    }

}
