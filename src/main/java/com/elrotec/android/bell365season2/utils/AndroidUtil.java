/*
 * Static device queries for the phone number, the app's version name and code, and the active
 * network's state. A missing permission gives an empty phone number, and no active network gives
 * UNKNOWN. Failing to find the app's own package becomes an IllegalStateException.
 */
package com.elrotec.android.bell365season2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidUtil {

    /**
     * 휴대폰 번호. 번호가 없거나 권한이 없으면 "".
     */
    public static String getPhoneNum(Context context) {
        try {
            // Only a SecurityException is turned into ""; any other failure from PhoneInfo
            // propagates.
            return new PhoneInfo(context).getClearPhoneNumber();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getPackageVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getPackageVersionCode(Context context) {
        // Reads the int versionCode field of this app's PackageInfo.
        return getPackageInfo(context).versionCode;
    }

    /**
     * 연결된 네트워크가 없으면 UNKNOWN.
     */
    public static NetworkInfo.State getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both lead to null here, which maps to UNKNOWN.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? NetworkInfo.State.UNKNOWN : info.getState();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup uses the app's own package name. Not finding it becomes an unchecked
            // error, so callers need no checked handler.
            throw new IllegalStateException(e);
        }
    }
}
