package com.elrotec.android.bell365season2.data;

/**
 * Codes for which users see the version popup.
 */
public class VersionPopupSetting {
    /**
     * 모든 사용자에게 팝업 표시<BR/>
     */
    public static final String ALL = "A";
    /**
     * 이전 버전 사용기록 있는 유저에게만 팝업 표시<BR/>
     */
    public static final String PRE_VERSION = "P";
}
