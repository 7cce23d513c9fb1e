/*
 * Keeps A/B experiment config fresh after start-up. init loads the disk cache and registers an
 * imprint callback. Each config change starts a request chain that retries failures after delays.
 * A success or a test-device reply schedules a repeating Timer that later restarts the chain.
 * Chains and ticks share the single timer field, and all read the listener set in init, which is
 * told when a refresh completes.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import android.content.Context;
import android.os.SystemClock;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.abtest.utils.JSONUtils;
import com.zenratra.sdk.cconfig.abtest.utils.TaskRunner;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.dataacqu.statistics.ConfigChangedListener;
import com.zenratra.sdk.dataacqu.statistics.ImplHandle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class YFemoeABTestHelper implements AppStateManager.AppStateChangedListener {
  private static final String TAG = "YFemoeABTestHelper";
  private Context mContext;
  private ABTestConfigChangedListener configChangedListener;
  private Timer timer;

  /**
   * 请求异常重试次数
   */
  private static final int REQUEST_RETRY_TIMES = 4;

  /**
   * 请求异常，定时重试时间间隔
   */
  private static final long REQUEST_RETRY_TIME = 4 * 60 * 60 * 1000;

  /**
   * 单次请求超时时长
   */
  private static final long REQUEST_TIMEOUT = 30 * 1000;

  /**
   * retryTimes counts down from REQUEST_RETRY_TIMES, and the chain stops once it drops below 0.
   */
  private void requestExperimentsAndUpdateCacheWithRetry(JSONObject allSetting, final int  retryTimes, final long requestTime) {
    if (retryTimes < 0) {
      return;
    }

    // 请求启动时间
    final long requestStartTime = SystemClock.elapsedRealtime();
    // 重试时长计算
    long retryDuration = 20 * 1000;
    if (retryTimes == REQUEST_RETRY_TIMES) {
      retryDuration = 0;
    } else if (retryTimes == 0) {
      retryDuration = 5 * 60 * 1000;
    }
    ABLog.d(TAG + " 当前请求重试次数:" + retryTimes + " 当前请求等待时间:" + retryDuration/1000 + "秒");
    Runnable runnable =new Runnable() {
      @Override
      public void run() {
        ABLog.d(TAG+" 开始一个请求ab测试配置任务");

        // Each attempt uses a new request helper with null variables, so only allSetting shapes
        // the request.
        new YFABTestApiRequestHelper<>()
                .requestExperimentsAndUpdateCache(null, allSetting, new IApiCallback<Map<String, Experiment>>() {
                  @Override
                  public void onSuccess(Map<String, Experiment> result) {
                    ABLog.d("当前请求并更新完成的配置"+ JSONUtils.toLog(result));
                    if (configChangedListener !=null){
                      configChangedListener.onActiveComplete();
                    }else {
                      ABLog.d("当前请求配置更新监听为null");
                    }
                    // Passing 0 selects the four-hour default period.
                    requestRetry(allSetting,0);
                  }

                  @Override
                  public void onFailure(int errorCode, String message) {
                    ABLog.d(TAG+ " code:" + errorCode+"请求ABLog错误，重试"+ message);
                    // A test device leaves the countdown and instead refreshes every five minutes.
                    if (errorCode == 2001){
                      //如果是测试设备那就重新开始倒计时间进行请求
                      requestRetry(allSetting,5 * 60 * 1000);
                    }else {
                      // Other failures, including parse errors (-1), go to the next retry. After
                      // the last retry this chain stops without scheduling a timer.
                      requestExperimentsAndUpdateCacheWithRetry(allSetting, retryTimes -1,requestStartTime);
                    }

                  }
                });

      }
    };
    // The back handler's queue, not the Timer, carries the retry delays.
    TaskRunner.getBackHandler().postDelayed(runnable,retryDuration);
  }

  private void requestRetry(JSONObject allSetting,long cTime){
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        ABLog.d("倒计时重新请求AB测试参数");
        requestExperimentsAndUpdateCacheWithRetry(allSetting,REQUEST_RETRY_TIMES,0);
      }
    };
    // One refresh timer at a time: a new one replaces the last.
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    // cTime 0 means the four-hour default. The first run and each repeat use the same period.
    long period = cTime;
    if (cTime == 0){
      period = REQUEST_RETRY_TIME;
    }
    ABLog.d("循环定时请求时间" + period);
    // Each tick starts a full new chain with the countdown reset to REQUEST_RETRY_TIMES.
    timer.schedule(task,period,period);

  }
  public void init(Context context, ABTestConfigChangedListener configChangedListener) {
    this.mContext = context;
    this.configChangedListener = configChangedListener;
    // The disk cache is loaded before registering, so cached values exist before the first network
    // reply.
    YFABTestCacheManager.getInstance().loadExperimentsFromDiskCache();
    ImplHandle.getImprintService(context).registImprintCallback("uabtest", new ConfigChangedListener() {

      @Override
      public void onStateChanged(JSONObject config, String access) {
        ABLog.d(TAG+"ConfigChangedListener onStateChanged"+config);
        // Every imprint change starts a chain with full retries. It runs alongside any chain
        // already pending on the handler.
        requestExperimentsAndUpdateCacheWithRetry(config,REQUEST_RETRY_TIMES,0);
      }
    });

  }

  @Override
  public void onEnterBackground() {
    ABLog.d( "AppStartupManageronEnterBackground");
  }

  @Override
  public void onEnterForeground(boolean coldLaunch) {
    ABLog.d( "AppStartupManageronEnterForeground");
  }
}
