/*
 * Wraps one Gson instance that maps CommandRequest fields to JSON by name and JSON back to
 * Response and VerifyReceipt.
 */
package com.elrotec.android.bell365season2.purchase.tstore;

import com.google.gson.Gson;

public class GsonConverter implements Converter {

    private final Gson mGson = new Gson();

    @Override
    public String toJson(CommandRequest request) {
        return mGson.toJson(request);
    }

    @Override
    public Response fromJson(String json) {
        return mGson.fromJson(json, Response.class);
    }

    @Override
    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        return mGson.fromJson(json, VerifyReceipt.class);
    }
}
