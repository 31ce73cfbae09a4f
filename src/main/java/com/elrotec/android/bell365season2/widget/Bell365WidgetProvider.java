package com.elrotec.android.bell365season2.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elrotec.android.bell365season2.App;
import com.elrotec.android.bell365season2.IntroActivity;
import com.elrotec.android.bell365season2.MuExtensions;
import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.data.WidgetData;
import com.elrotec.android.bell365season2.data.response.WidgetDataQueryResponse;
import com.elrotec.android.bell365season2.net.APIInterface;
import com.elrotec.android.bell365season2.net.RetrofitCreator;
import com.elrotec.android.bell365season2.net.http.Bell365UserAgent;
import com.elrotec.android.bell365season2.utils.AndroidUtil;
import com.elrotec.android.bell365season2.utils.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a home-screen chart widget that shows one entry from a server-fetched list and advances it
 * every 5 seconds with an RTC alarm. The list comes from an async Retrofit call started in
 * onUpdate. On success, updateAppWidget redraws every installed instance and re-arms the rolling
 * alarm. Button taps come back here as broadcasts; onReceive reports the action to the server and
 * opens IntroActivity with a deep-link URI. All shared state lives in static fields, because
 * Android makes a new provider object for each broadcast. The static context must be set before
 * setWidgetView or registerWidgetRollingAlarm runs.
 */
public class Bell365WidgetProvider extends AppWidgetProvider implements MediaPlayer.OnCompletionListener {

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour, which fits easily in an int.
     */
    private static final int WIDGET_UPDATE_INTERVAL = 1000 * 60 * 60;           // 위젯 업데이트 주기 : 1000 * 60  * 60 * 1 = 1시간 단위
    private static final int WIDGET_ROLLING_INTERVAL = 1000 * 5;                // 위젯 롤링 주기       : 1000 * 5                  = 5초단위

    /**
     * Set on every onUpdate and onReceive; the static builders read it, so they only work after
     * the process has received at least one broadcast.
     */
    private static Context context;
    /**
     * Holds the views built last by setWidgetView; each call replaces it.
     */
    public static RemoteViews remoteViews;

    private static AlarmManager widgetUpdateAlarm = null;                       // 위젯 업데이트 알람
    /**
     * Kept so that removeWidgetUpdateAlarm can cancel the exact PendingIntent it scheduled. Both
     * fields stay null until the first update broadcast in this process.
     */
    private static PendingIntent widgetUpdateMessageIntent = null;              // 위젯 업데이트 인텐트

    private static AlarmManager widgetRollingAlarm = null;                      // 위젯 롤링 알람
    private static PendingIntent widgetRollingMessageIntent = null;             // 위젯 롤링 인텐트

    /**
     * Replaced as a whole on each successful fetch and empty before that, so reading
     * currentPosition from it before the first fetch throws IndexOutOfBoundsException.
     */
    private static ArrayList<WidgetData> widgetDataList = new ArrayList<>();    // 위젯 데이터

    /**
     * Index of the entry on screen; reset to 0 whenever a new list arrives.
     */
    private static int currentPosition = 0;

    private static MediaPlayer mediaPlayer;
    /**
     * True from previewPlayMediaPlayer until releaseMediaPlayer; it picks the play or pause icon
     * when updateAppWidget is called with updatePlaying false.
     */
    public static boolean isPlayed = false;

    /**
     * An instance field, so it only lives as long as the provider object that issued the request.
     */
    private WidgetDataQueryResponse response;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        LogUtil.d("onUpdate");
        Bell365WidgetProvider.context = context;
        // Only starts the fetch; the widget is redrawn later in the network callback.
        requestUpdateListQuery(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        LogUtil.d("onDeleted");

        // The alarms are shared by all widgets, so they stop only with the last one.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Bell365WidgetProvider.class)).length > 0) return;
        removeWidgetRollingAlarm();
        removeWidgetUpdateAlarm();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        LogUtil.d("onDisabled");

        // Runs when the last instance is removed, stopping both alarm chains.
        removeWidgetRollingAlarm();
        removeWidgetUpdateAlarm();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bell365WidgetProvider.context = context;
        // context is stored before super.onReceive because super dispatches system actions to
        // onUpdate, onDeleted or onDisabled, which rely on it.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        // By this point super.onReceive has already called onUpdate and the fetch has started.
        // This branch stops any preview and schedules the same intent again in an hour, so
        // refreshes repeat hourly and keep the widget-ids extra.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            Bell365WidgetProvider.context = context;
            LogUtil.d(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            if(isPlayed) {
                releaseMediaPlayer();
            }

            // 차트 정보 업데이트
            removeWidgetUpdateAlarm();

            // For example, a tap at T reschedules the refresh for T + 3,600,000 ms.
            long triggerTime = System.currentTimeMillis()+ WIDGET_UPDATE_INTERVAL;
            widgetUpdateMessageIntent = PendingIntent.getBroadcast(context, 0, intent, MuExtensions.Companion.getPendingIntentFlags(0));
            widgetUpdateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC fires at a wall-clock time without waking the device, and on newer platforms
            // set() may deliver late.
            widgetUpdateAlarm.set(AlarmManager.RTC, triggerTime, widgetUpdateMessageIntent);

        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            LogUtil.d(AppWidgetManager.ACTION_APPWIDGET_DISABLED);

            removeWidgetRollingAlarm();
            removeWidgetUpdateAlarm();

        } else if (action.equals(Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING)) {
            LogUtil.d(Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING);
            try {
                // The index wraps after the last entry: with 3 entries it goes 0, 1, 2, 0. With an
                // empty list, 0 > -2 resets to 0 and get(0) throws. Swallowing that exception lets
                // the next 5-second alarm still be scheduled.
                if(currentPosition > widgetDataList.size()-2){
                    currentPosition = 0;
                    updateAppWidget(context, true);
                }else{
                    currentPosition++;
                    updateAppWidget(context, true);
                }
            }catch (Exception e){}

            // 5초마다 돌며 다음 값으로 바꿈.
            removeWidgetRollingAlarm();

            long triggerTime = System.currentTimeMillis() + WIDGET_ROLLING_INTERVAL;
            // Request code 1 matches registerWidgetRollingAlarm, so either method's cancel reaches
            // the same broadcast slot.
            widgetRollingMessageIntent = PendingIntent.getBroadcast(context, 1, intent, MuExtensions.Companion.getPendingIntentFlags(0));
            widgetRollingAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            widgetRollingAlarm.set(AlarmManager.RTC, triggerTime, widgetRollingMessageIntent);

        } else if (action.equals(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK)) {
            // PendingIntent : 검색 버튼 클릭 시 검색화면 점프
            LogUtil.d(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK);

            // The tap is reported to the server in parallel with the navigation below.
            logSaveActionQuery(action);

            Intent mainIntent = new Intent(context, IntroActivity.class);
            // The deep link is scheme_widget_start, then "?", then the target page, which
            // IntroActivity receives as its data URI.
            mainIntent.setData(Uri.parse(context.getString(R.string.scheme_widget_start)+"?"+context.getString(R.string.url_search)));
            // Request codes 10 to 13 keep the four launch PendingIntents apart from each other.
            PendingIntent pi = PendingIntent.getActivity(context, 10, mainIntent, MuExtensions.Companion.getPendingIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            try {
                // send() starts the activity right away.
                pi.send();
            } catch(PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if(action.equals(Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK)) {

            // PendingIntent : 설정아이콘 클릭시 설정메인으로 점프
            LogUtil.d(Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK);

            logSaveActionQuery(action);

            Intent mainIntent = new Intent(context, IntroActivity.class);
            mainIntent.setData(Uri.parse(context.getString(R.string.scheme_widget_start)+"?bell365movesetting://move"));
            PendingIntent pi = PendingIntent.getActivity(context, 11, mainIntent, MuExtensions.Companion.getPendingIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            try {
                pi.send();
            } catch(PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if(action.equals(Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE)) {

            // PendingIntent : BELL ID 추출해서 차트상세화면으로 점프
            LogUtil.d(Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE);

            logSaveActionQuery(action);

            Intent mainIntent = new Intent(context, IntroActivity.class);
            // The bellId extra was put on the tap intent by setWidgetView and is substituted into
            // the detail-page pattern.
            mainIntent.setData(Uri.parse(context.getString(R.string.scheme_widget_start)+"?"+String.format(context.getString(R.string.url_widget_bell_detatil_page), intent.getStringExtra("bellId"))));
            PendingIntent pi = PendingIntent.getActivity(context, 12, mainIntent, MuExtensions.Companion.getPendingIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            try {
                pi.send();
            } catch(PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if(action.equals(Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY)) {

            // PendingIntent : BELL ID 추출해서 차트상세화면으로 점프
            LogUtil.d(Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY);
            LogUtil.d("isPlayed:"+isPlayed);

            logSaveActionQuery(action);

            // 차트화면으로 점프
            Intent mainIntent = new Intent(context, IntroActivity.class);
            mainIntent.setData(Uri.parse(context.getString(R.string.scheme_widget_start)+"?"+String.format(context.getString(R.string.url_widget_bell_detatil_page), intent.getStringExtra("bellId"))));
            PendingIntent pi = PendingIntent.getActivity(context, 13, mainIntent, MuExtensions.Companion.getPendingIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            try {
                pi.send();
            } catch(PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 위젯 변경 알람 해제
     */
    public void removeWidgetUpdateAlarm() {
        if (widgetUpdateMessageIntent != null && widgetUpdateAlarm != null) {
            widgetUpdateMessageIntent.cancel();
            widgetUpdateAlarm.cancel(widgetUpdateMessageIntent);
        }
    }

    /**
     * 데이터 다시 받아오기.
     * @param context
     */
    private void requestUpdateListQuery(final Context context) {

        if(TextUtils.isEmpty(App.encryptedGoogleAID)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestUpdateListQuery(context);
                }
            }, 200);
            return;
        }

        String userAgent = makeUserAgent();

        LogUtil.d("requestUpdateListQuery Start ----------------------------------");
        APIInterface service = RetrofitCreator.createRetrofit().create(APIInterface.class);
        // The reply is read as raw text and parsed into JSON below.
        Call<String> call = service.requestChartInfo(userAgent, App.getAppContext().getPackageName());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                LogUtil.d("TAG" , response.code() +"");
                if (response == null || !response.isSuccessful()) {
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(response.body());

                    WidgetDataQueryResponse responseData = WidgetDataQueryResponse.fromJson(jsonObj);
                    Bell365WidgetProvider.this.response = responseData;

                    // Only result 0 replaces the list. Any other code, or a parse exception,
                    // leaves the current list and position as they were.
                    if(Bell365WidgetProvider.this.response.getResult() == 0){
                        currentPosition = 0;
                        widgetDataList = Bell365WidgetProvider.this.response.getWidgetDataList();
                        // The callback redraws with the application context; the static context
                        // field is still used inside the builders.
                        updateAppWidget(App.getAppContext(), true);
                    }
                } catch (Exception e) {

                    LogUtil.d("e = "+e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                call.cancel();
                LogUtil.e("서버 전송 실패: " + t.getMessage());
            }
        });
    }

    /**
     * UserAgent Make
     * @return
     */
    private String makeUserAgent() {
        String browser = "";
        String encGoogleAID = "";
        String encPhoneNumber = "";
        browser =  "Mozilla/5.0 (Linux; U; Android "
                + Build.VERSION.RELEASE + "; ko-kr; "
                + ");"
                + android.os.Build.MODEL
                + ";";

        App mAppInstance = (App) context.getApplicationContext();

        try {
            // URL-encoding lets the AID travel inside a header. If encoding fails, an empty value
            // is sent instead of aborting.
            encGoogleAID = URLEncoder.encode(App.encryptedGoogleAID);
        } catch (Exception e) {
            encGoogleAID = "";
        }

        try {
            // If this lookup throws, an empty value is used.
            encPhoneNumber = App.getEnctypedPhoneNum(true);
        } catch (Exception e) {
            encPhoneNumber = "";
        }

        String addUserAgent = Bell365UserAgent.getUserAgent(browser, "GOOGLE", "Y", AndroidUtil.getPackageVersion(context), encGoogleAID, encPhoneNumber);

        LogUtil.d("addUserAgent:" + addUserAgent);

        return addUserAgent;
    }

    /**
     * 실제 위젯에 수행될 Update
     * @param context
     * @param updatePlaying
     */
    public static void updateAppWidget(Context context, boolean updatePlaying) {
        RemoteViews remoteViews;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName watchWidget = new ComponentName(context, Bell365WidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);

        LogUtil.d("Widget Count : "+ String.valueOf(appWidgetIds.length));

        for (int appWidgetId : appWidgetIds) {   // 설치된 위젯이 여러개일수 있기때문에 반복 처리한다.
            if (updatePlaying) {

                // All ids are passed so the refresh button's intent covers every instance.
                remoteViews = setWidgetView(widgetDataList.get(currentPosition), appWidgetIds, false);    // 일단 미리보기는 중지한다.

                // 미리듣기 중 갱신일때는 바로 swap 시켜준다.
                removeWidgetRollingAlarm();
                registerWidgetRollingAlarm();

            } else {
                remoteViews = setWidgetView(widgetDataList.get(currentPosition), appWidgetIds, isPlayed);
            }
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Rolling 갱신 cancel
     */
    public static void removeWidgetRollingAlarm() {
        // Does nothing until a rolling alarm has been registered in this process.
        if (widgetRollingMessageIntent != null && widgetRollingAlarm != null) {
            widgetRollingMessageIntent.cancel();
            widgetRollingAlarm.cancel(widgetRollingMessageIntent);
        }
    }

    /**
     * Rolling alarm 갱신 시작.
     */
    private static void registerWidgetRollingAlarm() {
        Intent intent = new Intent(context, Bell365WidgetProvider.class);
        intent.setAction(Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING);

        long triggerTime = System.currentTimeMillis() + WIDGET_ROLLING_INTERVAL;
        widgetRollingMessageIntent = PendingIntent.getBroadcast(context, 1, intent, MuExtensions.Companion.getPendingIntentFlags(0));
        widgetRollingAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        widgetRollingAlarm.set(AlarmManager.RTC, triggerTime, widgetRollingMessageIntent);
    }

    /**
     * 실제 위젯에 적용될 Bell 정보
     * @param widgetData
     * @param appWidgetIds
     * @param isPlaying
     * @return
     */
    public static RemoteViews setWidgetView(WidgetData widgetData,
                                            int[] appWidgetIds,
                                            boolean isPlaying) {

        /*------------------------- 기본 정보 Set Start ------------------------- */
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1);
        remoteViews.setTextViewText(R.id.widget_chart_number_text, widgetData.getRankingNumber());      // 순위
        remoteViews.setTextViewText(R.id.widget_title_text, widgetData.getTitle());                     // 곡명
        remoteViews.setTextViewText(R.id.widget_singer_text, widgetData.getSinger());                   // 가수

        if(widgetData.getStatus().equalsIgnoreCase("K")){                                               // 상태값
            remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_maintain);
        }else if(widgetData.getStatus().equalsIgnoreCase("U")){
            remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_up);
        }else if(widgetData.getStatus().equalsIgnoreCase("D")){
            remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_down);
        }else if(widgetData.getStatus().equalsIgnoreCase("N")){
            remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_n);
        }
        /*------------------------- 기본 정보 Set End ------------------------- */

        /*------------------------- 검색 Button Set Start ------------------------- */
        Intent searchIntent = new Intent(context, Bell365WidgetProvider.class);
        searchIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK);
        // All five tap PendingIntents use request code 0 but have different actions, so the system
        // keeps them separate. FLAG_UPDATE_CURRENT swaps in new extras, so the chart and play taps
        // carry the current bellId.
        PendingIntent searchPendingIntent = PendingIntent.getBroadcast(context, 0, searchIntent, MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.widget_button_search, searchPendingIntent);
        /*------------------------- 검색 Button Set End ------------------------- */

        /*------------------------ 설정 Button Set Start ------------------------- */
        Intent settingIntent = new Intent(context, Bell365WidgetProvider.class);
        settingIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK);
        PendingIntent settingPendingIntent = PendingIntent.getBroadcast(context, 0, settingIntent,  MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.widget_button_setup, settingPendingIntent);
        /*======================== 설정 Button Set End ========================== */

        /*------------------------ 곡명 Button Set Start ------------------------- */
        Intent chartIntent = new Intent(context, Bell365WidgetProvider.class);
        chartIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE);
        chartIntent.putExtra("bellId", widgetData.getBellId());
        PendingIntent chartPendingIntent = PendingIntent.getBroadcast(context, 0, chartIntent,  MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.widget_title_area, chartPendingIntent);
        /*======================== 곡명 Button Set End ========================== */

        /*------------------------ 갱신 Button Set Start ------------------------- */
        Intent updateIntent = new Intent(context, Bell365WidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // AppWidgetProvider.onReceive calls onUpdate for an update broadcast only when this extra
        // holds ids, so a refresh tap starts a new fetch.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.widget_button_refresh, updatePendingIntent);
        /*======================== 갱신 Button Set End ========================== */

        /*==================== 미리듣기 Button Set Start ========================= */
        if(isPlaying){
            // The pause icon shows while a preview is playing.
            remoteViews.setImageViewResource(R.id.widget_play_imageview, R.drawable.icon_pause);
        }else{
            remoteViews.setImageViewResource(R.id.widget_play_imageview, R.drawable.icon_play);
        }

        // 미리듣기 시작.
        Intent previewPlayIntent = new Intent(context, Bell365WidgetProvider.class);
        previewPlayIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY);
        previewPlayIntent.putExtra("bellId", widgetData.getBellId());
        PendingIntent previewPlayPendingIntent = PendingIntent.getBroadcast(context, 0, previewPlayIntent, MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.widget_play_imageview, previewPlayPendingIntent);
        /*==================== 미리듣기 Button Set End ========================== */

        return remoteViews;
    }

    /**
     * MediaPlayer 미리듣기 시작
     * @param previewUrl
     */
    public void previewPlayMediaPlayer(String previewUrl){

        LogUtil.d("previewPlayMediaPlayer()");

        removeWidgetRollingAlarm();

        isPlayed = true;

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(previewUrl);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            releaseMediaPlayer();

            removeWidgetRollingAlarm();
            registerWidgetRollingAlarm();

        }
    }

    /**
     * MediaPlayer 미리듣기 종료
     */
    private void releaseMediaPlayer(){

        LogUtil.d("releaseMediaPlayer()");

        isPlayed = false;

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.stop();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
    }

    /**
     * onCompletion
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        LogUtil.d("onCompletion()");

        releaseMediaPlayer();

        // 미리듣기 종료 이므로 다시 swap 시킴.
        removeWidgetRollingAlarm();
        registerWidgetRollingAlarm();
    }

    /**
     * Log 저장.
     */
    private void logSaveActionQuery(String action){

        LogUtil.d("logSaveActionQuery Start ----------------------------------");

        String actionCode = "1";
        if(action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE)){
            actionCode = "1";
        }else if(action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK)){
            actionCode = "2";
        }else if(action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK)){
            actionCode = "3";
        }else if(action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY)){
            actionCode = "4";
        }

        String userAgent = makeUserAgent();

        LogUtil.d("requestUpdateListQuery Start ----------------------------------");
        APIInterface service = RetrofitCreator.createRetrofit().create(APIInterface.class);
        Call<Void> call = service.requestConnectCnt(userAgent, App.getAppContext().getPackageName(), actionCode);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                LogUtil.d("TAG" , response.code() +"");

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                call.cancel();
                LogUtil.e("서버 전송 실패: " + t.getMessage());
            }
        });
    }
}
