/*
 * Holds the string flags Y and N, which TstorePurchaseData sends as result.
 */
package com.elrotec.android.bell365season2.purchase;

public class PurchaseResult {
    public static final String Y = "Y";
    public static final String N = "N";
}
