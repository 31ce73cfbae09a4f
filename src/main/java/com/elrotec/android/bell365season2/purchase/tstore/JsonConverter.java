/*
 * Converter built on org.json for T store commands. It writes a request as a "method" plus a
 * "param" object holding appid, action and a product_id array. It reads back either a command
 * Response or a VerifyReceipt. Every JSONException is rethrown as IllegalArgumentException, so
 * callers handle one unchecked type. Reading uses opt getters, so missing fields become "", 0 or
 * null instead of errors.
 */
package com.elrotec.android.bell365season2.purchase.tstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json 으로 만든 Converter.
 */
public class JsonConverter implements Converter {

    @Override
    public String toJson(CommandRequest request) {
        try {
            JSONObject param = new JSONObject();
            param.put("appid", request.param.appid);
            param.put("action", request.param.action);
            // product_id is written as a JSON array, not as a single string.
            param.put("product_id", new JSONArray(request.param.product_id));
            return new JSONObject().put("method", request.method).put("param", param).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Response fromJson(String json) {
        try {
            // Only text that cannot be parsed as a JSON object throws here.
            JSONObject object = new JSONObject(json);
            Response response = new Response();
            response.method = object.optString("method");
            // result is optional. If it is absent or not an object, response.result stays null, so
            // callers must check for null before reading code or message.
            JSONObject result = object.optJSONObject("result");
            if (result != null) {
                response.result = new Response.Result();
                response.result.code = result.optString("code");
                response.result.message = result.optString("message");
            }
            return response;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        try {
            JSONObject object = new JSONObject(json);
            VerifyReceipt verifyReceipt = new VerifyReceipt();
            // optInt gives 0 when status is missing or cannot be read as a number.
            verifyReceipt.status = object.optInt("status");
            verifyReceipt.detail = object.optString("detail");
            verifyReceipt.message = object.optString("message");
            return verifyReceipt;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
