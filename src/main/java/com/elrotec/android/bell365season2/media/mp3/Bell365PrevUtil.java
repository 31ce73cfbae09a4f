/*
 * Builds brand preview dialogs through one shared instance and can encrypt a bell id with a key
 * and IV read from string resources. startSoundPreviewPlay picks a layout from the preview's popup
 * type and builds a PreviewDialog, which it returns without showing.
 */
package com.elrotec.android.bell365season2.media.mp3;

import android.content.Context;
import android.os.Handler;

import com.elrotec.android.bell365season2.MainActivity;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.PrevInfo;
import com.elrotec.android.bell365season2.security.StringEncrypter;
import com.elrotec.android.bell365season2.ui.PreviewDialog;
import com.elrotec.android.bell365season2.utils.LogUtil;

public class Bell365PrevUtil {
    private static final String TAG = "[Bell365PrevUtil]";
    private static Bell365PrevUtil bell365PrevUtil = new Bell365PrevUtil();
    /**
     * Flag set and read only by callers.
     */
    private boolean isInterrupt = false;

    /** Private constructor prevents instantiation from other classes */
    private Bell365PrevUtil() {}

    public static Bell365PrevUtil getInstance(){
        return bell365PrevUtil;
    }

    /**
     * Returns the encrypted text, or null when StringEncrypter throws. The encrypted value is
     * written to the debug log.
     */
    private String encodeBellId(Context context,String bellId) {
        String keyString = context.getString(R.string.security_key);
        String ivString = context.getString(R.string.security_iv);
        String encordData = "";

        try {
            StringEncrypter stringEncrypter = new StringEncrypter(keyString, ivString);
            encordData = stringEncrypter.encrypt(bellId);

            LogUtil.d("encordData:"+encordData);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return encordData;
    }


    public PreviewDialog startSoundPreviewPlay(MainActivity context, Handler handler, PrevInfo data){
        LogUtil.d("startSoundPreviewPlay");
        PreviewDialog dialog = null;
        try {
            int brandLayout = R.layout.dialog_prev;
            // A popup type of N, in either case, selects the layout without buttons, and any other
            // value keeps dialog_prev. A null popup type throws inside the try, so the method
            // returns null.
            if(data.getPopupType().equalsIgnoreCase("N")){
                brandLayout = R.layout.dialog_prev_nobutton;
            }
            dialog = new PreviewDialog(brandLayout, context,data,handler);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("e:" + e);
        }

        return dialog;
    }

    public void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
    }

    public boolean isInterrupt() {
        return isInterrupt;
    }
}
