/*
 * Builds the A/B experiment request, posts it through HttpUtil and turns the reply into cache
 * updates. The main entry is requestExperimentsAndUpdateCache. It reads the code, updateTime and
 * debug fields and records the debug flag and last update time in the store manager. On a test
 * device it loads the server list straight into the cache; otherwise it merges the list into the
 * cache when the timestamp is new. Results reach the caller through IApiCallback, with 2001
 * marking the test-device path and -1 a parse failure. When the config is unchanged, no callback
 * fires.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import android.text.TextUtils;

import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.entity.ExperimentRequest;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.abtest.utils.JSONUtils;
import com.zenratra.sdk.cconfig.utils.HttpUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YFABTestApiRequestHelper<T> {


  /**
   * 回调
   */
  private boolean mHasCallback = false;

  private static final String TAG = "SAB.SensorsABTestApiRequestHelper";


  /**
   * 默认超时时间
   */
  public static final int DEFAULT_TIMEOUT = 30 * 1000;
  private int timeoutMillSeconds = DEFAULT_TIMEOUT;
  /**
   * 用户唯一编码
   */
  private String mUserIdentifier;


  /**
   * Same request with no settings object.
   */
  void requestExperiments(Map<String, String> variables, String userIdentifier,
      IApiCallback<String> callBack) {
    requestExperiments(variables, userIdentifier, null, callBack);
  }

  private void debug(){
  }
  /**
   * Writes the flag under key_with_isdebug on every call. Only type 1 counts as debug; any other
   * value clears the flag.
   */
  private boolean isDebug(int type) {
    if (type == 1) {
      IStoreManagerFactory.getStoreManager().putBoolean("key_with_isdebug", true);
      return true;
    } else {
      IStoreManagerFactory.getStoreManager().putBoolean("key_with_isdebug", false);
      return false;
    }
  }
/**
 * True only for a non-zero timestamp that differs from the stored one. The new value is saved
 * only with code 200. For example, with 0 stored and 1700 received with code 200, it saves 1700
 * and returns true; a later 1700 returns false.
 */
private boolean isNewUpdateTime(long newTimestamp, int code){
  if (newTimestamp == 0){
     return false;
  }
  //获取上次请求时间戳
  long oldTimestamp = IStoreManagerFactory.getStoreManager().getLong("key_with_updateTime",0);
  if(oldTimestamp != 0){
    //服务器返回的时间戳与最后一次请求保存的时间戳一致时
    //不继续执行
    if (newTimestamp == oldTimestamp){
      ABLog.d(TAG+"当前本地最后一次请求的时间撮不为空同时和线上版本一致，不进行处理");
      ABLog.d(TAG+"[imprint] newTimeStamp.equals(oldTimeStamp)");
      return false;
    }
  }
  //第一次进行存储
  //或者服务器更新后会进行这个方法
  if (code == 200) {
    IStoreManagerFactory.getStoreManager().putLong("key_with_updateTime",newTimestamp);
    ABLog.d(TAG+"将线上版本的时间撮进行保存"+newTimestamp);
  }
  return true;
}
  void requestExperiments(Map<String, String> variables, String userIdentifier, JSONObject allSetting,
      IApiCallback<String> callBack) {
    // The body comes from ExperimentRequest, and the endpoint is chosen by
    // YFRemoteConfig.isInland.
    ExperimentRequest request = new ExperimentRequest(variables, userIdentifier, allSetting);


    String params = request.createRequestBody().toString();
    String url = "";
    if (YFRemoteConfig.isInland){
      url = "https://epcfg.zenratra.cn/abtest/v1/";
    }else {
      url = "https://epcfg.zenratra.com/abtest/v1/";
    }
    // An empty body ends the call here without invoking either callback.
    if (TextUtils.isEmpty(params)) {
      ABLog.d(TAG + "request body is empty and request cancel");
      return;
    }
    ABLog.d(TAG + "[imprint] requestExperiments url:" + url);
    HttpUtil.post(url, null, params, false, new HttpUtil.CallBack() {
      @Override
      public void onSuccess(HttpUtil.Response response) {
        // HttpUtil decodes the response content first, so callers receive the decoded text.
        String data = HttpUtil.decodeData(response.responseContent);
        ABLog.d("YFRemoteConfig request ablog onSuccess respse："+data);
        if (callBack != null) {
          callBack.onSuccess(data);
        }
      }

      @Override
      public void onError(HttpUtil.Response response) {
        if (callBack != null) {
          // Transport failures pass HttpUtil's response code and error message on unchanged.
          callBack.onFailure(response.responseCode, response.errorMessage);
        }
      }
    });
  }

  void requestExperiments(Map<String, String> variables, JSONObject allSetting,
      IApiCallback<String> callBack) {
    // Delegates with a null user identifier.
    requestExperiments(variables, null, allSetting, callBack);
  }

  void requestExperimentsAndUpdateCache(Map<String, String> variables, JSONObject allSetting,
      final IApiCallback<Map<String, Experiment>> callBack) {
    requestExperiments(variables, allSetting, new IApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String message) {
        ABLog.d(TAG+"onFailure error_code: "+errorCode+",message: "+message);
        if (callBack != null) {
          callBack.onFailure(errorCode, message);
        }
      }

      @Override
      public void onSuccess(String result) {
        final ConcurrentHashMap<String, Experiment> experiments;
        try {
          JSONObject response = new JSONObject(result);
          // A missing code or updateTime stays 0. A timestamp of 0 makes isNewUpdateTime return
          // false, so the reply is treated as unchanged.
          int code = 0;
          long newTimestamp = 0;
          if (response.has("code")){
              code = response.getInt("code");
          }

          if (response.has("updateTime")){
            newTimestamp = response.getLong("updateTime");
          }
          // Without a debug field the value stays 1, so the reply is handled as coming from a test
          // device.
          int debug = 1;
          if (response.has("debug")){
            debug = response.getInt("debug");
          }
          // Called for every reply that parses this far, so the stored flag follows the latest
          // response.
          boolean debugging = isDebug(debug);
          if (debugging){
            // 走测试调版本逻辑
            ABLog.d(TAG+"当前ab测试是测试设备，走测试逻辑,参数以服务端为准，不进行参数合并");
            // A test device replaces the cache through loadExperimentsFromCache, with no merge and
            // no timestamp check. A missing data array passes an empty string.
            JSONObject experimentJson = null;
            JSONArray experimentsArray = response.optJSONArray("data");
            if (null != experimentsArray) {
              experimentJson = new JSONObject(); // 构造experiments外层
              experimentJson.put("experiments", experimentsArray);
            }
            YFABTestCacheManager.getInstance().loadExperimentsFromCache(
                experimentJson != null ? experimentJson.toString() : "");
            if(callBack != null){
              // Code 2001 tells the caller this was the test-device path, and the raw reply goes
              // in the message argument.
              callBack.onFailure(2001,result);
            }
            return;
          }else {
            // Example: with 1700 stored, a reply with updateTime 1800 and code 500 returns true
            // without saving. It then reaches the failure branch below and reports code 500.
            boolean updated = isNewUpdateTime(newTimestamp, code);
            if (updated){
              ABLog.d(TAG  + String.format("试验返回：response：%s", result));
              if (code == 200) {
                ABLog.d(TAG + String.format("获取试验成功：results：%s", JSONUtils.formatJson(response.toString())));
                JSONObject experimentJson = null;
                // The data array is wrapped as an object whose experiments key holds it, then
                // merged into the cache.
                JSONArray experimentsArray = response.optJSONArray("data");
                if (null != experimentsArray) {
                  experimentJson = new JSONObject(); // 构造experiments外层
                  experimentJson.put("experiments", experimentsArray);
                }
                // 合并实验并加载缓存
                experiments = YFABTestCacheManager.getInstance().merageExperimentAndLoadCache(
                    experimentJson != null ? experimentJson.toString() : ""
                );
              } else {
                ABLog.d(TAG+"获取实验失败");
                if (callBack != null) {
                  callBack.onFailure(code, result);
                }
                return;
              }
            }else {
              // An unchanged config returns without a callback, so a waiting caller is not
              // notified.
              ABLog.d(TAG+"当前ab测试配置无更新不处理");
              return;
            }
          }

          // experiments is assigned only on the code 200 branch, because every other branch has
          // already returned.
          if (callBack != null) {
            callBack.onSuccess(experiments);
          }
        } catch (Exception e) {
          e.printStackTrace();
          ABLog.d(TAG  +
                  String.format("试验数据解析失败，response ：%s！", result + " \n" + e.getMessage()));
          // Parse errors are reported as onFailure with code -1, as HttpUtil reports a failed request.
          if (callBack != null) {
            callBack.onFailure(-1, e.getMessage());
          }
        }
      }
    });
  }

  /**
   * Returns this for chaining; the value is kept per helper instance.
   */
  public YFABTestApiRequestHelper setTimeoutMillSeconds(int timeoutMillSeconds) {
    this.timeoutMillSeconds = timeoutMillSeconds;
    return this;
  }
}
