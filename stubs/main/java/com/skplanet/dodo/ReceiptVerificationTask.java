/*
 * Stand-in for the T store in-app payment SDK (com.skplanet.dodo): the receipt-verification callback.
 */
package com.skplanet.dodo;

public class ReceiptVerificationTask {

    public interface RequestCallback {

        void onError(int errorCode);

        void onResponse(String response);
    }
}
