/*
 * Holds an intent or bundle key name plus three menu titles with matching numeric ids.
 */
package com.elrotec.android.bell365season2.media;

public class MediaFileMenu {
    public static final String KEY_MENU_INDEX = "menu_index";
    public static final String TITLE_RINGTONE = "벨소리";
    public static final String TITLE_NOTIFICATION = "알림음";
    public static final String TITLE_MP3 = "Mp3";
    /**
     * These ids count from one, so zero never names a menu.
     */
    public static final int RINGTONE = 1;
    public static final int NOTIFICATION = 2;
    public static final int MP3 = 3;
}
