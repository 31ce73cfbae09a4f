/*
 * Shows a push message body in a popup. Open forwards the push id, link type and link URL
 * unchanged to GCMNotificationGatewayActivity and then closes the popup, while close just finishes
 * it.
 */
package com.elrotec.android.bell365season2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 푸시 메시지 팝업. 열기를 누르면 알림을 누른 것처럼 GCMNotificationGatewayActivity 로 링크를 넘긴다.
 */
public class PopupGcmMessageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_gcm_message);

		// Kept final so the open button's listener can still read these extras when it is tapped
		// later.
		final Intent received = getIntent();
		((TextView) findViewById(R.id.popup_gcm_message_body)).setText(received.getStringExtra("body"));
		findViewById(R.id.popup_gcm_message_close).setOnClickListener(v -> finish());
		findViewById(R.id.popup_gcm_message_open).setOnClickListener(v -> {
			Intent intent = new Intent(this, GCMNotificationGatewayActivity.class);
			// A missing pushId is sent on as 0, and missing link strings are passed as null.
			intent.putExtra("pushId", received.getIntExtra("pushId", 0));
			intent.putExtra("linkType", received.getStringExtra("linkType"));
			intent.putExtra("linkUrl", received.getStringExtra("linkUrl"));
			startActivity(intent);
			finish();
		});
	}
}
