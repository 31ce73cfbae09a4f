/*
 * Static helpers that show a title and message with one button that only closes the dialog, or
 * dismiss a dialog if it is showing.
 */
package com.elrotec.android.bell365season2.ui;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * 버튼 하나짜리 안내 다이얼로그.
 */
public class DialogUtils {

    /**
     * Resolves the three string resources and delegates to the String overload.
     */
    public static void showDialog(Context context, int titleRes, int messageRes, int buttonRes) {
        showDialog(context, context.getString(titleRes), context.getString(messageRes), context.getString(buttonRes));
    }

    public static void showDialog(Context context, String title, String message, String button) {
        // With a null listener, tapping the button still closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    public static void closeDialog(Dialog dialog) {
        // A null or already hidden dialog is ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
