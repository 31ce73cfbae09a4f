/*
 * Lets page JavaScript ask for a contact pick without doing any picking itself. Each call posts a
 * message to the supplied Handler, and the handler's owner chooses what to do from the message
 * code: a whole contact or only a phone number. Neither call does anything while no activity is
 * set.
 */
package com.elrotec.android.bell365season2.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.elrotec.android.bell365season2.settings.ActivityCallbackType;

/**
 * The activity reference serves only as an on/off guard here. All work is delegated through the
 * callback handler.
 */
public class AndroidContactBridge {
    private Activity activity;
    private Handler callback;

    public AndroidContactBridge(Activity activity, Handler callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Handler getCallback() {
        return callback;
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void pickContact() {
        if(activity != null) {
            // The message carries only its what code, with no obj or arguments attached.
            Message message = new Message();
            message.what = ActivityCallbackType.PERMISSION_CHECK_GO_CONTACT;
            callback.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void pickPhoneNumber() {
        if(activity != null) {
            Message message = new Message();
            // This is the same flow as pickContact, but with the phone-number code, so the
            // receiver can tell the two requests apart.
            message.what = ActivityCallbackType.PERMISSION_CHECK_GO_CONTACT_PN;
            callback.sendMessage(message);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
