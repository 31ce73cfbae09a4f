/*
 * Gives page JavaScript in a WebView a set of native actions. Some act directly on the held
 * Activity: starting screens, the store, the browser, the payment screen and the progress dialog.
 * Others post a Message code from ActivityCallbackType to the Handler callback, so the activity's
 * handler loads URLs, checks permissions or shows ads. JavaScript-interface calls arrive off the
 * UI thread, so showFlexAd and moveWebUrl use webview.post before touching views. The callback
 * must be supplied, either by the three-argument constructor or by setCallback, before any method
 * that sends a message is called.
 */
package com.elrotec.android.bell365season2.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.bell365season2.MainActivity;
import com.elrotec.android.bell365season2.MediaFileManageMenuActivity;
import com.elrotec.android.bell365season2.Mp3MultiDownloaderActivity;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.RingPaymentActivity;
import com.elrotec.android.bell365season2.data.ActivityResultType;
import com.elrotec.android.bell365season2.settings.ActivityCallbackType;
import com.elrotec.android.bell365season2.ui.DefaultProgressDialog;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWebViewBridge {
    private Activity activity;
    /**
     * This handler receives the ActivityCallbackType message codes. It stays null when the
     * two-argument constructor is used.
     */
    private Handler callback;
    private WebView webview;
    private static final String TAG = "[AndroidWebViewBridge]";

    /**
     * This constructor leaves callback unset, so setCallback has to be called before any
     * message-sending method.
     */
    public AndroidWebViewBridge(Activity activity, WebView webview) {
        this.webview = webview;
        this.activity = activity;
    }

    public AndroidWebViewBridge(Activity activity, WebView webview, Handler callback) {
        this.webview = webview;
        this.activity = activity;
        this.callback = callback;
    }

    @JavascriptInterface
    public void orgUrlReload() {
        if(webview != null) {
            // The WebView tag is read as the original URL string. Storing a tag of another type
            // makes this cast throw ClassCastException.
            String url = (String)webview.getTag();
            Message message = new Message();
            message.what = ActivityCallbackType.LOAD_URL;
            message.obj = url;
            callback.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void homeLoad() {
        // Fills the single format placeholder of the main-page URL resource with "y", then asks
        // the handler to load the result.
        String url = String.format(activity.getString(R.string.url_main), "y");
        Message message = new Message();
        message.what = ActivityCallbackType.LOAD_URL;
        message.obj = url;
        callback.sendMessage(message);
    }

    @JavascriptInterface
    public void activityFinish() {
        if(activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void showTnkAd(String token) {
        try {
            LogUtil.d("Tnk광고 호출");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @JavascriptInterface
    public void launchMarket(String packageName) {
        if(activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store listing for the package and then finishes this activity.
            intent.setData(Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    public void launchMarketEventCallback(String packageName, String callbackUrl) {
        LogUtil.d("appId:                " + packageName);
        LogUtil.d("url  :                " + callbackUrl);
        if(activity != null) {
            Message message = new Message();
            // Posts the callback URL to the handler and only then opens the store listing. Unlike
            // launchMarket, this activity is not finished.
            message.what = ActivityCallbackType.EVENT_PAGE_GO;
            message.obj = callbackUrl;
            callback.sendMessage(message);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void launchWebBrowser(String url) {
        Intent intent =  new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Opens the URL in whatever app handles ACTION_VIEW, then finishes this activity.
        activity.startActivity(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void moveSettingMenu() {
        try {
            Intent intent = new Intent(activity, MediaFileManageMenuActivity.class);
            // The result returns to the activity's onActivityResult under ACTIVITY_SETTING. Any
            // exception here is swallowed without logging.
            activity.startActivityForResult(intent, ActivityResultType.ACTIVITY_SETTING);
        } catch(Exception e) {}
    }

    @JavascriptInterface
    public void launchRingPaymentActivity(String url, String successUrl, String cancelUrl) {
        LogUtil.d(String.format("%s, %s, %s", url, successUrl, cancelUrl));
        Intent intent = new Intent(activity, RingPaymentActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(activity.getString(R.string.key_ring_payment_success_url), successUrl);
        intent.putExtra(activity.getString(R.string.key_ring_payment_cancel_url), cancelUrl);
        // Request code 100 marks the payment result in onActivityResult. The success and cancel
        // URLs travel as extras, keyed by string resources.
        activity.startActivityForResult(intent, 100);
    }

    @JavascriptInterface
    public void launchRingPaymentActivity(String url, String successUrl, String cancelUrl, String completeUrl) {
        LogUtil.d(String.format("%s, %s, %s, %s", url, successUrl, cancelUrl, completeUrl));
        Intent intent = new Intent(activity, RingPaymentActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(activity.getString(R.string.key_ring_payment_success_url), successUrl);
        intent.putExtra(activity.getString(R.string.key_ring_payment_cancel_url), cancelUrl);
        intent.putExtra(activity.getString(R.string.key_ring_payment_complete_url), completeUrl);
        activity.startActivityForResult(intent, 100);
    }

    @JavascriptInterface
    public void launchScheme(String url, String link) {
        LogUtil.d(String.format("%s, %s", url, link));
        try {
            LogUtil.i("schemeUrl:" + url);
            // The scheme URL is tried first. If starting it throws, for example
            // ActivityNotFoundException when no app handles the scheme, the catch shows the store
            // message and opens the fallback link instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK together with MULTIPLE_TASK launches the target in a task of its own rather
            // than on this activity's stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
            Toast.makeText(activity, activity.getString(R.string.message_app_launcher), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.e(e);
            Toast.makeText(activity, activity.getString(R.string.message_app_marketgo), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void showCircleProgressDialog() {
        DefaultProgressDialog jpd = DefaultProgressDialog.getInstance();
        // Shows the downloading message. dismissCircleProgressDialog is the matching call that
        // closes it.
        jpd.show(activity, activity.getString(R.string.message_downloading));
    }

    @JavascriptInterface
    public void showMp3CircleProgressDialog() {
        DefaultProgressDialog jpd = DefaultProgressDialog.getInstance();
        jpd.show(activity, activity.getString(R.string.message_loading_wait));
    }

    @JavascriptInterface
    public void dismissCircleProgressDialog() {
        DefaultProgressDialog jpd = DefaultProgressDialog.getInstance();
        jpd.closeDialog();
    }

    @JavascriptInterface
    public void downloadMp3List(String jsonData) {
        LogUtil.d("jsonData:" + jsonData);

        Intent intent = new Intent(activity, Mp3MultiDownloaderActivity.class);
        // The JSON text is passed on unparsed, as a string extra under the key_download_json_data
        // resource key.
        intent.putExtra(activity.getString(R.string.key_download_json_data), jsonData);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public String getInstalledPackageList() {
        // Flag 0 requests basic PackageInfo only. From Android 11, package visibility rules limit
        // which packages appear in this list.
        List<PackageInfo> list = activity.getPackageManager().getInstalledPackages(0);
        JSONArray jsonArray = new JSONArray();
        // Each package becomes an object such as
        // {"packageName":"a.b","packageVersionCode":3,"packageVersionName":"1.2"}. A JSONException
        // stops the loop before that object is added, so the array keeps only the entries built
        // before the failure.
        for(int i = 0; i < list.size(); i++) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("packageName", list.get(i).packageName);
                jsonObj.put("packageVersionCode", list.get(i).versionCode);
                jsonObj.put("packageVersionName", list.get(i).versionName);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
            jsonArray.put(jsonObj);
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public String getPackageInfo(String packageName) {
        LogUtil.d("getPackageInfo(" + packageName + ") 호출");
        List<PackageInfo> list = activity.getPackageManager().getInstalledPackages(0);
        JSONObject jsonObj = new JSONObject();
        boolean isPackageExist = false;
        for(int i = 0; i < list.size(); i++) {
            // The name match ignores case and the loop never stops on a match. If two installed
            // names differ only in case, the later one's versions overwrite the earlier ones.
            if(list.get(i).packageName.equalsIgnoreCase(packageName)) {
                try {
                    jsonObj.put("packageVersionCode", list.get(i).versionCode);
                    jsonObj.put("packageVersionName", list.get(i).versionName);
                    isPackageExist = true;
                }  catch(JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        // A package that is not found returns an empty string, not an empty JSON object.
        return isPackageExist ? jsonObj.toString() : "";
    }

    public Handler getCallback() {
        return callback;
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }


    @JavascriptInterface
    public void startGoogleLogin() {
        // The cast needs the host activity to be MainActivity; any other type throws, and the
        // exception is caught and logged. Passing null means signIn gets no main URL.
        try {
            LogUtil.d("구글 로그인 호출");
            ((MainActivity)activity).signIn(null);
        } catch(Exception x) {
            LogUtil.e(x);
        }
    }

    @JavascriptInterface
    public void startGoogleLogin(String mainUrl) {
        // Same as the no-argument form, but forwards mainUrl to signIn.
        try {
            LogUtil.d("구글 로그인 호출");
            ((MainActivity)activity).signIn(mainUrl);
        } catch(Exception x) {
            LogUtil.e(x);
        }
    }

    /**
     * 스토리지 읽기 권한 체크를 요청함
     */
    @JavascriptInterface
    public void getReadPermissionStorage(boolean isSettingCheck) {
        LogUtil.d("getReadPermissionStorage isSettingCheck : " + isSettingCheck);

        // isSettingCheck chooses between two message codes, and the handler decides what each one
        // does. Nothing is sent while no activity is set.
        if (activity != null) {
            Message message = new Message();
            if (isSettingCheck) message.what = ActivityCallbackType.PERMISSION_CHECK_GO_STORAGE_SETTING_CHECK;
            else                message.what = ActivityCallbackType.PERMISSION_CHECK_GO_STORAGE;
            callback.sendMessage(message);
        }
    }

    /**
     * 연락처 권한체크
     */
    @JavascriptInterface
    public boolean getReadPermissionContact() {
        // The result is checked at once and returned straight to JavaScript.
        // Activity.checkSelfPermission is available from API 23.
        return activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Phone State 권한 체크를 요청함
     */
    @JavascriptInterface
    public void getReadPermissionPhoneState(String functionName) {
        LogUtil.d("getReadPermissionPhoneState functionName : " + functionName);

        // The functionName string is passed to the handler in message.obj.
        Message message = new Message();
        message.what = ActivityCallbackType.PERMISSION_CHECK_GO_PHONE_STATE;
        message.obj = functionName;
        callback.sendMessage(message);
    }

    @JavascriptInterface
    public void showFlexAd(final String userKey) {
        LogUtil.d("showFlexAd 호출 userKey = " + userKey);

        // deniedMessage and the permission array are final so the anonymous dialog and permission
        // listeners below can capture them.
        try {
            // 권한 요청 실패시 표시 메시지
            final String deniedMessage = activity.getString(R.string.message_permission_denied_phone_state);

            // 요청 권한
            final String[] phoneStatePermissionRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    new String[]{Manifest.permission.READ_PHONE_NUMBERS} : new String[]{Manifest.permission.READ_PHONE_STATE};

            // Posting to the WebView runs the permission check and the AlertDialog on the UI
            // thread, since JavaScript-interface calls arrive on a different thread.
            webview.post(new Runnable() {
                @Override
                public void run() {

                    // R API 이상 : READ_PHONE_NUMBERS, R API 미만 : READ_PHONE_STATE
                    final int phonePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_NUMBERS) :
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

                    // 권한이 없는 경우
                    if (phonePermission == -1) {
                        // 권한 필요 사유 안내 다이얼로그
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The dialog cannot be cancelled, so the user has to press cancel or ok.
                        // Cancel only dismisses it, and no ad message is sent.
                        builder.setCancelable(false);
                        builder.setTitle(R.string.alert_dialog_pre_permission_phone_title);
                        builder.setMessage(R.string.alert_dialog_pre_permission_phone_message);
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 취소 버튼
                                dialog.dismiss();
                            }
                        });

                        // The runtime permission is requested through TedPermission only after ok
                        // is pressed. A grant posts the ad message; a denial only logs, and
                        // deniedMessage is handed to TedPermission.
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // 권한 요청 로직
                                new TedPermission(activity)
                                        .setPermissionListener(new PermissionListener() {
                                            @Override
                                            public void onPermissionGranted() {
                                                LogUtil.d("showFlexAd::" + "onPermissionGranted");

                                                // 광고 표시 요청
                                                Message message = new Message();
                                                // This is the same message as the already-granted
                                                // branch: EXTERNAL_GO_FLEX_AD with userKey in obj.
                                                message.what = ActivityCallbackType.EXTERNAL_GO_FLEX_AD;
                                                message.obj = userKey;
                                                callback.sendMessage(message);
                                            }

                                            @Override
                                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                                LogUtil.d("showFlexAd::" + "onPermissionDenied");
                                            }
                                        })
                                        .setDeniedMessage(deniedMessage)
                                        .setPermissions(phoneStatePermissionRequest)
                                        .check();
                            }
                        });
                        builder.show();
                    } else {
                        // The check did not return -1 (PERMISSION_DENIED), so the ad is requested
                        // straight away without the explanation dialog.
                        Message message = new Message();
                        message.what = ActivityCallbackType.EXTERNAL_GO_FLEX_AD;
                        message.obj = userKey;
                        callback.sendMessage(message);
                    }
                }
            });
        } catch(Exception x) {
            // Only failures before the post are caught here, such as a null webview. Exceptions
            // inside run() do not reach this catch.
            LogUtil.e(x);
        }
    }




    @JavascriptInterface
    public void moveWebUrl(final String moveUrl) {
        LogUtil.d("moveWebUrl()");

        try {
            if(webview != null) {
                // loadUrl has to run on the UI thread, hence the post. Inside it, an empty or null
                // URL is ignored, and with a null webview nothing is posted at all.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(moveUrl)) {
                            try {
                                webview.loadUrl(moveUrl);
                            } catch(Exception x) {
                                LogUtil.e(x.toString());
                            }
                        }
                    }
                });
            }
        } catch(Exception x) {
            LogUtil.e(x.toString());
        }
    }

}
