/*
 * Turns an A/B test SDK error into an error log line through ABLog, which writes it regardless of
 * the debug switch, showing the enum's code and message.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import com.zenratra.sdk.cconfig.abtest.entity.YFABErrorEnum;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;

public class YFABErrorDispatcher {

  /** Reports an error of the A/B test SDK's own use to the log. */
  public static void dispatchSABException(YFABErrorEnum error) {
    ABLog.e("A/B Testing SDK error " + error.code + ": " + error.message);
  }
}
