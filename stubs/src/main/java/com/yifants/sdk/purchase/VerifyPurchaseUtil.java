// Stand-in for the yifants purchase SDK's VerifyPurchaseUtil (SDK and its order server not
// available here): verifies a completed purchase against the GoogleBillingUtil stand-in's own
// records, synchronously on the caller's thread.
package com.yifants.sdk.purchase;

import android.content.Context;

import com.android.billingclient.api.Purchase;

public class VerifyPurchaseUtil {
    static final int NOT_VERIFIED = -1;
    static final int VALID = 0;
    static final int INVALID = 1;
    /** onVerifyError code for a purchase that cannot be verified at all (no token). */
    static final int CANNOT_VERIFY = 6;

    private static final VerifyPurchaseUtil INSTANCE = new VerifyPurchaseUtil();

    private OnVerifyPurchaseListener listener;

    public static VerifyPurchaseUtil getInstance() {
        return INSTANCE;
    }

    /** Verification here never waits. */
    public VerifyPurchaseUtil setMaxVerifyTime(int seconds) {
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        return this;
    }

    /**
     * Called by GoogleBillingUtil for a completed purchase: state 0 only for a token the store
     * issued and was paid for, otherwise 1 (invalid).
     */
    void verify(Purchase purchase, String price) {
        String token = purchase.getPurchaseToken();
        String sku = purchase.getSkus().get(0);
        if (token == null) {
            listener.onVerifyError(CANNOT_VERIFY, new GooglePurchase(sku, price,
                    purchase.getOrderId(), null, NOT_VERIFIED, false));
            return;
        }
        int state = GoogleBillingUtil.getInstance().isPaid(token) ? VALID : INVALID;
        listener.onVerifyFinish(new GooglePurchase(sku, price, purchase.getOrderId(), token,
                state, false));
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyError(int responseCode, GooglePurchase purchase);

        void onVerifyFinish(GooglePurchase purchase);
    }
}
