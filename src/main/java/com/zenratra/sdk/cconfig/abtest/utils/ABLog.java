/*
 * d passes to YLog.d, which writes only with debug on, and e passes to YLog.e, which always
 * writes.
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import com.zenratra.sdk.cconfig.utils.YLog;

/** The A/B test SDK's logging, through the SDK's log switch. */
public class ABLog {
  public static void d(String msg) {
    YLog.d(msg);
  }

  public static void e(String msg) {
    YLog.e(msg);
  }
}
