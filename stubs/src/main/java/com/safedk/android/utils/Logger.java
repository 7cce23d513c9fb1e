// Stand-in for SafeDK's Logger (an ad-SDK monitoring tool, not available here): it only logs.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
