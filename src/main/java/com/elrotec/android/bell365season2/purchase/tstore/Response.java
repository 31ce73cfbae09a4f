package com.elrotec.android.bell365season2.purchase.tstore;

/**
 * T store 명령 요청의 응답.
 */
public class Response {
    public String method;
    /**
     * Null when the reply has no result object.
     */
    public Result result;

    public static class Result {
        public String code;
        public String message;
    }
}
