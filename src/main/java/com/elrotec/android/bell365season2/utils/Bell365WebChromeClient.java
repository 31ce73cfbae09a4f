/*
 * WebChromeClient for one activity that sends page load progress to a ProgressBar and shows
 * JavaScript alert and confirm as AlertDialogs. Each JS handler returns true and completes the
 * JsResult from a button, so the page's script waits until the user taps. setWebviewLoadingBar
 * must be called before the first progress event, because onProgressChanged uses the bar without a
 * null check.
 */
package com.elrotec.android.bell365season2.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * 웹뷰 로딩 진행 막대와 자바스크립트 alert / confirm 다이얼로그.
 */
public class Bell365WebChromeClient extends WebChromeClient {

	private final Activity activity;

	private ProgressBar webviewLoadingBar;

	public Bell365WebChromeClient(Activity activity) {
		this.activity = activity;
	}

	public void setWebviewLoadingBar(ProgressBar webviewLoadingBar) {
		this.webviewLoadingBar = webviewLoadingBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// newProgress runs from 0 to 100, which matches a ProgressBar left at its default max of
		// 100.
		webviewLoadingBar.setProgress(newProgress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// confirm() resumes the script that is waiting on alert().
				result.confirm();
			}
		}).create();
		// The window type is set before show(), while the window has not yet been added.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		// Returning true tells the WebView this client handles the dialog, so the WebView shows
		// none of its own.
		return true;
	};

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		}).setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() makes the page's confirm() return false, and OK makes it return true.
				result.cancel();
			}
		}).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		return true;
	};
}
