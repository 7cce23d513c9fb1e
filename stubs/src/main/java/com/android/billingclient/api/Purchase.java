// Stand-in for Google Play Billing's Purchase (billing service, not available here): a plain data holder.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> skus;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * The library builds Purchase from purchase JSON and a signature; this stores given fields.
     */
    public Purchase(List<String> skus, String orderId, String purchaseToken, int purchaseState) {
        this.skus = skus;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
