// Stand-in for the support library's MultiDex (not served here): on API 21 and later the runtime
// loads every dex file itself, so installing has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    /**
     * Does nothing on any API level, while the library's install loads secondary dex files before
     * API 21.
     */
    public static void install(Context context) {
    }
}
