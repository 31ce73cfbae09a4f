/*
 * Mutable holder for one store payment, filled through setters and then turned into form fields by
 * getParams. The setters for path, billCode, returnUrl and tid store "" for null, while the others
 * store the value as given. ctn, memberId and logIndex stay null until they are set, and Retrofit
 * rejects null values in a field map, so set them before passing the map to requestTstoreReq. path
 * and returnUrl appear in neither getParams nor toString.
 */
package com.elrotec.android.bell365season2.purchase;

import com.elrotec.android.bell365season2.utils.LogUtil;

import java.util.HashMap;

public class TstorePurchaseData {
    private static final String TAG = "[TstorePurchaseData]";
    //	구매를 위한 호출 진입경로
    private String path;
    //  상품코드
    private String billCode;
    //	결제금액
    private int price;

    //	리턴할 url
    private String returnUrl = "";
    //	트랜잭션 아이디
    private String tid = "";
    /**
     * Unlike tid, txid keeps a null from its setter, and getParams would then send a null value.
     */
    private  String txid = "";

    /**
     * Starts as null, and so do ctn and logIndex below, unlike the fields that default to "".
     */
    private String memberId;
    //  구매한 가입자 전화번호
    private  String ctn;
    //  결과값 (Y: 결제성공, N:결제실패 )
    private  String purchasedResult = PurchaseResult.Y;
    private String logIndex;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = (path==null) ? "" : path;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = (billCode==null) ? "" : billCode;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = (returnUrl==null) ? "" : returnUrl;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = (tid==null) ? "" : tid;
    }

    /**
     * Builds a new map on each call, with eight fields keyed by their server names, and logs
     * toString first. For example, a price of 1000 is sent as the text "1000".
     */
    public HashMap<String, String> getParams() {
        LogUtil.d("getHttpEntity : " + toString());

        HashMap<String,String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("tid", this.tid);
        stringHashMap.put("txid", this.txid);
        stringHashMap.put("ctn", this.ctn);
        stringHashMap.put("bill_code", this.billCode);
        stringHashMap.put("member_id", this.memberId);
        stringHashMap.put("price", Integer.toString(this.price));
        // Defaults to PurchaseResult.Y, so a payment counts as successful unless
        // setPurchasedResult is called.
        stringHashMap.put("result", this.purchasedResult);
        stringHashMap.put("log_index", this.logIndex);
        return stringHashMap;
    }

    public String getCtn() {
        return ctn;
    }

    public void setCtn(String ctn) {
        this.ctn = ctn;
    }

    public String getPurchasedResult() {
        return purchasedResult;
    }

    /**
     * Stores the value as given, without mapping null to "" as setTid does.
     */
    public void setPurchasedResult(String purchasedResult) {
        this.purchasedResult = purchasedResult;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("tid=" + tid)
                .append("&").append("txid=" + txid)
                .append("&").append("ctn=" + ctn)
                .append("&").append("bill_code=" + billCode)
                .append("&").append("member_id=" + memberId)
                .append("&").append("price=" + price)
                .append("&").append("log_index=" + logIndex)
                .append("&").append("result=" + purchasedResult);

        return result.toString();
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getLogIndex() {
        return logIndex;
    }

    public void setLogIndex(String logIndex) {
        this.logIndex = logIndex;
    }
}
