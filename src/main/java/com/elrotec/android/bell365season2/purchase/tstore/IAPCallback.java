/*
 * Payment outcome callback: paymentSuccess receives the response text, while paymentFail carries
 * nothing.
 */
package com.elrotec.android.bell365season2.purchase.tstore;

public interface IAPCallback {
    public void paymentSuccess(String response);
    public void paymentFail();
}
