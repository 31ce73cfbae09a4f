package com.elrotec.android.bell365season2.service;

//소리알림 레시버 path
public class NotiSoundServicePath {
    //메뉴
    public static final String SERVICE_MENU = "service_menu";
    //나의 컨텐츠
    public static final String MY_ARCHIVE = "my_archive";
    //SMS 콜백
    public static final String SMS_CALLBACK = "sms_callback";
}
