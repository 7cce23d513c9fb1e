/*
 * Holds only the listener contract through which the app's background and foreground changes are
 * reported.
 */
package com.zenratra.sdk.cconfig.abtest.core;

public class AppStateManager {

  /** Told when the app goes to the background or comes back to the foreground. */
  public interface AppStateChangedListener {
    void onEnterBackground();

    void onEnterForeground(boolean coldLaunch);
  }
}
