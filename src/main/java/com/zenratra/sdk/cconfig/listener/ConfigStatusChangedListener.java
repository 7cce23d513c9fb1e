/*
 * Receives YFRemoteConfig's two steps: a fetch completed on the imprint's thread, then an
 * activation.
 */
package com.zenratra.sdk.cconfig.listener;

public interface ConfigStatusChangedListener {
    /** A new parameter set was fetched; activeFetchConfig makes it the active one. */
    void onFetchComplete();

    /** The fetched parameter set is active. */
    void onActiveComplete();
}
