/*
 * Declares the Retrofit endpoints of the app's HTTP API. A Retrofit instance, such as the one
 * RetrofitCreator builds, turns this interface into a client, and each method returns a Call that
 * the caller must execute or enqueue. Relative paths resolve against that instance's base URL.
 * String bodies come back as raw text, and the Call<Void> methods discard the body so only the
 * status is seen. Retrofit URL-encodes query and form values and leaves out any query parameter
 * whose value is null.
 */
package com.elrotec.android.bell365season2.net;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {
    //Query parameter(Retrofit) : 1. bell_id
    // 벨 다운로드 주소 및 벨 정보 가져오기
    @GET("bell/bell_contents_app.asp")
    Call<String> requestBellDownloadUrlQuery(@Query("bell_id") String bell_id);

    //Query parameter(Retrofit) : 1. bell_id 2. file_type
    // MP3 미리듣기 및 다운로드를 위한 다운로드 주소 가져오기
    @GET("api/mp3_contents_app.asp")
    Call<String> requestMp3PreviewDownloadUrlQuery(@Query("bell_id") String bell_id,
                                                   @Query("file_type") String file_type);

    //Query parameter(Retrofit) : 1. smsbell_id
    // 알림음 다운로드 주소 가져오기
    @GET("bellsms/bellsms_contents_app.asp")
    Call<String> requestNotiDownloadUrlQuery(@Query("smsbell_id") String smsbell_id);

    /**
     * Takes a complete URL instead of a path: an absolute URL replaces the base URL, a relative
     * one is resolved against it, and Retrofit throws if the value is null.
     */
    @GET
    Call<String> requestPreviewData(@Url String urlString);

    /**
     * Uses the same full-URL form as requestPreviewData and returns the response body as plain
     * text.
     */
    @GET
    Call<String> requestListenApi(@Url String urlString);

    /**
     * The userAgent argument is sent as the User-Agent header for this request only, and a null
     * value leaves the header out.
     */
    @GET("api/widget/chartinfo.asp")
    Call<String> requestChartInfo(@Header("User-Agent") String userAgent,
                                  @Query("pkgname") String pkgname
    );

    /**
     * Only the response status matters here; a null push_id drops the query parameter, so the
     * request is sent with no id.
     */
    @GET("gcm/fcm_receive.asp")
    Call<Void> requestGetFcmReceived(
            @Query("push_id") String push_id
    );

    @GET("gcm/fcm_connected.asp")
    Call<Void> requestGetFcmConnected(
            @Query("push_id") String push_id
    );

    // FCM 토큰 등록
    // 1. encphone : 암호화한 사용자 전화번호
    // 2. reg_id : FCM 디바이스 토큰
    // 3. device_id : 안드로이드 토큰
    // 4. market : 해당하는 마켓
    // 5. app_path : 클래스 패스
    @FormUrlEncoded
    @POST("gcm/fcm_auto.asp")
    Call<Void> requestPostFcmTokenRegistered(@Field("encphone") String encphone,
                                             @Field("reg_id") String reg_id,
                                             @Field("device_id") String device_id,
                                             @Field("market") String market,
                                             @Field("app_path") String app_path
    );

    // FCM 토큰 등록 해제
    @FormUrlEncoded
    @POST("gcm/fcm_auto_unregister.asp")
    Call<Void> requestPostFcmTokenUnregistered(@Field("reg_id") String reg_id,
                                               @Field("device_id") String device_id,
                                               @Field("market") String market
    );

    /**
     * The last argument is sent under the query key "Url" with a capital U, and Retrofit
     * percent-encodes it, so a full URL passed here reaches the server encoded.
     */
    @GET("api/cart/cart_s2.asp")
    Call<String> requestCartApi(@Header("User-Agent") String userAgent,
                                @Query("conts_id") String conts_id,
                                @Query("type") String type,
                                @Query("member_idx") String member_idx,
                                @Query("Url") String Url
    );

    /* 버전 확인 API */
    @GET("function/appver_ini2.asp")
    Call<String> requestVersionQuery2(@Header("User-Agent") String userAgent,
                                      @Query("market") String market                             // 마켓 정보
    );

    @GET("function/appver_ini3.asp")
    Call<String> requestVersionQuery3(@Header("User-Agent") String userAgent,
                                      @Query("market") String market                             // 마켓 정보
    );

    /**
     * Each map entry becomes one form field, and Retrofit throws for a null map or a null value. A
     * map from TstorePurchaseData.getParams therefore needs ctn, memberId and logIndex set first.
     */
    @FormUrlEncoded
    @POST("mcash/paymentopen_TS.asp")
    Call<String> requestTstoreReq(@FieldMap HashMap<String, String> tstore);

    /**
     * Posts the same field-map shape as requestTstoreReq to a different path, under the same rule
     * on null values.
     */
    @FormUrlEncoded
    @POST("mcash/paymentclose_TS.asp")
    Call<String> requestTstoreRealReq(@FieldMap HashMap<String, String> tstore);

    @GET
    Call<String> requestListenAlarm(@Url String urlString);

    /**
     * Only the header and the two query values matter here, because the response body is ignored.
     */
    @GET("api/widget/connect_cnt.asp")
    Call<Void> requestConnectCnt(@Header("User-Agent") String userAgent,
                                 @Query("pkgname") String pkgname,
                                 @Query("menu") String menu
    );
}
