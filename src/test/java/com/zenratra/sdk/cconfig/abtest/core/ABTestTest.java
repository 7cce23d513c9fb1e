/*
 * Tests YFABTest and its cache against a copy of the default cloud data in a temporary folder. The
 * app's start loads experiments from that copy; ask then rewrites experiments.json before each
 * direct request, and a dummy HttpUtil post tells it when that request has been handled. The name
 * order is fixed because the first test needs the original reply and the second overwrites it.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenratra.cloud.CloudServer;
import com.zenratra.cloud.TestCloud;
import com.zenratra.sdk.cconfig.abtest.YFABTest;
import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.abtest.store.StoreManager;
import com.zenratra.sdk.cconfig.utils.HttpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app start fetches stubs/cloud/experiments.json; the request tests then rewrite that reply. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ABTestTest {
    private static File dir;

    @BeforeClass
    public static void startCloud() throws Exception {
        // A temporary copy, so rewriting experiments.json leaves the default data untouched.
        dir = Files.createTempDirectory("cloud").toFile();
        for (String name : new String[] {"imprint.json", "experiments.json"}) {
            Files.copy(new File(CloudServer.defaultDataDir(), name).toPath(), new File(dir, name).toPath());
        }
        TestCloud.start(dir);
    }

    @Before
    public void appStartFetched() throws Exception {
        // shareInstance may still be null early, so it is checked before use; the wait ends once
        // the app start's reply is loaded.
        TestCloud.await(() -> YFABTest.shareInstance() != null
                && "grid".equals(YFABTest.shareInstance().getABTestValue("shop_layout")));
    }

    @Test
    public void appStartServesTheExperimentsAndKeepsThemOnDisk() throws Exception {
        TestCloud.await(() -> ShadowLog.getLogsForTag("unityLogYFRemoteConfig").stream()
                .anyMatch(log -> log.msg.equals("当前ab测试实验变量有更新")));
        YFABTest ab = YFABTest.shareInstance();
        // The default sets the type, so gem_bonus comes back as an int; a missing key falls back
        // to an empty string or to the default given.
        assertEquals(20, (int) ab.getABTestValue("gem_bonus", 0));
        assertEquals("", ab.getABTestValue("none"));
        assertEquals("d", ab.getABTestValue("none", "d"));
        // The argument is experiment id, a slash, then the variable name; an unknown variable
        // gives an empty string.
        assertEquals("short", ab.getExperimentPath("exp_tutorial/tutorial_steps"));
        assertEquals("", ab.getExperimentPath("exp_tutorial/nothing"));
        // a restart: memory empty, the store holding what the reply saved
        StoreManager store = IStoreManagerFactory.getStoreManager();
        // Read before the empty load and written back after it, so the disk load sees the reply's
        // data whatever the empty load did to the store.
        String saved = store.getString("key_with_experiments", "");
        // Loading an empty string clears what memory holds, as the next assertion shows.
        YFABTestCacheManager.getInstance().loadExperimentsFromCache("");
        assertEquals("", ab.getABTestValue("shop_layout"));
        store.putString("key_with_experiments", saved);
        YFABTestCacheManager.getInstance().loadExperimentsFromDiskCache();
        assertEquals("grid", ab.getABTestValue("shop_layout"));
        assertEquals("short", ab.getExperimentPath("exp_tutorial/tutorial_steps"));
    }

    @Test
    public void debugRepliesReplaceAndOnlyANewUpdateTimeWithCode200Merges() throws Exception {
        String x = "'data':[{'experiment_id':'x'}]}";
        // A debug reply calls back failure 2001, yet its a and b stay: the later ok lists start
        // from them and not from the app start's experiments.
        assertEquals(List.of("fail 2001"), ask("{'debug':1,'data':[{'experiment_id':'a'},"
                + "{'experiment_id':'b','variables':{'v':'b'}}]}"));
        // a failed reply keeps no time, so the same time with code 200 then loads
        assertEquals(List.of("fail 500"), ask("{'debug':0,'updateTime':2,'code':500," + x));
        assertEquals(List.of("ok [a, b, x]"), ask("{'debug':0,'updateTime':2,'code':200," + x));
        // The same updateTime 2 again, and then an older 0, call back neither success nor failure.
        assertEquals(List.of(), ask("{'debug':0,'updateTime':2," + x));
        assertEquals(List.of(), ask("{'debug':0,'updateTime':0," + x));
        // updateTime 3 adds c and replaces b, whose variable becomes b2, giving a, b, c and x.
        assertEquals(List.of("ok [a, b, c, x]"), ask("{'debug':0,'updateTime':3,'data':[{'experiment_id':'c'},"
                + "{'experiment_id':'b','variables':{'v':'b2'}}]}"));
        assertEquals("b2", YFABTestCacheManager.getInstance().getExperimentValue("b/v"));
    }

    /** Serves the reply to one request and returns the callbacks that it got. */
    private static List<String> ask(String reply) throws Exception {
        // Single quotes let the replies be written without escapes; they become double quotes
        // before the server reads them.
        Files.writeString(new File(dir, "experiments.json").toPath(), reply.replace('\'', '"'));
        List<String> got = new ArrayList<>();
        new YFABTestApiRequestHelper<>().requestExperimentsAndUpdateCache(null, new JSONObject(),
                new IApiCallback<Map<String, Experiment>>() {
                    @Override
                    public void onSuccess(Map<String, Experiment> result) {
                        got.add("ok " + (result == null ? null : new TreeSet<>(result.keySet())));
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        got.add("fail " + errorCode);
                    }
                });
        // HttpUtil posts and calls back in order on one thread: when this is done, so is the request
        CountDownLatch done = new CountDownLatch(1);
        // Its outcome does not matter, since success and error both release the latch.
        HttpUtil.post("http://h/", null, "", false, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(HttpUtil.Response response) {
                done.countDown();
            }

            @Override
            public void onError(HttpUtil.Response response) {
                done.countDown();
            }
        });
        // await also makes the callback thread's additions to got visible here, since they happen
        // before countDown on that same thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return got;
    }
}
