/*
 * Converts a CommandRequest to JSON, and JSON into a Response or a VerifyReceipt.
 */
package com.elrotec.android.bell365season2.purchase.tstore;

public interface Converter {
    String toJson(CommandRequest request);

    Response fromJson(String json);
    VerifyReceipt fromJson2VerifyReceipt(String json);
}
