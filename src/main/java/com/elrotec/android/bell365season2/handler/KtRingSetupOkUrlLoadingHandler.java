/*
 * Recognises a URL carrying an "OFFSET=" value, reads ring_id from the decoded value, builds a
 * redirect URL from a string resource and posts it to the callback Handler as a
 * kt_colorring_setup_ok message; setCallback must run before execute for such URLs.
 */
package com.elrotec.android.bell365season2.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.net.URLDecoder;

public class KtRingSetupOkUrlLoadingHandler implements UrlLoadingHandler {
	private static final String TAG = "KtRingSetupOkUrlLoadingHandler";
	
	private Context context;
	private String url;
	private String mobileWebUrl;
	
	private Handler callback;
	
	public KtRingSetupOkUrlLoadingHandler(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	@Override
	public boolean execute() {
		LogUtil.d(TAG + " execute : " + url);
		boolean result = false;
		
		//----------------------------------------------------------------------------------------
		//OFFSET 파라메터가 있나없나에 따라 다름
		String offset = url.indexOf("OFFSET=") < 0 ? "" : url.substring(url.indexOf("OFFSET=") + 7);
		// Everything after "OFFSET=" (7 characters) to the end of the URL is taken. For example,
		// "...&OFFSET=page%3Fring_id%3D42" gives "page%3Fring_id%3D42", which decodes to
		// "page?ring_id=42", so ringId is "42". A URL without the marker, or ending in it, returns
		// false.
		if (null != offset && !"".equals(offset)) {
			LogUtil.d("offset " + offset);
			Uri uri = Uri.parse(URLDecoder.decode(offset));
			String ringId = uri.getQueryParameter("ring_id");
			mobileWebUrl = String.format(context.getString(R.string.url_kt_coloring_ok_to_redirect), ringId);
			LogUtil.d(TAG + " mobileWebUrl : " + mobileWebUrl);
			Message msg = callback.obtainMessage(R.id.kt_colorring_setup_ok);
			msg.obj = mobileWebUrl;
			msg.sendToTarget();
			result = true;
		}
		//----------------------------------------------------------------------------------------
		
		return result;
	}

	@Override
	public void setCallback(Handler handler) {
		callback = handler;
	}

	@Override
	public String getMobileWebUrl() {
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		
		// Stays null until an execute call has found an offset.
		return mobileWebUrl;
	}

}
