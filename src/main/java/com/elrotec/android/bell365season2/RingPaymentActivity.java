/*
 * Loads the payment page from the intent's data URI in a WebView and checks each navigation. A URL
 * that starts with the success or complete prefix finishes with RESULT_OK. One that starts with
 * the cancel prefix finishes with RESULT_CANCELED. In both cases the reached URL is returned as
 * the result intent's data. The prefixes arrive as extras under keys taken from string resources.
 */
package com.elrotec.android.bell365season2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 컬러링 결제 화면. 결제 페이지를 열고, 성공·완료·취소 주소에 이르면 그 주소를 결과로 돌려주고 닫는다.
 */
public class RingPaymentActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_payment);

		final String successUrl = getIntent().getStringExtra(getString(R.string.key_ring_payment_success_url));
		final String cancelUrl = getIntent().getStringExtra(getString(R.string.key_ring_payment_cancel_url));
		final String completeUrl = getIntent().getStringExtra(getString(R.string.key_ring_payment_complete_url));

		WebView webView = (WebView) findViewById(R.id.ring_payment_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				// Success and complete are tested before cancel, so if the prefixes overlap the OK
				// result wins. Returning true keeps the WebView from loading the matched page.
				if (startsWith(url, successUrl) || startsWith(url, completeUrl)) {
					finishWithUrl(RESULT_OK, url);
					return true;
				}
				if (startsWith(url, cancelUrl)) {
					finishWithUrl(RESULT_CANCELED, url);
					return true;
				}
				// Any other URL loads normally in the WebView.
				return false;
			}
		});
		webView.loadUrl(getIntent().getDataString());
	}

	/**
	 * A null or empty prefix never matches, so an extra the caller left out turns that outcome off
	 * instead of throwing.
	 */
	private static boolean startsWith(String url, String prefix) {
		return !TextUtils.isEmpty(prefix) && url.startsWith(prefix);
	}

	private void finishWithUrl(int resultCode, String url) {
		setResult(resultCode, new Intent().setData(Uri.parse(url)));
		finish();
	}
}
