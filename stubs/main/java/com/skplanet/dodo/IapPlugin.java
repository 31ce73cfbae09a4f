/*
 * Stand-in for the T store in-app payment SDK (com.skplanet.dodo), a billing service that is not rebuilt
 * here. It answers every payment as unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.UUID;

/**
 * In this stub, replies always come later on the main looper, and a receipt verifies only if its
 * txid and receipt match those this same instance last issued.
 */
public class IapPlugin {

    private static boolean paidForTest;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String issuedTxid;
    private String issuedReceipt;

    public static abstract class AbsRequestCallback {

        protected abstract void onResponse(Response response);

        public abstract void onError(String id, String code, String msg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void exit() {
    }

    public String sendPaymentRequest(final AbsRequestCallback callback, final PaymentParams params) {
        final String requestId = UUID.randomUUID().toString();
        final boolean paid = paidForTest;
        handler.post(() -> {
            if (!paid) {
                callback.onError(requestId, "9100", "결제가 완료되지 않았습니다.");
                return;
            }
            issuedTxid = "TX" + UUID.randomUUID().toString().replace("-", "");
            issuedReceipt = params.getAppId() + ":" + params.getProductId() + ":" + issuedTxid;
            callback.onResponse(new Response("0000", issuedTxid, issuedReceipt));
        });
        return requestId;
    }

    public String sendReceiptVerificationRequest(String appId, String txid, String receipt,
                                                 final ReceiptVerificationTask.RequestCallback callback) {
        final boolean valid = txid != null && txid.equals(issuedTxid) && receipt != null && receipt.equals(issuedReceipt);
        handler.post(() -> {
            if (valid) {
                callback.onResponse("{\"status\":0,\"detail\":\"0000\"}");
            } else {
                callback.onError(9);
            }
        });
        return txid;
    }
}
