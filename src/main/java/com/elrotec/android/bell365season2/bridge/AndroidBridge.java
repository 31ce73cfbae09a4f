/*
 * Hands phone-number and device-identifier strings to page JavaScript through methods marked
 * @JavascriptInterface. Most of them return an empty string when the value is null or the lookup
 * throws. The stored Context is used for the phone-number lookup and to reach the application
 * object.
 */
package com.elrotec.android.bell365season2.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.utils.AndroidUtil;

import java.net.URLEncoder;

public class AndroidBridge {

    private static final String TAG = "[AndroidBridge]";
    private Context context;

    public AndroidBridge(Context context) {
        setContext(context);
    }

    @JavascriptInterface
    public String getPhoneNum() {
        // The lookup can return null, so null is turned into an empty string before it reaches
        // JavaScript.
        String phoneNum = AndroidUtil.getPhoneNum(getContext());
        if(phoneNum == null)
            return "";
        else
            return phoneNum;
    }

    @JavascriptInterface
    public String getEncryptPhoneNumber(boolean isInfoMenu) {
        App app = (App)getContext().getApplicationContext();
        try {
            // If the static lookup throws, the page gets an empty string instead of an exception.
            String phoneNumber = App.getEnctypedPhoneNum(true);
            return phoneNumber;
        } catch (Exception x) {
            return "";
        }
    }

    @JavascriptInterface
    public String getEncryptDeviceId(boolean isInfoMenu) {
        App app = (App)getContext().getApplicationContext();
        try {
            // The shared identifier is URL-encoded for use in a query string. If encoding throws,
            // as URLEncoder does on a null value, an empty string is returned.
            return URLEncoder.encode(App.encryptedGoogleAID);
        } catch (Exception x) {
            return "";
        }
    }

    @JavascriptInterface
    public String getDeviceId() {
        // Unlike getEncryptDeviceId, this returns the identifier without URL encoding, and gives
        // an empty string in place of null.
        return App.encryptedGoogleAID != null ? App.encryptedGoogleAID : new String();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


}
