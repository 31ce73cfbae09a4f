/*
 * Small static helpers used across the app: safe string-to-int parsing, truncation with a short
 * ellipsis, opening a URI through a browsable activity, a bounded random integer, and string
 * get/put on one private SharedPreferences file. The two preference methods share that file, whose
 * name comes from the string resource key_pref_name.
 */
package com.elrotec.android.bell365season2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elrotec.android.bell365season2.R;

import java.util.Random;

/**
 * String - Integer(Int) Convert Util
 */

public class StringUtils {
    public static final String SP_DOCUMENTFILE_URI = "SP_DOCUMENTFILE_URI";
    /**
     * String -> Integer Convert
     * @param desc
     * @param defaultValue
     * @return
     */
    public static int parseInt(String desc, int defaultValue) {
        if (desc == null) return defaultValue;
        try {
            return Integer.parseInt(desc);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * 문자열을 특정 길이로 줄이고 생략부호 붙임.
     * @param text
     * @param length
     * @param dots
     * @return
     */
    public static String truncateNicely(String text, int length, String dots) {
        if (text == null) return null;
        if (text.length() <= length) return text;
        if (dots == null) dots = "";
        if (dots.length() > 3) dots = dots.substring(0, 3);
        return text.substring(0, length) + dots;
    }

    /**
     * URL Scheme
     * @param context
     * @param url
     */
    public static void callBrowser(Context context, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector that an intent: URI may carry means resolution
            // goes only by action, data and the browsable category.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 랜덤 한 값 Generating
     * @param min
     * @param max
     * @return
     */
    public static int random(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public static void setAppPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.key_pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        editor.apply();
    }

    public static String getAppPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.key_pref_name), Context.MODE_PRIVATE);
        // A missing key reads back as "", not null.
        return sharedPreferences.getString(key, "");
    }


}
