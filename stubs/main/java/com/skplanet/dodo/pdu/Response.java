/*
 * Stand-in for the T store in-app payment SDK (com.skplanet.dodo): a payment response.
 */
package com.skplanet.dodo.pdu;

public class Response {

    public final Result result;

    public Response(String code, String txid, String receipt) {
        this.result = new Result();
        this.result.code = code;
        this.result.txid = txid;
        this.result.receipt = receipt;
    }

    public static class Result {
        public String code;
        public String txid;
        public String receipt;
    }

    @Override
    public String toString() {
        return "Response{code=" + result.code + ", txid=" + result.txid + "}";
    }
}
