package com.elrotec.android.bell365season2.purchase.tstore;

/**
 * T store 영수증 검증 응답.
 */
public class VerifyReceipt {
    /**
     * 0 when the reply has no status field.
     */
    public int status;
    public String detail;
    public String message;
}
