/*
 * Message codes 0 to 3 that DownloadMediaPlayer sends to its callback handler.
 */
package com.elrotec.android.bell365season2.media;

public interface PlayerState
{
	int SONG_DOWNLOAD_START = 0;
	int SONG_DOWNLOAD_END = 1;
	int SONG_PLAY_START = 2;
	int SONG_PLAY_COMPLETE = 3;
}
