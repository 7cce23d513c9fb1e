// Stand-in for the yifants purchase SDK's GooglePurchase (SDK not available here): a plain data holder.
package com.yifants.sdk.purchase;

public class GooglePurchase {
    private final String productId;
    private final String price;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean validSub;

    /**
     * @param purchaseState -1 not verified, 0 valid, 2 pseudo-verified on timeout, anything else
     *                      invalid
     */
    public GooglePurchase(String productId, String price, String orderId, String purchaseToken,
                          int purchaseState, boolean validSub) {
        this.productId = productId;
        this.price = price;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.validSub = validSub;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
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

    public boolean isValidSub() {
        return validSub;
    }
}
