/*
 * Wraps one private SharedPreferences file. Each put goes through apply, which updates memory at
 * once and writes to disk in the background, so a get right after a put already sees the new
 * value.
 */
package com.zenratra.sdk.cconfig.abtest.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The A/B test SDK's small values, kept in SharedPreferences so they outlive the process.
 */
public class StoreManager {
  private static final String PREFS = "zenratra_abtest";
  private final SharedPreferences prefs;

  /**
   * Package-private, so instances come only from IStoreManagerFactory.
   */
  StoreManager(Context context) {
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public void putLong(String key, long value) {
    prefs.edit().putLong(key, value).apply();
  }

  public long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  public void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  public String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }
}
