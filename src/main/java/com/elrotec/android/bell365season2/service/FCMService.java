/*
 * Receives Firebase messages and token refreshes. When the push opt-in preference is on and the
 * message has a data payload, it URL-decodes the text fields and queues a one-time WorkManager job
 * for FCMNotificationWorker, using the same EXTRA_FCM_DATA_KEY_* keys and type 0 that
 * FCMNotificationJobService reads. On a new token it resolves an advertising id, or a stored
 * random UUID when ad tracking is limited, on its own thread and saves it. It then stores the
 * token and enqueues type-1 work to FCMNotificationJobService, which posts the token with the
 * saved id.
 */
package com.elrotec.android.bell365season2.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.utils.FCMNotificationWorker;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.net.URLDecoder;
import java.util.UUID;

public class FCMService extends FirebaseMessagingService{
    private static final String TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "From: " + remoteMessage.getFrom());
        LogUtil.d(TAG, "getData: " + remoteMessage.getData().toString());

        // 수신동의여부
        boolean bPushActive = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE).getBoolean(getString(R.string.key_push_yn), true);
        if(bPushActive) {
            // Messages without a data payload produce no work here.
            if (remoteMessage.getData().size() > 0) {
                String pushIdString = remoteMessage.getData().get("pushId");
                // Title and body are decoded only when present; a missing one stays null.
                String title = remoteMessage.getData().get("title");
                // The one-argument decode uses the platform default charset and turns '+' into a
                // space, so "Hello%20World+now" becomes "Hello World now".
                if(title != null) title = URLDecoder.decode(title);
                String contents = remoteMessage.getData().get("body");
                if(contents != null) contents = URLDecoder.decode(contents);
                String linkType = remoteMessage.getData().get("linkType");
                String linkUrl = remoteMessage.getData().get("linkUrl");
                String imgUrl = remoteMessage.getData().get("imgUrl");
                String bigImgUrl = remoteMessage.getData().get("bigImgUrl");
                String smallTitle = remoteMessage.getData().get("smallTitle");
                // Small fields are decoded only when non-empty; an empty string passes through
                // unchanged.
                if(smallTitle != null && smallTitle.length() > 0) {
                    smallTitle = URLDecoder.decode(smallTitle);
                }
                String smallContents = remoteMessage.getData().get("smallBody");
                if(smallContents != null && smallContents.length() > 0) {
                    smallContents = URLDecoder.decode(smallContents);
                }
                String textType = remoteMessage.getData().get("text_type");

                LogUtil.d(TAG, "Message Notification pushIdString: " + pushIdString);
                LogUtil.d(TAG, "Message Notification title: " + title);
                LogUtil.d(TAG, "Message Notification contents: " + contents);
                LogUtil.d(TAG, "Message Notification linkType: " + linkType);
                LogUtil.d(TAG, "Message Notification linkUrl: " + linkUrl);
                LogUtil.d(TAG, "Message Notification imgUrl: " + imgUrl);
                LogUtil.d(TAG, "Message Notification bigImgUrl: " + bigImgUrl);
                LogUtil.d(TAG, "Message Notification smallTitle: " + smallTitle);
                LogUtil.d(TAG, "Message Notification smallContents: " + smallContents);
                LogUtil.d(TAG, "Message Notification textType: " + textType);

                // WorkManager 처리.
                Data.Builder workData = new Data.Builder();
                workData.putInt("type", 0);
                workData.putString("EXTRA_FCM_DATA_KEY_PUSHID", pushIdString);
                workData.putString("EXTRA_FCM_DATA_KEY_TITLE", title);
                workData.putString("EXTRA_FCM_DATA_KEY_BODY", contents);
                workData.putString("EXTRA_FCM_DATA_KEY_LINKTYPE", linkType);
                workData.putString("EXTRA_FCM_DATA_KEY_LINKURL", linkUrl);
                workData.putString("EXTRA_FCM_DATA_KEY_IMGURL", imgUrl);
                workData.putString("EXTRA_FCM_DATA_KEY_BIGIMGURL", bigImgUrl);
                workData.putString("EXTRA_FCM_DATA_KEY_TITLE_SMALL", smallTitle);
                workData.putString("EXTRA_FCM_DATA_KEY_BODY_SMALL", smallContents);
                workData.putString("EXTRA_FCM_DATA_KEY_TEXT_TYPE", textType);

                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FCMNotificationWorker.class)
                        .setInputData(workData.build()).build();

                // Uses the application context so the enqueue does not depend on this service's
                // lifetime.
                WorkManager workManager = WorkManager.getInstance(App.getAppContext());
                workManager.enqueue(workRequest);
            }
        }

    }

    @Override
    public void onNewToken(@NonNull String fcmToken) {
        LogUtil.d(TAG, "Refreshed token: " + fcmToken);

        //GoogleAID 정보를 가져오기 위한 스레드 생성 시작.
        Thread getGoogleAidThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // getAdvertisingIdInfo blocks and throws if called on the main thread, which
                    // is why this runs on a separate thread.
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(FCMService.this);
                    String googleAID;
                    // 광고 추적 제한 상태인지 Check ---------------------------------------------------------------------- S
                    if(idInfo.isLimitAdTrackingEnabled()){
                        //추적 제한 O : 스트링으로 구한 UUID 값을 가져온다. 없으면 만든다.
                        googleAID = App.getUUID(FCMService.this);
                        // The UUID is generated once and saved, so later token refreshes reuse the
                        // same id.
                        if(TextUtils.isEmpty(googleAID)){
                            googleAID = UUID.randomUUID().toString();
                            App.saveUUID(FCMService.this,googleAID);
                        }
                    }else{
                        //추적 제한 X : Google알 사용해서 AID 가져온다.
                        googleAID = idInfo.getId();
                    }
                    // 광고 추적 제한 상태인지 Check ---------------------------------------------------------------------- E
                    //단말 Sharedpreference에 저장
                    App.saveSPGoogleAID(FCMService.this,googleAID);
                    //서버 전송
                    sendRegistrationToServer(fcmToken);
                }catch(Exception e){
                    // If the lookup fails, for example because Play services is unavailable, only
                    // the call outside this thread registers the token.
                    e.printStackTrace();
                }
            }
        });
        getGoogleAidThread.start();
        //GoogleAID 정보를 가져오기 위한 스레드 생성 끝.
        //서버 전송
        sendRegistrationToServer(fcmToken);
    }

    private void handleNow() {
        LogUtil.d(TAG, "Short lived task is done.");
    }

    /** Persist token and send it to the server.
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The extras match what FCMNotificationJobService reads for type 1.
        Intent service = new Intent();
        service.putExtra("type", 1);
        service.putExtra("tokenId", token);
        // 발행 토큰 SharedPreferences 저장 업데이트
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.key_push_reg_id), token);
        // apply writes asynchronously, so the token is kept even if the server call fails.
        editor.apply();

        service.setComponent(new ComponentName(this.getPackageName(), FCMNotificationJobService.class.getName()));
        // Enqueued with the application context, and the job service picks the intent up on its
        // own background thread.
        FCMNotificationJobService.enqueueWork(App.getAppContext(), service);

    }
}
