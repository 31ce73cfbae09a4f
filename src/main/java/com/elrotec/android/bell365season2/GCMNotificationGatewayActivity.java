/*
 * Handles a tap on a push notification: it reports the push id to the server at most once while a
 * saved preference flag stays false, then forwards the user to a screen chosen from the push's
 * extras and closes itself. The report is asynchronous and its callbacks only log, so routing
 * never waits on the network. The flag is written right after the request is queued, before its
 * outcome is known, so a failed report is not sent again while the flag stays true.
 */
package com.elrotec.android.bell365season2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.elrotec.android.bell365season2.net.APIInterface;
import com.elrotec.android.bell365season2.net.RetrofitCreator;
import com.elrotec.android.bell365season2.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GCMNotificationGatewayActivity extends Activity {
    private static final String TAG = "[GCMNotificationGatewayActivity]";
    Intent pushIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences logSavePref = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE);
        boolean logSave = logSavePref.getBoolean(getString(R.string.key_push_log_save), false);
        pushIntent = getIntent();

        if (!logSave) {
            // 제품로그 저장하기.
            int pushId = pushIntent.getIntExtra("pushId",0);
            LogUtil.d("로그저장 : " + pushId);
            APIInterface apiInterface = RetrofitCreator.createRetrofit().create(APIInterface.class);
            // enqueue runs the request in the background, and the activity usually finishes before
            // either callback fires.
            apiInterface.requestGetFcmConnected(String.valueOf(pushId)).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                    LogUtil.d(TAG, "requestGetFcmConnected" + response.code());
                    if (response.isSuccessful()) {
                        LogUtil.e("전송성공 response.code(): " + response.code());

                    } else {
                        LogUtil.e("전송에러 response.code(): " + response.code());
                    }

                }

                @Override
                public void onFailure(Call<Void> call, Throwable throwable) {

                    call.cancel();
                    LogUtil.e("receivelog error: " + throwable.getMessage());

                }
            });

            // commit() writes the flag synchronously, so the flag is stored before this activity
            // finishes.
            SharedPreferences pref = getSharedPreferences(getString(R.string.key_pref_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(getString(R.string.key_push_log_save), true);
            editor.commit();

        }

        int pushId = pushIntent.getIntExtra("pushId",0);
        String linkType = pushIntent.getStringExtra("linkType");
        String linkUrl = pushIntent.getStringExtra("linkUrl");
        LogUtil.d("GCMNotificationGatewayActivity::linkType:" + linkType);
        LogUtil.d("GCMNotificationGatewayActivity::linkUrl:" + linkUrl);
        LogUtil.d("GCMNotificationGatewayActivity::pushId:" + pushId);
        Intent intent = null;

        // The type "pageLink", in any letter case, or a push without linkUrl opens the app's own
        // intro screen; a null or any other type hands linkUrl to an outside viewer.
        if((linkType != null && linkType.equalsIgnoreCase("pageLink")) || linkUrl == null) {
//             FCM을 통해 받은 data
            intent = new Intent(GCMNotificationGatewayActivity.this, IntroActivity.class);

            intent.putExtra("linkUrl", linkUrl);
            intent.putExtra("pushId", pushId);

            // This boolean extra tells IntroActivity it was opened from a push link.
            intent.putExtra(getString(R.string.key_is_connected_push_url), true );
            // If IntroActivity is already in the task, the screens above it are cleared and that
            // instance receives this intent instead of a new one being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            LogUtil.d("메인으로 이동 : " + linkType + " | " + linkUrl);
        } else {
            // FCM을 통해 받은 data
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            LogUtil.d("다른곳으로 이동 : " + linkUrl);

        }

        startActivity(intent);
        // Finishing keeps this screen out of the back stack, so Back does not return to it.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy(); ");
    }
}
