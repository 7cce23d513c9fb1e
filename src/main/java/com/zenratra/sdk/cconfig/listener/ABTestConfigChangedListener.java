/*
 * Callback that YFRemoteConfig.init hands to YFABTest.initABTest.
 */
package com.zenratra.sdk.cconfig.listener;

public interface ABTestConfigChangedListener {
    /** The A/B test experiments were fetched and cached. */
    void onActiveComplete();
}
