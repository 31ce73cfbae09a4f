/*
 * Process-wide holder of at most one modal ProgressDialog. show and closeDialog may be called from
 * any thread. Both run their work on the main looper, directly if already on it and otherwise by
 * posting. show dismisses any earlier dialog first, so only the latest one stays.
 */
package com.elrotec.android.bell365season2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 앱 전체에서 하나만 쓰는 "잠시만 기다려 주세요" 진행 다이얼로그.
 * 자바스크립트 브릿지 스레드에서도 불리므로 메인 스레드가 아니면 메인 스레드로 넘겨서 처리한다.
 */
public class DefaultProgressDialog {

    private static final DefaultProgressDialog instance = new DefaultProgressDialog();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;

    public static DefaultProgressDialog getInstance() {
        return instance;
    }

    public void show(final Context context, final String message) {
        onMainThread(() -> {
            // The old dialog is closed before its reference is replaced, so it cannot stay on
            // screen out of reach.
            dismiss();
            try {
                dialog = new ProgressDialog(context);
                dialog.setMessage(message);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                dialog = null;
            }
        });
    }

    public void closeDialog() {
        onMainThread(this::dismiss);
    }

    private void onMainThread(Runnable runnable) {
        // Posted calls run in posting order. A call made on the main thread runs at once and can
        // run ahead of earlier posted ones, so a show posted earlier can come after it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }
}
