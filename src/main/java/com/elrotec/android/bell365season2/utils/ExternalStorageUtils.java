/*
 * Asks StatFs for the free bytes on the external storage root and compares them with the requested
 * size; exactly enough space still counts as available.
 */
package com.elrotec.android.bell365season2.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class ExternalStorageUtils {

    /**
     * 외부 저장소에 fileSize 바이트만큼 남은 공간이 있으면 true.
     */
    public static boolean isAvaliableDownloadFile(Context context, int fileSize) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return stat.getAvailableBytes() >= fileSize;
    }
}
