/*
 * Checks that MainActivity.Vibrate starts the vibrator of the activity held in
 * UnityPlayer.currentActivity for the requested time, and reads the vibrator's state back through
 * Robolectric's shadow.
 */
package com.teltator.vibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;
import com.zenratra.cloud.CloudServer;
import com.zenratra.cloud.TestCloud;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startCloud() throws Exception {
        TestCloud.start(CloudServer.defaultDataDir());
    }

    @Test
    public void vibrateRunsTheDeviceVibratorForTheGivenTime() {
        // Set before Vibrate runs, and the vibrator is then fetched from this same activity, so
        // the call and the assertions see one shadowed service.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new MainActivity().Vibrate(300);
        Vibrator vibrator = UnityPlayer.currentActivity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
