// Stand-in for the yifants purchase SDK's GoogleBillingUtil (SDK and Google Play billing service
// not available here): a store that answers UNPAID. Listeners are called synchronously on the
// caller's thread. The catalog is read from stubs/billing/products.json (relative to the working
// directory) or from the file named by the system property billing.products.
package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleBillingUtil {
    static final int OK = 0;
    static final int ITEM_UNAVAILABLE = 4; // the catalog does not list the SKU
    static final int NOT_OWNED = 8;        // no owned subscription has the token
    static final int PURCHASED = 1;        // purchase state of a paid purchase

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();

    private VerifyPurchaseUtil verifier;
    private String[] inAppSkus = {};
    private String[] subsSkus = {};
    private boolean autoConsume;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryFinishedListener queryListener;
    private OnStartSetupFinishedListener setupListener;
    private OnQueryPurchasesAsyncListener purchasesAsyncListener;

    private Map<String, SkuDetails> catalog = new HashMap<>();
    private boolean payNext;
    private int orders;
    private final Set<String> paidTokens = new HashSet<>();
    private final Set<String> consumedTokens = new HashSet<>();
    private final List<Purchase> ownedSubs = new ArrayList<>();

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Only tests call this: the next purchase of a listed SKU is paid instead of canceled. No
     * start-up code, setting, property or example may call it.
     */
    public static void payNextPurchase() {
        INSTANCE.payNext = true;
    }

    /** Nothing is logged here. */
    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        return this;
    }

    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifier) {
        this.verifier = verifier;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        this.inAppSkus = skus;
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] skus) {
        this.subsSkus = skus;
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsume) {
        this.autoConsume = autoConsume;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) {
        purchaseListener = l;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener l) {
        consumeListener = l;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) {
        queryListener = l;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) {
        setupListener = l;
        return this;
    }

    /** This store keeps no order server, so the listener is never called. */
    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener l) {
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener l) {
        purchasesAsyncListener = l;
        return this;
    }

    /** This store keeps no purchase history, so the listener is never called. */
    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener l) {
        return this;
    }

    /** "Connects": reads the catalog, then reports onSetupSuccess. */
    public GoogleBillingUtil build(Activity activity) {
        String path = System.getProperty("billing.products", "stubs/billing/products.json");
        Map<String, SkuDetails> read = new HashMap<>();
        try {
            JSONArray items = new JSONArray(
                    new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                String sku = o.getString("sku");
                read.put(sku, new SkuDetails(sku, o.getString("price"), o.getString("title")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read billing catalog " + path, e);
        }
        catalog = read;
        setupListener.onSetupSuccess();
        return this;
    }

    public void queryInventoryInApp() {
        query("inapp", inAppSkus);
    }

    public void queryInventorySubs() {
        query("subs", subsSkus);
    }

    private void query(String skuType, String[] skus) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails d = catalog.get(sku);
            if (d != null) {
                details.add(d);
            }
        }
        queryListener.onQuerySuccess(skuType, details);
    }

    public void purchaseInApp(Activity activity, String sku) {
        purchase(sku, true);
    }

    public void purchaseSubs(Activity activity, String sku) {
        purchase(sku, false);
    }

    private void purchase(String sku, boolean inApp) {
        SkuDetails details = catalog.get(sku);
        if (details == null) {
            purchaseListener.onPurchaseFailed(ITEM_UNAVAILABLE);
            return;
        }
        if (!payNext) {
            purchaseListener.onPurchaseCanceled();
            return;
        }
        payNext = false;
        orders++;
        String token = "token-" + orders;
        Purchase purchase = new Purchase(List.of(sku), "order-" + orders, token, PURCHASED);
        paidTokens.add(token);
        purchaseListener.onPurchaseCompleted(OK, purchase);
        if (verifier != null) {
            verifier.verify(purchase, details.getPrice());
        }
        if (!inApp) {
            ownedSubs.add(purchase);
        } else if (autoConsume) {
            consume(token);
        }
    }

    /** A token already consumed is reported as a repeat consume. */
    private void consume(String token) {
        if (consumedTokens.add(token)) {
            consumeListener.onConsumeSuccess(token);
        } else {
            consumeListener.onRepeatConsume(token);
        }
    }

    boolean isPaid(String token) {
        return paidTokens.contains(token);
    }

    public void queryPurchasesSubs() {
        purchasesAsyncListener.onQueryPurchases("subs", new ArrayList<>(ownedSubs));
    }

    public void isValidSubscription(String sku, String token, OnQuerySubValidListener listener) {
        for (Purchase p : ownedSubs) {
            if (p.getPurchaseToken().equals(token)) {
                String productId = p.getSkus().get(0);
                listener.onQuerySubValidFinish(new GooglePurchase(productId,
                        catalog.get(productId).getPrice(), p.getOrderId(), token,
                        VerifyPurchaseUtil.VALID, true));
                return;
            }
        }
        listener.onQuerySubValidFail(token, NOT_OWNED, "no owned subscription has this token");
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCanceled();

        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchaseError(String error);

        void onPurchaseFailed(int responseCode);

        void onPurchasePending(int responseCode, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFail(int responseCode, String purchaseToken);

        void onConsumeSuccess(String purchaseToken);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryFinishedListener {
        void onQueryError();

        void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetails);

        void onQuerySuccess(String skuType, List<SkuDetails> skuDetails);
    }

    public interface OnStartSetupFinishedListener {
        void onSetupError();

        void onSetupFail(int code);

        void onSetupSuccess();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeFail(int responseCode, String msg);

        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchaseList);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchases(String skuType, List<Purchase> purchases);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onQueryHistory(String skuType, int responseCode, List<Purchase> purchases);
    }

    public interface OnQuerySubValidListener {
        void onQuerySubValidFail(String purchaseToken, int responseCode, String msg);

        void onQuerySubValidFinish(GooglePurchase purchase);
    }
}
