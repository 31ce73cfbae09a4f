/*
 * Wraps the T store in-app payment SDK so that a purchase is reported to the caller only after its
 * receipt is verified. init checks that the context implements IAPCallback, registers it as the
 * callback and obtains the plugin. requestPayment builds payment parameters from the purchase data
 * and sends them; a success code in the payment response starts a receipt verification request,
 * and the verification response reports success. The field txid carries the transaction id from
 * the payment callback to the verification callback. init must run before requestPayment or close,
 * because both use mPlugin.
 */
package com.elrotec.android.bell365season2.purchase.tstore;

import android.content.Context;
import android.text.TextUtils;

import com.elrotec.android.bell365season2.R;
import com.elrotec.android.bell365season2.purchase.TstorePurchaseData;
import com.elrotec.android.bell365season2.utils.LogUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ReceiptVerificationTask;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

public class TstoreIAP20161202 {
    private static final String TAG = "[TstoreIAP20161202]";

    private IapPlugin mPlugin;

    /**
     * Transaction id of the current purchase: cleared at each request, set on a success code, and
     * read when the receipt is verified.
     */
    private String txid = "";

    private IAPCallback callback;
    public void setCallback(IAPCallback callback) {
        this.callback = callback;
    }

    private Context context;

    public TstoreIAP20161202(Context context) {
        this.context = context;
    }

    /**
     * Throws IllegalStateException unless the constructor's context implements IAPCallback, so
     * every later result goes to that context.
     */
    public void init() {

        if (!(context instanceof IAPCallback)) {
            throw new IllegalStateException("Activity must implement IAPCallback callbacks.");
        }

        setCallback((IAPCallback)context);

        // SDK 초기화를 위해 IapPlugin 객체를 획득한다. (상용 서버)
        mPlugin = IapPlugin.getPlugin(context, "release");
    }

    public void close() {

        mPlugin.exit();
    }

    /**
     * Returns the SDK request id at once; the outcome arrives later through mAbsRequestCallback.
     * The tid sent is the purchase tid and log index joined by an underscore, so tid "A1" with log
     * index 3 becomes "A1_3".
     */
    public String requestPayment(TstorePurchaseData data) {

        LogUtil.e(data.toString());

        // Cleared so that a transaction id left over from an earlier purchase cannot be reported
        // for this one.
        txid = "";

        PaymentParams params = null;
        if(TextUtils.isEmpty("")) {
            // 상품명 없이 요청
            params = new PaymentParams.Builder(
                    // 필수 입력정보
                    context.getString(R.string.tstore_app_id).toString(),
                    data.getBillCode().trim())

                    // 선택 입력정보
                    .addTid(data.getTid() + "_" + data.getLogIndex())
                    .addBpInfo(context.getString(R.string.bp_name).toString())
                    .build();
        } else {
            // 상품명 포함 요청
            params = new PaymentParams.Builder(
                    // 필수 입력정보
                    context.getString(R.string.tstore_app_id).toString(),
                    data.getBillCode().trim())
                    .addProductName("")

                    // 선택 입력정보
                    .addTid(data.getTid() + "_" + data.getLogIndex())
                    .addBpInfo(context.getString(R.string.bp_name).toString())
                    .build();
        }

        // 결제요청
        String requestId = mPlugin.sendPaymentRequest(mAbsRequestCallback, params);

        return requestId;
    }

    private IapPlugin.AbsRequestCallback mAbsRequestCallback = new IapPlugin.AbsRequestCallback() {

        @Override
        protected void onResponse(Response rs) {

            LogUtil.d("mAbsRequestCallback()", new StringBuffer("onResponse() \n").append("To:" + rs.toString()).toString());

            // Only code "0000" goes on to receipt verification; any other code reports failure
            // straight away.
            if (rs.result.code.equals("0000")) {
                // 결제 성공
                txid = rs.result.txid;

                // [영수증 검증] 서버 호출
                mPlugin.sendReceiptVerificationRequest(
                        context.getString(R.string.tstore_app_id).toString(),
                        rs.result.txid,
                        rs.result.receipt,
                        mRvRequestCallback);

            } else {
                // 결제 실패
                callback.paymentFail();
            }
        }

        @Override
        public void onError(String t, String code, String msg) {
            LogUtil.d("onError()", "identifier:" + t + " code:" + code + " msg:" + msg);
            callback.paymentFail();
        }
    };

    /**
     * 영수증검증 응답을 위한 callback 핸들러.
     */
    private ReceiptVerificationTask.RequestCallback mRvRequestCallback = new ReceiptVerificationTask.RequestCallback() {

        @Override
        public void onError(int errorCode) {
            LogUtil.d("onError()", "VerifyReceiptRequest Fail : " + String.valueOf(errorCode));

            callback.paymentFail();
        }
        @Override
        public void onResponse(String response) {

            LogUtil.d("mRvRequestCallback()", response);

            try {
                // If txid is empty, neither paymentSuccess nor paymentFail is called.
                if (!TextUtils.isEmpty(txid)) {
                    callback.paymentSuccess(txid);
                }

            } catch (Exception e) {
                // An exception thrown while reporting success is turned into a failure report.
                callback.paymentFail();
            }
        }
    };
}
