/*
 * Stand-in for the T store in-app payment SDK (com.skplanet.dodo): the parameters of one payment request.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {

    private final String appId;
    private final String productId;
    private final String productName;
    private final String tid;
    private final String bpInfo;

    private PaymentParams(Builder builder) {
        this.appId = builder.appId;
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.tid = builder.tid;
        this.bpInfo = builder.bpInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getProductId() {
        return productId;
    }

    public static class Builder {

        private final String appId;
        private final String productId;
        private String productName;
        private String tid;
        private String bpInfo;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
