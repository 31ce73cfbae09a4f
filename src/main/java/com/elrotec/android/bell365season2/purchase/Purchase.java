/*
 * Defines four consecutive int codes, 100 to 103, that label stages around a purchase.
 */
package com.elrotec.android.bell365season2.purchase;

public class Purchase {
    public static final int PRE_PURCHASE_LOGGING = 100;
    public static final int PURCHASE_START = 101;
    public static final int PURCHASE_END = 102;
    public static final int PURCHASED_RESULT_LOGGING = 103;
}
