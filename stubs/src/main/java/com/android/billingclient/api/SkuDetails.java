// Stand-in for Google Play Billing's SkuDetails (billing service, not available here): a plain data holder.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String title;

    /**
     * The library's constructor instead parses one JSON string.
     */
    public SkuDetails(String sku, String price, String title) {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
