/*
 * Keeps a URL together with its parsed Uri so that query values can be read by key.
 */
package com.elrotec.android.bell365season2.net.http;

import android.net.Uri;

public class Bell365QueryParameterUtil {

    private Uri uri = null;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        uri = Uri.parse(url);
    }

    /**
     * Returns "" only while setUrl has never been called. After that, a missing key gives null
     * from Uri.getQueryParameter.
     */
    public String getQueryParameter(String key) {
        if (uri != null) {
            return uri.getQueryParameter(key);
        } else {
            return "";
        }

    }
}
