/*
 * Splash screen that runs the first-launch gates in a fixed order before handing off to
 * MainActivity. Window setup first checks for a stored install referrer, querying the Play install
 * referrer service only when none is saved; both paths then start the permission-consent dialog,
 * the notification and phone permission requests, and the privacy-consent dialog. After those,
 * introInit reads any launch URI, schedules a version query 1500 ms later and sends a push-open
 * log. The version response either shows an update dialog or goes straight on, and moveBell365Main
 * forwards any link data to MainActivity and finishes this screen. Consents, the referrer and
 * version data persist in SharedPreferences between launches.
 */
package com.elrotec.android.bell365season2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.bell365season2.data.response.VersionQueryResponse;
import com.elrotec.android.bell365season2.net.APIInterface;
import com.elrotec.android.bell365season2.net.RetrofitCreator;
import com.elrotec.android.bell365season2.net.http.Bell365UserAgent;
import com.elrotec.android.bell365season2.settings.UpdatePopupSetting;
import com.elrotec.android.bell365season2.ui.LoadingDialog;
import com.elrotec.android.bell365season2.ui.PermissionFragmentDialog;
import com.elrotec.android.bell365season2.ui.PrivacyFragmentDialog;
import com.elrotec.android.bell365season2.utils.AndroidUtil;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.elrotec.android.bell365season2.utils.StringUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as the click listener for the update dialog's buttons and as the install referrer service's
 * callback, so both flows return into this class.
 */
public class IntroActivity extends AppCompatActivity implements DialogInterface.OnClickListener, InstallReferrerStateListener {

    private static final int MY_PERMISSION_REQUEST = 100;
    /**
     * Delay in milliseconds between introInit and the start of the version query, exposed through
     * getIntroWaitTime.
     */
    private final int WAIT_TIME = 1500;

    /**
     * Filled from the version response's new URL and opened by the update dialog's positive
     * button, so it is only set once a response has been parsed.
     */
    private String updateUrl;
    String intentUriParameter = "";
    /**
     * Text after the first '?' of a launch URI that starts with the widget-start scheme string.
     */
    private String widgetStartUrl = "";

    /**
     * Created in introInit before the delayed version query is posted; the popup checks read the
     * last-shown time through it, so it must exist before the response callback runs.
     */
    private UpdatePopupSetting updatePopupSetting;

    /**
     * Only built when no referrer is stored; onInstallReferrerSetupFinished reads from it and then
     * closes it.
     */
    private InstallReferrerClient referrerClient;

    public IntroActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Besides the window styling, this call is what starts the whole consent and permission
        // flow.
        applyEdgeToEdge();
    }

    private void applyEdgeToEdge() {

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Enable edge-to-edge display
        getWindow().getDecorView().setSystemUiVisibility(
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        // An empty stored referrer means the service has not answered yet. If the service returned
        // an empty URL, that empty value is saved and the service is queried again on the next
        // launch.
        if (!TextUtils.isEmpty(getInstallReferrer())) {
            permissionAction();
        } else {
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            // The permission flow does not start here; it waits for
            // onInstallReferrerSetupFinished, which calls permissionAction for every response
            // code.
            referrerClient.startConnection(this);
        }


        // Apply window insets listener to adjust margins
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
            // Only the top of the status bar inset and the bottom of the navigation bar inset are
            // used; side insets are ignored.
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

            RelativeLayout layout = findViewById(R.id.top_layout);
            if(layout != null){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                // Example: a 72 px status bar at density 3.0 gives 72 + 6 = 78 px of top margin.
                layoutParams.topMargin = statusBarHeight + dpToPx(2);

                layout.setLayoutParams(layoutParams);
            }

            ImageView image = findViewById(R.id.intro_copyright);
            if(image != null){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                layoutParams.bottomMargin = navigationBarHeight + dpToPx(2);

                image.setLayoutParams(layoutParams);
            }

            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });


    }

    /**
     * Convert dp to pixel value
     */
    private int dpToPx(int dp)
    {
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates toward zero. For example, 2 dp at density 2.625 is 5.25, which
        // becomes 5 px.
        return (int) (dp * density);
    }


    private void permissionAction() {
        // Consent is stored after the first acceptance, so later launches skip the dialog and go
        // straight to the permission requests.
        if (getPermissionConsent()) {
            startAction();
        } else {
            PermissionFragmentDialog dialog = PermissionFragmentDialog.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, PermissionFragmentDialog.TAG);
            // commitAllowingStateLoss lets the dialog be added even if the activity has already
            // saved its state, at the cost of the dialog not being restored after recreation.
            transaction.commitAllowingStateLoss();
            dialog.setDialogPermissionButtonEvent(new PermissionFragmentDialog.OnPermissionButtonEvent() {
                @Override
                public void OnCancleButtonEvent() {
                    // Nothing is saved on cancel, so the consent dialog appears again on the next
                    // launch.
                    finish();
                }

                @Override
                public void OnConsentButtonEvent() {
                    startAction();
                    // Consent is written only after startAction has begun, which happens only
                    // through this button.
                    savePermissionConsent(true);
                }
            });
        }
    }

    private void privacyAction() {
        LogUtil.d("privacyAction()");
        // A stored privacy consent skips the dialog. Otherwise introInit runs only from the
        // dialog's completion callback, and no other exit from that dialog is handled here.
        if(getPrivacyConsent()) {
            introInit();
        } else {
            final PrivacyFragmentDialog dialog = PrivacyFragmentDialog.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, PrivacyFragmentDialog.TAG) ;
            transaction.commitAllowingStateLoss();

            dialog.setDialogPrivacyConsent(new PrivacyFragmentDialog.OnPrivacyConsent() {

                @Override
                public void OnCompletePrivacyConsent() {
                    // Saved before introInit so the dialog is not shown on the next launch.
                    savePrivacyConsent(true);
                    introInit();
                }
            });
        }
    }

    private void startAction() {
        LogUtil.d("startAction()");
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older devices go
        // straight to the phone permission step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestOptionalPermission();
        } else {
            requestObligatoryPermissionNPrivacyAction();
        }
    }
    
    private void requestOptionalPermission() {
        // 알림 권한은 거부되어도 다음 단계로 진행한다
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                LogUtil.d("Permission onPermissionGranted");
                // Granting and denying both lead to the same next step, so the notification
                // permission never blocks startup.
                requestObligatoryPermissionNPrivacyAction();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
                requestObligatoryPermissionNPrivacyAction();
            }
        };
 
        new TedPermission(this)
            .setPermissionListener(permissionListener)
            .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
            .check();
    }

    private void requestObligatoryPermissionNPrivacyAction() {
        // On API 30 (R) and above only READ_PHONE_NUMBERS is checked; below that, READ_PHONE_STATE
        // is checked. The explanatory alert is shown only when the checked permission is currently
        // denied.
        boolean isRequired = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            ? ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED 
            : ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED;

        // 전화번호/단말기고유 번호 획득 권한이 거부된 경우
        if(isRequired
        ) {
            // 사전 안내 알럿 표출
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The alert cannot be dismissed by back or an outside tap, so one of its two buttons
            // always moves the flow on to privacyAction.
            dialog.setCancelable(false);
            dialog.setTitle(R.string.alert_dialog_pre_permission_phone_title);
            dialog.setMessage(R.string.alert_dialog_pre_permission_phone_message);
            dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel skips the system request entirely and continues without the
                    // permission.
                    privacyAction();
                }
            });
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    PermissionListener permissionListener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            LogUtil.d("Permission onPermissionGranted");
                            // Both the grant and deny callbacks continue to privacyAction, so the
                            // phone permission is requested but never required.
                            privacyAction();
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            LogUtil.d("Permission Denied\n" + deniedPermissions.toString());
                            privacyAction();
                        }
                    };

                    // 전화번호/단말기고유 번호 권한 요청
                    new TedPermission(IntroActivity.this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(getString(R.string.message_permission_denied_phone_state))
                        .setPermissions((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        ? Manifest.permission.READ_PHONE_NUMBERS
                        : Manifest.permission.READ_PHONE_STATE)
                        .check();
                }
            });
            dialog.show();
        } else {
            // The permission is already granted, so no alert or request is needed.
            privacyAction();
        }
    }

    /**
     * Runs only after the privacy consent step. It is the single place that posts the delayed
     * version query and the push-open log.
     */
    private void introInit() {
        Intent appStartIntent = getIntent();
        if (BuildConfig.LOG) LogUtil.d("introInit::appStartIntent:" + appStartIntent);

        // 외부공유 웹뷰 호출 및 카카오톡 링크(링크타고 들어왔을때 파라미터 설정)추가
        Uri intentUri = appStartIntent.getData();

        if (BuildConfig.LOG) LogUtil.d("introInit::intentUri:" + intentUri);
        if (BuildConfig.LOG) LogUtil.d("introInit::this.getPackageName():" + this.getPackageName());

        if (intentUri != null) {

            if (intentUri.toString().startsWith(this.getString(R.string.scheme_widget_start))) {
                widgetStartUrl = intentUri.toString().substring(intentUri.toString().indexOf("?") + 1, intentUri.toString().length());
            } else {
                intentUriParameter = intentUri.toString().substring(intentUri.toString().indexOf("?") + 1, intentUri.toString().length());
            }

            if (BuildConfig.LOG) LogUtil.d("introInit::widgetStartUrl:" + widgetStartUrl);
            if (BuildConfig.LOG)
                LogUtil.d("introInit::intentUriParameter:" + intentUriParameter);
        }

        // Expects both version labels to exist in activity_intro; a missing view would throw here.
        bindUiEvent();

        updatePopupSetting = new UpdatePopupSetting(this);

        // The Handler is bound to the current thread's looper, which is the main thread in this
        // flow. After WAIT_TIME the loading dialog is shown and the version query starts. The
        // dialog is hidden only in onResponse.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(IntroActivity.this, true);
                requestVersionQuery();
            }
        }, getIntroWaitTime());

        // 푸시 연결 여부 체크
        if (getIntent() != null) {

            // Only the presence of the extra is checked; its value is never read.
            boolean is_connected_push_url = getIntent().hasExtra(getString(R.string.key_is_connected_push_url));

            if (BuildConfig.LOG)
                LogUtil.d("IntroActivity", "onCreate::is_connected_push_url = " + is_connected_push_url);

            if (!is_connected_push_url) { // alarm이 한번도 클릭된 적이 없을때만 fcm전송수신 전송 실행
                // 푸시 ID 확인
                String intentPushID = getIntent().getStringExtra("pushId");

                if (BuildConfig.LOG) LogUtil.d("IntroActivity", "onCreate::pushId = " + intentPushID);

                // Both a null and an empty pushId skip the log request.
                if (intentPushID != null && !intentPushID.isEmpty()) {

                    // ------------------------------------------------------Retrofit 구성
                    Retrofit retrofit = RetrofitCreator.createRetrofit();
                    APIInterface apiInterface = retrofit.create(APIInterface.class);
                    //------------------------------------------------------Retrofit 구성 끝

                    // URL 설정하고 인터페이스로 전송 Call 객체 생성
                    Call<Void> receivelog = apiInterface.requestGetFcmConnected(intentPushID);

                    // ※ 네트워크 통신 코드는 메인 스레드에서 동작하지 않기 때문에 백그라운드 스레드 처리를 위해 enqueue() 사용 ※
                    receivelog.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Void 로 보낼 때
                            if (BuildConfig.LOG) LogUtil.d("IntroActivity", "" + response.code());

                            if (response.isSuccessful()) {
                                if (BuildConfig.LOG)
                                    LogUtil.e("requestGetFcmConnected::전송성공 response.code(): " + response.code());
                            } else {
                                if (BuildConfig.LOG)
                                    LogUtil.e("requestGetFcmConnected::전송에러 response.code(): " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            call.cancel();

                            if (BuildConfig.LOG) LogUtil.e("receivelog error: " + t.getMessage());
                        }
                    });
                }
            }
        }
    }

    private void requestVersionQuery() {
        LogUtil.d("requestVersionQuery >>>");

        // 광고 ID가 준비될 때까지 재시도
        if (TextUtils.isEmpty(App.encryptedGoogleAID)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestVersionQuery();
                }
            }, 200);
            return;
        }

        // Built after the ID check so the encoded advertising ID is part of the header value.
        String addUserAgent = makeBell365HttpUserAgent();

        //------------------------------------------------------Retrofit 구성
        Retrofit retrofit = RetrofitCreator.createRetrofit();

        // API 인터페이스 생성
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        //------------------------------------------------------Retrofit 구성 끝

        Call<String> gsonCall;

        // The installed package name chooses between two version endpoints. Both receive the same
        // user agent and the "GOOGLE" market value.
        if (getPackageName().equals("com.elrotec.android.bell365new")) {
            gsonCall = apiInterface.requestVersionQuery3(addUserAgent, "GOOGLE");
        } else {
            gsonCall = apiInterface.requestVersionQuery2(addUserAgent, "GOOGLE");
        }

        // ※ 네트워크 통신 코드는 메인 스레드에서 동작하지 않기 때문에 백그라운드 스레드 처리를 위해 enqueue() 사용 ※
        gsonCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // String 으로 보낼 때
                LogUtil.d("TAG", "" + response.code());
                // The loading dialog is hidden before any branch, so every path out of this
                // callback leaves it closed.
                LoadingDialog.hide();
                LogUtil.d("<<< receiveVersionQuery json result : " + response);

                // Every early exit and failure in this callback falls back to moveBell365Main, so
                // a bad response never blocks startup.
                if (response == null) {
                    moveBell365Main();
                    return;
                }

                try {
                    // A missing or non-JSON body throws. The catch below turns that, like any
                    // other exception in this block, into moving on to main.
                    JSONObject receiveJson = new JSONObject(response.body());

                    LogUtil.d("<<< receiveVersionQuery json body : " + receiveJson.toString());

                    // Any non-zero result code is treated as "no version data" and skips all
                    // saving and the popup.
                    if (receiveJson.getInt("result") != 0) {
                        moveBell365Main();
                        return;
                    }

                    VersionQueryResponse versionQueryResponse = VersionQueryResponse.fromJson(receiveJson);

                    updateUrl = versionQueryResponse.getNewUrl();


                    // A missing or non-numeric version code becomes 0. isShowAppUpdatePopup parses
                    // it the same way, so 0 means no installed build counts as outdated.
                    int recentVersionCode = StringUtils.parseInt(
                            versionQueryResponse.getVersionCode(), 0);
                    // Version and end-popup data are stored before the popup decision, so they are
                    // saved whether or not the dialog is shown.
                    saveRecentVersionCode(recentVersionCode, versionQueryResponse.getAppsVersion(),
                            versionQueryResponse.getUrl(), versionQueryResponse.getUpdateMsg());

                    // 종료팝업데이터의 필요한 데이터를 SP의 값으로 저장한다
                    saveEndPopupData(versionQueryResponse.getEndPopupYn(), versionQueryResponse.getEndPopupLimitYn(), versionQueryResponse.getEndPopupMessage(), versionQueryResponse.getEndPopupUrl(), versionQueryResponse.getEndPopupWebviewUrl()
                    );

                    LogUtil.d(String.format("%s, %s, %s, %d", versionQueryResponse.getAppsVersion(),
                            versionQueryResponse.getVersionMsg(), updateUrl, recentVersionCode));

                    int installedVersionCode = AndroidUtil.getPackageVersionCode(App.getAppContext());

                    // When the popup is shown, navigation waits for onClick. The time stamp saved
                    // below, in "yyyy-MM-dd HH:mm:ss" form, is the value isFirstTodayPopup and
                    // isOverShowedPopupHour read back on later launches.
                    if (isShowAppUpdatePopup(new Date(), installedVersionCode, versionQueryResponse)) {
                        showAppUpdateDialog(updateUrl, versionQueryResponse.getVersionMsg());

                        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = sdfNow.format(new Date());
                        updatePopupSetting.setUpdatePopupFlag(time);

                        LogUtil.e("팝업 띄우고 로깅 : " + time);
                    } else {
                        moveBell365Main();
                    }
                } catch (Exception e) {
                    // This also catches the ParseException thrown by isShowAppUpdatePopup and null
                    // values from the response getters.
                    LogUtil.e("e = " + e.getMessage());
                    moveBell365Main();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();

                LogUtil.e("서버 전송 실패: " + t.getMessage());

                // Network or conversion failures proceed to main without any version data being
                // saved.
                moveBell365Main();

            }
        });
    }


    /**
     * Each value starts as "" so the header can still be built if reading them fails.
     */
    private String makeBell365HttpUserAgent() {
        App gapp = (App) this.getApplication();

        String encryptedGoogleAID = "";
        String encryptedCellphoneNumber = "";
        try {
            encryptedGoogleAID = App.encryptedGoogleAID;

            encryptedGoogleAID = URLEncoder.encode(encryptedGoogleAID);
            // If this throws, the already encoded advertising ID is reset to "" by the catch,
            // while the phone value stays "".
            encryptedCellphoneNumber = App.getEnctypedPhoneNum(true);
        } catch (Exception ignored) {
            encryptedGoogleAID = "";
        }

        // Base browser-style string of OS release and device model, which Bell365UserAgent extends
        // with the market, app version and the two encrypted identifiers.
        final String currentAgentString = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; ko-kr; );" + Build.MODEL + ";";

        LogUtil.d("보안관련확인::userAgent:: " + currentAgentString);

        String addUserAgent = Bell365UserAgent.getUserAgent(currentAgentString, "GOOGLE", "Y", AndroidUtil.getPackageVersion(this), encryptedGoogleAID, encryptedCellphoneNumber);

        LogUtil.d("보안관련확인::addUserAgent:: " + addUserAgent);

        return addUserAgent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Checks run in a fixed order and any failed check returns false. The order is: null inputs,
     * midnight hour, market, update flag, view count, popup mode, version comparison, and finally
     * the daily and interval limits. The viewCnt value is how many times per day the popup may
     * appear. For example, viewCnt 3 gives 24 / 3 = 8 hours between showings, and viewCnt 5 gives
     * 4 hours by integer division.
     */
    public boolean isShowAppUpdatePopup(Date inShowPopupDate, int installedVersionCode, VersionQueryResponse versionQueryResponse) throws ParseException {
        System.out.println("isShowAppUpdatePopup");

        if(versionQueryResponse == null) {
            return false;
        }

        if(inShowPopupDate == null) {
            return false;
        }

        Calendar setNowCal = Calendar.getInstance();
        setNowCal.setTime(inShowPopupDate);

        // 자정(00시 인 경우)는 업데이트 체크 하지 않기 위해 비교에서 제외함
        int hour = setNowCal.get(Calendar.HOUR_OF_DAY);
        // Any time in the 00 hour returns false, so no popup is shown between 00:00 and 00:59.
        if(hour == 0) {
            return false;
        }

        if(!"GOOGLE".equalsIgnoreCase(versionQueryResponse.getMarket())) {
            return false;
        }

        // 업데이트 유무 입력이 N인 경우 업데이트 팝업을 띄우지 않는다
        if(versionQueryResponse.getUpdateYn().equalsIgnoreCase("N")) {
            return false;
        }

        int viewCount = StringUtils.parseInt(versionQueryResponse.getViewCnt(), 0);
        if(viewCount == 0) {
            return false;
        }

        String popSet = versionQueryResponse.getPopSet();
        if(popSet == null) {
            return false;
        }

        // Only mode "A" or mode "P" (case-insensitive) can show a popup.
        if(!(popSet.equalsIgnoreCase("A") || popSet.equalsIgnoreCase("P"))) {
            return false;
        }

        int recentVersionCode = StringUtils.parseInt(versionQueryResponse.getVersionCode(), 0);
        // Equal or newer installed builds never see the popup, and neither does any build when the
        // server version parses as 0.
        if(installedVersionCode >= recentVersionCode) {
            return false;
        }

        // Mode "P" targets only the build exactly one behind. For example, with recent 42, an
        // installed 41 passes and an installed 40 returns false.
        if(popSet.equalsIgnoreCase("P") && installedVersionCode != (recentVersionCode -1)) {
            return false;
        }

        // The first popup of the calendar day is shown regardless of the hour limit. After that,
        // the time since the last showing must exceed the interval.
        if(isFirstTodayPopup()) return true;
        else return isOverShowedPopupHour(inShowPopupDate, 24/viewCount);
    }

    /**
     * Parses the stored last-shown time in the same pattern it is written with in onResponse. A
     * stored value in any other format makes parse throw, which the caller turns into going to
     * main.
     */
    private boolean isOverShowedPopupHour(Date inShowPopupDate, int inLimitHour) throws ParseException {
        String showedPopupDate = updatePopupSetting.getShowedPopupDate();
        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date d = format.parse(showedPopupDate);

        long diff = inShowPopupDate.getTime() - d.getTime();

        // The comparison is strictly greater. For example, an 8-hour limit is 8 × 3,600,000 =
        // 28,800,000 ms, so exactly 8 hours after the last popup is still too early. A viewCnt
        // above 24 gives a limit of 0, so any later time passes.
        return diff > inLimitHour * (60 * 60 * 1000);
    }

    private boolean isFirstTodayPopup() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
        // Uses the current clock instead of the date passed to isShowAppUpdatePopup, and compares
        // only the "yyyy-MM-dd" prefix of the stored time.
        String popupShowDate = sdfNow.format(new Date());

        String showedPopupDate = updatePopupSetting.getShowedPopupDate();

        LogUtil.d("popupShowDate : " + popupShowDate + ", showedPopupDate : " + showedPopupDate);

        if(!showedPopupDate.startsWith(popupShowDate)) {
            return true;
        }

        return false;
    }

    /**
     * Written to the same preferences file as the consents and referrer. apply() writes
     * asynchronously, so nothing here waits for disk.
     */
    private void saveRecentVersionCode(int recentVersionCode, String appsVersion, String updateUrl, String popupMessage) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_pref_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("recent_version_code", recentVersionCode);
        editor.putString("recent_version_name", appsVersion);
        editor.putString("update_url", updateUrl);
        editor.putString("popup_message", popupMessage);
        editor.apply();
    }

    /**
     * Uses a separate preferences file from the version data, with every key taken from string
     * resources.
     */
    private void saveEndPopupData(String end_popup_ny, String end_popup_limit_yn,
                                  String end_popup_message, String end_popup_url,String end_popup_webview_url) {


        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor =sharedPreferences.edit();

        editor.putString(getString(R.string.key_endpopup_data_popupyn),end_popup_ny);
        editor.putString(getString(R.string.key_endpopup_data_limityn),end_popup_limit_yn);
        editor.putString(getString(R.string.key_endpopup_data_message),end_popup_message);
        editor.putString(getString(R.string.key_endpopup_data_url),end_popup_url);
        editor.putString(getString(R.string.key_endpopup_webview_url),end_popup_webview_url);
        editor.apply();
    }

    private void savePrivacyConsent(boolean consent) {

        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_pref_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("privacy_consent", consent);
        editor.apply();
    }

    private boolean getPrivacyConsent() {

        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_pref_name), Context.MODE_PRIVATE);

        // Defaults to false, so a fresh install always shows the privacy dialog.
        return sharedPreferences.getBoolean("privacy_consent", false);
    }


    /***************Permission Set*******************/
    private void savePermissionConsent(boolean consent){

        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_pref_name),Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.string.key_permission_consent_data),consent);
        editor.apply();

    }//////////권한설정 팝업데이터 저장하기

    private boolean getPermissionConsent() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_pref_name), Context.MODE_PRIVATE);

        // Defaults to false, so a fresh install always shows the permission consent dialog.
        return sharedPreferences.getBoolean(getString(R.string.key_permission_consent_data), false);
    }
    /***************Permission Set*******************/

    /***************구글 레퍼러 설정************************/
    private void saveInstallReferrer(String referrer){
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_pref_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putString(getString(R.string.key_referrer_data),referrer);
        editor.apply();

    }

    private String getInstallReferrer() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.key_pref_name), Context.MODE_PRIVATE);

        // Returns "" when nothing is saved, which applyEdgeToEdge treats as "not yet fetched".
        return sharedPreferences.getString(getString(R.string.key_referrer_data),"");
    }
    /***************구글 레퍼러 설정 끝************************/

    public int getIntroWaitTime() {
        return WAIT_TIME;
    }

    /**
     * Shows the installed version name with a "v" prefix and a fixed market label.
     */
    private void bindUiEvent() {
        TextView versionTextView = (TextView)findViewById(R.id.label_market_version);
        versionTextView.setText("v" + AndroidUtil.getPackageVersion(this));
        TextView cnogTextView = (TextView)findViewById(R.id.market_name);
        cnogTextView.setText("GOOGLE");
    }

    /**
     * Sets the launch data in precedence order. The "linkUrl" push extra goes first, then a widget
     * URL replaces it, then an http(s) external link replaces both. The last match wins the Intent
     * data.
     */
    private void moveBell365Main() {
        Intent appStartIntent = new Intent(this, MainActivity.class);

        String linkUrl = getIntent().getStringExtra("linkUrl");
        if (BuildConfig.LOG) LogUtil.d("moveBell365Main::linkUrl=" + linkUrl);

        if (linkUrl != null && !linkUrl.isEmpty()) {
            Uri intentUri = Uri.parse(linkUrl);
            appStartIntent.setData(intentUri);
        }

        //위젯 시작 URL 체크 후 객체 전달
        if (widgetStartUrl != null && !widgetStartUrl.equalsIgnoreCase("")
                && (widgetStartUrl.startsWith("http://") || widgetStartUrl.startsWith("https://") || widgetStartUrl.startsWith("bell365movesetting://"))) {
            Uri intentUri = Uri.parse(widgetStartUrl);
            appStartIntent.setData(intentUri);
        }

        //외부 링크 체크 후 객체 전달
        if (intentUriParameter != null && !intentUriParameter.equalsIgnoreCase("")
                && (intentUriParameter.startsWith("http://") || intentUriParameter.startsWith("https://"))) {
            // The external link goes both into a named extra and into the Intent data, so
            // MainActivity can read it either way.
            appStartIntent.putExtra(getString(R.string.key_kakao_link_callback_url), intentUriParameter);
            appStartIntent.setData(Uri.parse(intentUriParameter));
        }

        startActivity(appStartIntent);
        // Finishing removes the splash screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }

    private AlertDialog showNotEnoughStorageDialog() {
        AlertDialog.Builder cfb = new AlertDialog.Builder(this);
        cfb.setTitle(R.string.label_notification);
        cfb.setMessage(R.string.message_not_enough_storage);
        cfb.setPositiveButton(R.string.label_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveBell365Main();
                        dialog.dismiss();
                    }
                });

        return cfb.show();
    }

    private AlertDialog showAppUpdateDialog(String url, String message) {
        AlertDialog.Builder cfb = new AlertDialog.Builder(this);
        cfb.setTitle(R.string.label_information);
        cfb.setMessage(message);
        // Both buttons use this activity's onClick, which tells them apart by the button constant.
        cfb.setPositiveButton(R.string.label_confirm, this);
        cfb.setNegativeButton(R.string.label_cancel, this);

        return cfb.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if(which == DialogInterface.BUTTON_POSITIVE) {
            // MainActivity is started and this screen finishes first. The ACTION_VIEW for the
            // update URL is started after it and so opens on top of MainActivity.
            moveBell365Main();

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(updateUrl)));


        }
        else {
            moveBell365Main();
        }
    }


    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Every response code, including unknown ones, ends in permissionAction, so the app
        // proceeds even when the referrer cannot be read.
        switch (responseCode) {
            // The referrer is saved before continuing, so later launches skip this service. If
            // reading it throws a RemoteException, the permission flow starts without saving one.
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    final String referrerUrl = response.getInstallReferrer();
                    final long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    final long appInstallTime = response.getInstallBeginTimestampSeconds();

                    LogUtil.d("onInstallReferrerSetupFinished referrerUrl = " + referrerUrl);
                    LogUtil.d("onInstallReferrerSetupFinished referrerClickTime = " + referrerClickTime);
                    LogUtil.d("onInstallReferrerSetupFinished appInstallTime = "+appInstallTime);

                    saveInstallReferrer(referrerUrl);
                    permissionAction();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    permissionAction();
                }
                break;

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                permissionAction();
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                permissionAction();
                break;

            default:
                permissionAction();
                break;
        }
        // Runs after every branch, so the connection is closed once the single referrer read is
        // done.
        referrerClient.endConnection();
    }
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

}
