/*
 * Callback for an asynchronous call: either the typed result, or an error code with a message.
 */
package com.zenratra.sdk.cconfig.abtest.core;

public interface IApiCallback<T> {
  void onSuccess(T result);

  void onFailure(int errorCode, String message);
}
