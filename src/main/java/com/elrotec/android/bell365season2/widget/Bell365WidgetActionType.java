/*
 * Action strings for the home-screen widget's broadcasts. The widget provider sets them on its
 * click and alarm intents and compares them in onReceive.
 */
package com.elrotec.android.bell365season2.widget;

public interface Bell365WidgetActionType {
    // 다음곡
    String BELL365_WIDGET_MOVE_NEXT_CLICK = "com.elrotec.android.bell365hybrid.action.next";
    // 이전곡
    String BELL365_WIDGET_MOVE_PREV_CLICK = "com.elrotec.android.bell365hybrid.action.prev";
    // 검색화면
    String BELL365_WIDGET_SEARCH_CLICK = "com.elrotec.android.bell365hybrid.action.search";
    // 설정화면
    String BELL365_WIDGET_SETTING_CLICK = "com.elrotec.android.bell365hybrid.action.setting";
    // 마이벨
    String BELL365_WIDGET_MYBAG_CLICK = "com.elrotec.android.bell365hybrid.action.mybag";
    // 차트화면
    String BELL365_WIDGET_CHART_MOVE = "com.elrotec.android.bell365hybrid.action.chartmove";
    // 플레이
    String BELL365_WIDGET_PREVIEW_PLAY = "com.elrotec.android.bell365hybrid.action.play";
    // rolling
    String BELL365_WIDGET_LIST_ROLLING = "com.elrotec.android.bell365hybrid.action.rolling";
}
