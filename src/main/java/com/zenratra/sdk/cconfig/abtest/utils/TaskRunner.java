/*
 * Starts the HandlerThread on the first getBackHandler call and returns the same Handler
 * afterwards. Every posted task therefore runs one at a time, in post order, and the thread is
 * never stopped.
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import android.os.Handler;
import android.os.HandlerThread;

/** One background thread for the A/B test SDK's requests. */
public class TaskRunner {
  private static Handler sBackHandler;

  public static synchronized Handler getBackHandler() {
    if (sBackHandler == null) {
      HandlerThread thread = new HandlerThread("zenratra-abtest");
      thread.start();
      sBackHandler = new Handler(thread.getLooper());
    }
    return sBackHandler;
  }
}
