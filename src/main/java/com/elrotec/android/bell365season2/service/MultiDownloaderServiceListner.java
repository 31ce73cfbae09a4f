/*
 * Callbacks for a multi-file MP3 download covering storage checks, per-item progress and failure,
 * overall completion, a loading indicator, and setup and refresh of the whole download list.
 */
package com.elrotec.android.bell365season2.service;

import com.elrotec.android.bell365season2.data.Mp3DownloadData;

import java.util.ArrayList;

public interface MultiDownloaderServiceListner {
    public void notStorage();
    public void notEnoughStorage();

    /**
     * Both report the bytes on disk and the percent done.
     */
    public void downloadStateInit(long curLength, int initDownloadPercent, Mp3DownloadData downloadData);
    public void downloadStateUpdate(long curProgress, int curDownloadPercent, Mp3DownloadData downloadData);
    public void downloadFail(Mp3DownloadData downloadData);

    public void downloadComplete();             //전체 다운로드완료
    public void downloadSuccess();

    public void startLoadingProgress();
    public void endLoadingProgress();

    /**
     * Both pass the whole list of download items rather than only the item that changed.
     */
    public void downloadUIInit(ArrayList<Mp3DownloadData> listMp3DownloadData);
    public void downloadUIRefresh(ArrayList<Mp3DownloadData> listMp3DownloadData);
}
