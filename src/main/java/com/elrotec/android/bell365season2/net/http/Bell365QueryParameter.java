/*
 * Holds the query parameter key names as constants, in the form
 * Bell365QueryParameterUtil.getQueryParameter accepts.
 */
package com.elrotec.android.bell365season2.net.http;

public class Bell365QueryParameter {
    public static final String BELL_ID = "bell_id"; //벨아이디
    public static final String NOTI_ID = "smsbell_id"; //알람 아이디
    public static final String RING_ID = "ring_id"; //링아이디
    public static final String MEMBER_ID = "member_id";//회원 멤버 아이디
    /**
     * The key on the wire is the single letter "f", and GIFT_ID and BELL_SEC below also use keys
     * that differ from their constant names.
     */
    public static final String POPUP_TYPE = "f";//popup 의 종류
    public static final String BILL_CODE = "bill_code";//상품코드
    public static final String CONT_FLAG = "cont_flag";//플래그값임.
    public static final String PRICE = "price";
    public static final String RETURN_URL = "return_url";
    public static final String GIFT_ID = "tgs_id";
    public static final String BELL_SEC = "sec";


}
