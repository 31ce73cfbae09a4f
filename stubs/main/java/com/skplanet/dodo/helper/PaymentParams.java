/*
 * Stand-in for the T store in-app payment SDK (com.skplanet.dodo): the parameters of one payment request.
 * Only the app id and product id are used by the stand-in; the optional fields are accepted and dropped.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {

    private final String appId;
    private final String productId;

    private PaymentParams(Builder builder) {
        this.appId = builder.appId;
        this.productId = builder.productId;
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

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addProductName(String productName) {
            return this;
        }

        public Builder addTid(String tid) {
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
