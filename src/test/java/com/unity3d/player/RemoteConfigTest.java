/*
 * Checks that gdprflag reads its XML default while the server is unreachable, then takes the
 * server's value once launch reaches a running cloud. Standard output is captured because the
 * message to Unity is checked as a printed line there.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenratra.cloud.CloudServer;
import com.zenratra.cloud.TestCloud;
import com.zenratra.sdk.cconfig.YFRemoteConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** EASApplication's remote config: XML defaults, then the server's gdprflag, activated and sent to Unity. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @BeforeClass
    public static void serverDown() throws Exception {
        // Started and stopped at once: zenratra.server then names a dead port, so the app's start
        // fails to initialise.
        TestCloud.start(CloudServer.defaultDataDir()).stop();
    }

    @Test
    public void gdprFlagComesFromTheDefaultsUntilTheServerAnswers() throws Exception {
        EASTool tool = new EASTool();
        YFRemoteConfig config = YFRemoteConfig.getInstance();
        TestCloud.await(() -> ShadowLog.getLogsForTag("unityLogYFRemoteConfig").stream()
                .anyMatch(l -> l.msg.startsWith("主实例初始化失败")));
        assertEquals("0", tool.GetGDRP());
        assertEquals("0", config.getConfigValue("gdprflag"));
        // A key absent from the defaults gives null, not an empty string.
        assertNull(config.getConfigValue("no_such_key"));

        PrintStream console = System.out;
        ByteArrayOutputStream unity = new ByteArrayOutputStream();
        System.setOut(new PrintStream(unity, true));
        try {
            // A fresh server on a new port; TestCloud.start repoints zenratra.server before launch
            // runs.
            TestCloud.start(CloudServer.defaultDataDir());
            tool.launch();
            TestCloud.await(() -> unity.toString().contains("UnitySendMessage GameRoot.SetGDRP(1)"));
        } finally {
            // Restored in finally so a timeout does not leave System.out captured for later tests.
            System.setOut(console);
        }
        assertEquals("1", tool.GetGDRP());
        assertEquals("1", config.getConfigValue("gdprflag"));
    }
}
