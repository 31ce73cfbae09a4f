/*
 * Integer request codes shared across activities, so that a result callback can tell which flow it
 * returns from; ScopedStorageUtil passes PERMISSION_CHECK_GO_STORAGE_SETTING_CHECK when it
 * launches its media write-access request.
 */
package com.elrotec.android.bell365season2.settings;

public interface ActivityCallbackType {
    public static final int PERMISSION_CHECK_GO_STORAGE = 10000;
    public static final int PERMISSION_CHECK_GO_STORAGE_SETTING_CHECK = 10001;
    public static final int PERMISSION_CHECK_GO_CONTACT = 20000;
    public static final int PERMISSION_CHECK_GO_CONTACT_PN = 20001;
    public static final int PERMISSION_CHECK_GO_PHONE_STATE = 30000;
    public static final int LOAD_URL = 40000;
    public static final int EXTERNAL_GO_FLEX_AD = 50000;
    public static final int EVENT_PAGE_GO = 90090;
}
