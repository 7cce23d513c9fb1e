/*
 * Wraps android.util.Log under one tag. The static debug flag gates only d, so one setDebug call
 * affects every later d call in the process, from any class.
 */
package com.zenratra.sdk.cconfig.utils;

import android.util.Log;

/**
 * The SDK's log switch: debug lines are written only after setDebug(true); errors always.
 */
public class YLog {
    private static final String TAG = "zenratra";
    private static boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
