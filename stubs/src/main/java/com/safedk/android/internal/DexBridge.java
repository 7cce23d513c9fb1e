// Stand-in for SafeDK's DexBridge (an ad-SDK monitoring tool, not available here): the hook that
// runs before the Application's onCreate does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
