/*
 * Both methods are called on HttpUtil's background thread, once per init call.
 */
package com.zenratra.sdk.dataacqu.listener;

/**
 * Result of YFDataAgent.init: the collection server answered the init record, or the exchange failed.
 */
public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String message);
}
