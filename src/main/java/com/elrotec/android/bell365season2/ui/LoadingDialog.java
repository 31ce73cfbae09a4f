/*
 * Static spinner dialog, kept in one static field so at most one exists at a time. show replaces
 * any previous spinner with a bare ProgressBar on a transparent window. hide dismisses and forgets
 * it, ignoring dismiss errors.
 */
package com.elrotec.android.bell365season2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 화면 가운데 도는 로딩 표시. 보이는 것이 없거나 화면이 이미 닫혀도 hide() 는 안전하다.
 */
public class LoadingDialog {

    private static Dialog dialog;

    public static void show(Activity activity, boolean cancelable) {
        // Hides first, so an old spinner is removed even when this call then returns early.
        hide();
        // A null or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void hide() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }
}
