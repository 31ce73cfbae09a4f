/*
 * Wraps DialogUtils.showDialog with the label_information title and the label_confirm button text
 * read from the activity's resources, so callers pass only the message.
 */
package com.elrotec.android.bell365season2.utils;

import android.app.Activity;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.ui.DialogUtils;

public class NewDialogUtils {

    /**
     * 확인 버튼 하나짜리 안내 다이얼로그.
     */
    public static void simpleDialog(Activity activity, String message) {
        DialogUtils.showDialog(activity, activity.getString(R.string.label_information), message, activity.getString(R.string.label_confirm));
    }
}
