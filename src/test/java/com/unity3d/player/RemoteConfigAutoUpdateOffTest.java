/*
 * Builds the remote config by hand with automatic updates turned off, then starts the data agent
 * and checks that no fetch completes and that gdprflag keeps its XML default. The plain
 * Application in @Config keeps the manifest's application class from running its own setup, so the
 * setup in this test is the only one.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zenratra.cloud.CloudServer;
import com.zenratra.cloud.TestCloud;
import com.zenratra.sdk.cconfig.RemoteConfigSettings;
import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Remote config set up as EASApplication does, but with online updates off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigAutoUpdateOffTest {
    @Test
    public void withoutAutoUpdateTheServersValuesAreNotTaken() throws Exception {
        TestCloud.start(CloudServer.defaultDataDir());
        AtomicBoolean fetched = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        YFRemoteConfig config = YFRemoteConfig.getInstance();
        config.setDefaults(R.xml.cloud_config_parms);
        // With this off, the listener's onFetchComplete is expected never to run.
        config.setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        config.setOnNewConfigfecthed(new ConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                fetched.set(true);
            }

            @Override
            public void onActiveComplete() {
            }
        });
        config.init(RuntimeEnvironment.getApplication());
        YFDataAgent.init(RuntimeEnvironment.getApplication(), new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                answered.set(true);
            }

            @Override
            public void onInitFailed(String message) {
            }
        });
        // Waiting for the agent's init success gives the server time to answer before the flags
        // are checked.
        TestCloud.await(answered::get);
        assertFalse(fetched.get());
        // Still the value from cloud_config_parms, read back as the string 0.
        assertEquals("0", config.getConfigValue("gdprflag"));
    }
}
