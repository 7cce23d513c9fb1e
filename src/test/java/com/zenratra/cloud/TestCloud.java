/*
 * Each start repoints zenratra.server, so the newest server wins; await is how tests wait for work
 * done on other threads and on the main looper.
 */
package com.zenratra.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The cloud stand-in for tests: started on a free loopback port, the SDK pointed at it. */
public final class TestCloud {
    private TestCloud() {
    }

    public static CloudServer start(File dataDir) throws IOException {
        CloudServer cloud = CloudServer.start(0, dataDir);
        System.setProperty("zenratra.server", cloud.url());
        return cloud;
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s; the final check after the loop lets a condition met
        // on the last idle still pass.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
