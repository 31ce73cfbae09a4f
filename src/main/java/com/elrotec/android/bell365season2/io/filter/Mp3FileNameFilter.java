/*
 * Accepts directory entries whose names end in ".mp3" in any letter case, so "Song.MP3" passes and
 * "song.wav" does not; the directory argument is ignored.
 */
package com.elrotec.android.bell365season2.io.filter;

import com.elrotec.android.bell365season2.utils.LogUtil;

import java.io.File;
import java.io.FilenameFilter;

public class Mp3FileNameFilter implements FilenameFilter {
    private static final String TAG  = "[Mp3FileNameFilter]";

    @Override
    public boolean accept(File file, String str) {
        LogUtil.d("accept : " + str);
        if(str.toLowerCase().endsWith(".mp3")) {
            return true;
        } else {
            return false;
        }
    }
}
