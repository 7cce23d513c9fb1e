/*
 * Enables multidex before startup, then in onCreate sets up the remote configuration client and
 * the data agent. The remote config is seeded from local XML defaults, with automatic updates and
 * A/B testing turned on. Each fetched config is activated from the fetch callback. On activation,
 * the gdprflag value is stored in the static GDRP field and sent to the Unity object GameRoot
 * through SetGDRP. Defaults, settings and listeners are all registered before init is called.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.zenratra.sdk.cconfig.RemoteConfigSettings;
import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.cconfig.utils.YLog;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class EASApplication extends Application {

    YFRemoteConfig yfRemoteConfig;
    // 开关
    boolean debugLog = false;
    /**
     * Holds the latest gdprflag from remote config and stays "0" until the first activation
     * completes.
     */
    public static String GDRP = "0";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded once onCreate starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/EASApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // 打开日志开关 本地配置
        YLog.setDebug(debugLog);
        YFRemoteConfig.getInstance().setDefaults(R.xml.cloud_config_parms);
        RemoteConfigSettings finalRemoteConfigSettings = new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)//是否打开在线参数更新
                .build();
        yfRemoteConfig = YFRemoteConfig.getInstance();
        yfRemoteConfig.setConfigSettings(finalRemoteConfigSettings);
        yfRemoteConfig.setOnNewConfigfecthed(new ConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                Log.e("unityLogYFRemoteConfig", "在线参数更新配置拉取成功，调用激活接口");
                // Fetched values take effect only once they are activated, and activation then
                // triggers onActiveComplete below.
                yfRemoteConfig.activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {
                Log.e("unityLogYFRemoteConfig", "在线参数激活成功 onActiveComplete = ");
                String gdprflag = yfRemoteConfig.getConfigValue("gdprflag");
                Log.e("unityLogYFRemoteConfig", "获取gdprflag，value = " + gdprflag);
                GDRP = gdprflag;
                // Calls SetGDRP on the Unity GameObject named GameRoot, passing the flag as its
                // string argument.
                UnityPlayer.UnitySendMessage("GameRoot", "SetGDRP",GDRP);
            }
        });
        //如果当前测试活动需要ABTest
        yfRemoteConfig.setABTestEnble(true);
        //设置AB以后监听 --非必须
        yfRemoteConfig.setABTestOnNewConfigfecthed(new ABTestConfigChangedListener() {
            @Override
            public void onActiveComplete() {
                Log.e("unityLogYFRemoteConfig", "当前ab测试实验变量有更新");
            }
        });
        // Called only after the defaults, the settings and both listeners have been set up.
        yfRemoteConfig.init(this);
        //可选项---设置日志开关
        YFDataAgent.setLogSwitch(debugLog);
        YFDataAgent.init(this, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                Log.e("unityLogYFRemoteConfig", "初始化后onInitSuccess");
            }

            @Override
            public void onInitFailed(String s) {
                Log.e("unityLogYFRemoteConfig", "主实例初始化失败"+s);
            }

        });
    }

}
