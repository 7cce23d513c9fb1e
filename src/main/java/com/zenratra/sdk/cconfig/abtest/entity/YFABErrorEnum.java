/*
 * Known A/B test SDK errors, each with the numeric code and the text that YFABErrorDispatcher
 * logs.
 */
package com.zenratra.sdk.cconfig.abtest.entity;

public enum YFABErrorEnum {
  SDK_NULL_CONTEXT(1001, "initABTest was called with a null context");

  public final int code;
  public final String message;

  YFABErrorEnum(int code, String message) {
    this.code = code;
    this.message = message;
  }
}
