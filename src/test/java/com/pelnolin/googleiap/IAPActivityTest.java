/*
 * Drives IAPActivity through the calls Unity makes, with a proxy IAPCallBack that records each
 * callback as "name(arg,...)". A test cloud starts once for the class. Each test builds a
 * Robolectric activity, sets it as UnityPlayer's current activity and calls Init, then drains the
 * recorded calls with received, so each assertion covers exactly what Unity saw since the previous
 * drain. GoogleBillingUtil.payNextPurchase makes the next purchase go through; without it, buying
 * a listed SKU is canceled.
 */
package com.pelnolin.googleiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zenratra.cloud.CloudServer;
import com.zenratra.cloud.TestCloud;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives IAPActivity as Unity does, against the billing stand-ins and stubs/billing/products.json. */
@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {
    private static final String GEM200 = "g7_cpba012303020.gem200.0099";
    private static final String VIP = "g7_cpba012303020.advip.3999";

    private final List<String> calls = new ArrayList<>();
    private final IAPActivity iap = new IAPActivity();

    @BeforeClass
    public static void startCloud() throws IOException {
        TestCloud.start(CloudServer.defaultDataDir());
    }

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        IAPCallBack unity = (IAPCallBack) Proxy.newProxyInstance(IAPCallBack.class.getClassLoader(),
                new Class<?>[] {IAPCallBack.class}, (proxy, method, args) -> {
                    // Arguments are joined with commas through String.valueOf, so a call without
                    // arguments shows as "name()" and a null argument as "null".
                    calls.add(method.getName() + "(" + (args == null ? "" : Arrays.stream(args)
                            .map(String::valueOf).collect(Collectors.joining(","))) + ")");
                    return null;
                });
        iap.Init(unity, false);
    }

    /** Everything Unity received since the last call, then forgets it. */
    private List<String> received() {
        List<String> out = new ArrayList<>(calls);
        calls.clear();
        return out;
    }

    /** The "sku&orderId&token" of the first call, onPurchaseCompleted for that SKU. */
    private static String completedOrder(List<String> got, String sku) {
        // Example: "onPurchaseCompleted(sku&order&token)" becomes "sku&order&token", so
        // split("&")[2] in the tests gives the purchase token.
        String order = got.get(0).replaceAll("^onPurchaseCompleted\\((.*)\\)$", "$1");
        assertTrue(order, order.startsWith(sku + "&"));
        return order;
    }

    @Test
    public void initConnects() {
        assertEquals(List.of("onSetupSuccess()"), received());
    }

    @Test
    public void queryInventoryReportsTheListedSkusOfBothTypes() {
        // This first drain discards Init's onSetupSuccess, so only the query's calls are compared.
        received();
        iap.QueryInventory();
        // Each line is type&sku&price&title, with the in-app SKUs first and the subscription last.
        assertEquals(List.of(
                "onQuerySuccess(inapp&" + GEM200 + "&$0.99&200 Gems)",
                "onQuerySuccess(inapp&g7_cpba012303020.gem1200.0599&$5.99&1200 Gems)",
                "onQuerySuccess(inapp&g7_cpba012303020.support.0199&$1.99&Support Pack)",
                "onQuerySuccess(subs&" + VIP + "&$39.99&Monthly VIP)"), received());
    }

    @Test
    public void unpaidPurchasesAreCanceledAndUnlistedSkusFail() {
        received();
        iap.BuyItem(GEM200);
        iap.SubItem(VIP);
        iap.BuyItem("g7_cpba012303020.gem60000.19999");
        iap.SubItem("g7_cpba012303020.newadvips.9999");
        // Listed SKUs without a paid purchase end with the cancel text; the two unlisted ones end
        // with 4.
        assertEquals(List.of("onPurchaseEnd(取消购买)", "onPurchaseEnd(取消购买)",
                "onPurchaseEnd(4)", "onPurchaseEnd(4)"), received());
    }

    @Test
    public void paidInAppPurchaseIsCompletedVerifiedAndConsumed() {
        received();
        GoogleBillingUtil.payNextPurchase();
        iap.BuyItem(GEM200);
        List<String> got = received();
        String order = completedOrder(got, GEM200);
        String token = order.split("&")[2];
        // An in-app purchase is completed, then verified, then consumed with its token, in that
        // order.
        assertEquals(List.of("onPurchaseCompleted(" + order + ")", "onVerifyFinish(" + order + ")",
                "onConsumeSuccess(" + token + ")"), got);

        iap.BuyItem(GEM200);
        assertEquals("only the next purchase is paid", List.of("onPurchaseEnd(取消购买)"), received());
    }

    @Test
    public void paidSubscriptionIsKeptAndReportedByQuerySub() {
        received();
        iap.QuerySub();
        assertEquals(List.of("OnQueryPurchases()"), received());

        GoogleBillingUtil.payNextPurchase();
        iap.SubItem(VIP);
        List<String> got = received();
        String order = completedOrder(got, VIP);
        String token = order.split("&")[2];
        // Unlike the in-app item, the subscription gets no consume call, so it stays owned.
        assertEquals(List.of("onPurchaseCompleted(" + order + ")", "onVerifyFinish(" + order + ")"), got);

        iap.QuerySub();
        // QuerySub lists owned subscriptions as sku;1;token; before the purchase the list was
        // empty.
        assertEquals(List.of("OnQueryPurchases(" + VIP + ";1;" + token + ")"), received());

        // Owned and unknown tokens both reach the listener, which tells Unity nothing.
        iap.QuerySubStatus(VIP, token);
        iap.QuerySubStatus(VIP, "unknown-token");
        assertEquals(List.of(), received());
    }
}
