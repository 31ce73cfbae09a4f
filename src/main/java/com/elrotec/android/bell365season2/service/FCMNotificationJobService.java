/*
 * Handles two kinds of queued work chosen by the int extra "type": 0 shows a push notification and
 * 1 registers an FCM token with the server. For type 0 it reports receipt of the push id to the
 * server, reads the push fields from extras, downloads optional images, clears a push-log flag in
 * shared preferences and posts the notification through sendNotification. For type 1 it sends the
 * token, the stored advertising id and an app path to the server. The server calls are
 * asynchronous Retrofit requests whose results are only logged, while image downloads block the
 * work thread.
 */
package com.elrotec.android.bell365season2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.GCMNotificationGatewayActivity;
import com.elrotec.android.bell365season2.MuExtensions;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.net.APIInterface;
import com.elrotec.android.bell365season2.net.RetrofitCreator;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FCMNotificationJobService extends JobIntentService {

    /**
     * JobIntentService requires the same job id every time work is enqueued for this class.
     */
    static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FCMNotificationJobService.class, JOB_ID, work);
    }

    /**
     * Runs on the background thread JobIntentService provides, so the blocking image downloads
     * below are allowed here. A missing "type" extra reads as 0, so such an intent is handled as a
     * push.
     */
    @Override
    protected void onHandleWork(@NonNull Intent work) {
        // 푸시 타입 : 0:FCM, 1:fcm 토큰 등록
        int type = work.getIntExtra("type", 0);
        if(type == 0) {
            work.getStringExtra("EXTRA_FCM_DATA_KEY_PUSHID");

            // 푸시ID로 수신등록
            String strFcmId = work.getStringExtra("EXTRA_FCM_DATA_KEY_PUSHID");
            // Any exception thrown while building or enqueuing the receipt call is swallowed, so
            // the notification below is still posted.
            try {
                APIInterface service = RetrofitCreator.createRetrofit().create(APIInterface.class);
                Call<Void> call = service.requestGetFcmReceived(strFcmId);
                // The call is asynchronous, so the notification is built without waiting for the
                // server's answer.
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        LogUtil.d("TAG", "requestGetFcmReceived::" + response.code());
                        if (response.isSuccessful()) {
                            LogUtil.e("requestGetFcmReceived::전송성공 response.code(): " + response.code());
                        } else {
                            LogUtil.e("requestGetFcmReceived::전송에러 response.code(): " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        call.cancel();
                        LogUtil.e("receivelog error: " + t.getMessage());
                    }
                });
            } catch(Exception e) {}

            // Title and body fall back to "" when absent. The remaining extras may stay null and
            // are null-checked where they are used.
            String strGcmMessage = work.getStringExtra("EXTRA_FCM_DATA_KEY_BODY");
            if(strGcmMessage == null)
                strGcmMessage = "";

            String strGcmTitle = work.getStringExtra("EXTRA_FCM_DATA_KEY_TITLE");
            if(strGcmTitle == null)
                strGcmTitle = "";

            String strGcmTitleSmall = work.getStringExtra("EXTRA_FCM_DATA_KEY_TITLE_SMALL");
            String strGcmBodySmall = work.getStringExtra("EXTRA_FCM_DATA_KEY_BODY_SMALL");
            String strLinkType = work.getStringExtra("EXTRA_FCM_DATA_KEY_LINKTYPE");
            String strLinkUrl = work.getStringExtra("EXTRA_FCM_DATA_KEY_LINKURL");
            String strImgUrl = work.getStringExtra("EXTRA_FCM_DATA_KEY_IMGURL");
            String strBigImgUrl = work.getStringExtra("EXTRA_FCM_DATA_KEY_BIGIMGURL");
            String strTextType = work.getStringExtra("EXTRA_FCM_DATA_KEY_TEXT_TYPE");
            LogUtil.d(String.format("pushId = %s, gcmMessage = %s, linkType = %s, linkUrl = %s, imgUrl = %s", strFcmId, strGcmMessage, strLinkType, strLinkUrl, strImgUrl));

            // The push id also serves as the notification id and the PendingIntent request code.
            // Pushes with different ids therefore show separately, and a repeated id replaces the
            // earlier notification.
            int nNotificationId = StringUtils.parseInt(strFcmId, 0);
            Bitmap bitmapLargeIcon = null;
            Bitmap bitmapBigPicture = null;

            // The big picture is fetched only for a non-empty URL. A failed download returns null,
            // and sendNotification then skips the picture style.
            if(strBigImgUrl != null && !strBigImgUrl.equalsIgnoreCase("")) {
                LogUtil.d("이미지 있다. : " + strBigImgUrl + " | " + strBigImgUrl);
                bitmapBigPicture = getBitmapfromUrl(strBigImgUrl);
            }

            // The launcher icon is used only when no URL is given. A URL whose download fails
            // leaves the large icon null.
            if(strImgUrl != null && !strImgUrl.equalsIgnoreCase("")) {
                LogUtil.d("이미지 있다. : " + strImgUrl + " | " + strImgUrl);
                bitmapLargeIcon = getBitmapfromUrl(strImgUrl);
            } else {
                bitmapLargeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }

            // 푸시 로그 저장 업데이트
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(getString(R.string.key_push_log_save), false);
            // commit writes synchronously, so the flag is stored before the notification appears.
            editor.commit();

            sendNotification(strGcmTitle, strGcmMessage, nNotificationId, strLinkType, strLinkUrl, bitmapLargeIcon, bitmapBigPicture, strGcmTitleSmall, strGcmBodySmall, strTextType);

        } else if(type == 1) {
            // fcm 토큰 발행. 서버로 디바이스 정보 전송
            LogUtil.d("토큰 서버로 정보 보낸다.");

            String strUrl = getString(R.string.url_api_fcm_token_regist);
            String strTokenId = work.getStringExtra("tokenId");

            String strGoogleAID = App.getSPGoogleAID(this);
            String strApp = "BELL365_2";
            // The app path sent to the server depends on the installed package name.
            if(getPackageName().equals("com.elrotec.android.bell365new"))
                strApp = "BELL365_3";

            Map<String,String> params = new HashMap<String,String>();
            params.put("encphone", "");
            params.put("reg_id", strTokenId);
            params.put("device_id", strGoogleAID);
            params.put("market", "A");
            params.put("app_path", strApp);

            LogUtil.d("app info url = " + strUrl);
            LogUtil.d(params.toString());

            try {
                APIInterface service = RetrofitCreator.createRetrofit().create(APIInterface.class);
                // The arguments are an empty encphone, the token, the stored advertising id,
                // market "A" and the app path, in the same order as the logged map.
                Call<Void> call = service.requestPostFcmTokenRegistered("", strTokenId, strGoogleAID, "A", strApp);
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        LogUtil.d("TAG", "requestPostFcmTokenRegistered::" + response.code());
                        if (response.isSuccessful()) {
                            LogUtil.e("requestPostFcmTokenRegistered::전송성공 response.code(): " + response.code());
                        } else {
                            LogUtil.e("requestPostFcmTokenRegistered::전송에러 response.code(): " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        call.cancel();
                        LogUtil.e("서버 전송 실패: " + t.getMessage());
                    }
                });
            } catch (Exception e) {
                LogUtil.e("서버 전송 실패: " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens an HTTP connection on the calling thread and decodes the response into a Bitmap. Any
     * exception, including a non-HTTP URL failing the cast, returns null. decodeStream also yields
     * null when the data is not an image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            return myBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Does the same download as getBitmapfromUrl but catches only IOException. Runtime exceptions,
     * such as a ClassCastException from a non-HTTP URL, reach the caller.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Create a notification **/
    private void sendNotification(String gcmTitle, String gcmMessage, int notificationId, String linkType, String linkUrl, Bitmap bitmapLargeIcon, Bitmap bitmapBigPicture, String gcmTitleSmall, String gcmMessageSmall, String textType) {

        // A tap opens the gateway activity, which receives the link type, link URL and push id.
        Intent intent = new Intent(this, GCMNotificationGatewayActivity.class);   // 수신 데이터 절차를 타는 중간 Activity
        intent.putExtra("linkUrl",linkUrl);
        intent.putExtra("linkType", linkType);
        intent.putExtra("pushId", notificationId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Using the notification id as the request code keeps each push's PendingIntent apart, so
        // one push's extras do not overwrite another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, MuExtensions.Companion.getPendingIntentFlags(0, true));

        String channelId = App.CHANNEL_ID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(bitmapLargeIcon)
                .setSmallIcon(R.drawable.icon_small_white)
                .setDefaults(Notification.DEFAULT_ALL)  // 소리, 진동 권한 등 한번에 나온다.
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // For text type "L" the collapsed view prefers the short title and body when they are
        // non-empty, and the expanded view shows the full ones. For example, short title "Sale"
        // with title "Big summer sale" shows "Sale" collapsed and "Big summer sale" expanded.
        if(textType != null && textType.equals("L")){
            // 제목
            if(gcmTitleSmall != null && gcmTitleSmall.length() > 0) {
                builder.setContentTitle(gcmTitleSmall);
            }else {
                builder.setContentTitle(gcmTitle);
            }
            // 본문
            if(gcmMessageSmall != null && gcmMessageSmall.length() > 0) {
                builder.setContentText(gcmMessageSmall);
            }else {
                builder.setContentText(gcmMessage);
            }
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(gcmMessage).setBigContentTitle(gcmTitle));
        } else {
            builder.setContentTitle(gcmTitle);
            builder.setContentText(gcmMessage);
            // The big picture style is applied only when the image was actually downloaded.
            if(bitmapBigPicture != null)
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapBigPicture).setBigContentTitle(gcmTitle).setSummaryText(gcmMessage));
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // reset the importance the user set, so this runs on every push.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "알림", NotificationManager.IMPORTANCE_HIGH)); // 중요도(중요도에 따라 알림 방법이 달라짐)
        }
        notificationManager.notify(notificationId, builder.build());
    }
}
