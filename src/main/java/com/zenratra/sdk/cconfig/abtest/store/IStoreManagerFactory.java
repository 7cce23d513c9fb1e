/*
 * Creates the process's one StoreManager on the first initStoreManager call; later calls keep the
 * first instance.
 */
package com.zenratra.sdk.cconfig.abtest.store;

import android.content.Context;

public class IStoreManagerFactory {
  private static StoreManager sStoreManager;

  public static synchronized void initStoreManager(Context context) {
    if (sStoreManager == null) {
      // The application context is kept, so the store does not hold on to the caller's activity.
      sStoreManager = new StoreManager(context.getApplicationContext());
    }
  }

  /** Null until initStoreManager has run. */
  public static StoreManager getStoreManager() {
    return sStoreManager;
  }
}
