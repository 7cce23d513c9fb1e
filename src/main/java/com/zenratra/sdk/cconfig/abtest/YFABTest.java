/*
 * Keeps one process-wide instance that callers use to read A/B experiment values. initABTest must
 * run first. It builds the instance, which sets up the store manager with the application context,
 * and then creates and starts the helper that loads cached experiments and registers for config
 * refreshes. shareInstance returns that instance, or null before initialization. The getters read
 * through the cache manager singleton and turn exceptions into null or the caller's default.
 */
package com.zenratra.sdk.cconfig.abtest;

import android.content.Context;

import com.zenratra.sdk.cconfig.abtest.core.YFABErrorDispatcher;
import com.zenratra.sdk.cconfig.abtest.core.YFABTestCacheManager;
import com.zenratra.sdk.cconfig.abtest.core.YFemoeABTestHelper;
import com.zenratra.sdk.cconfig.abtest.entity.YFABErrorEnum;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;

public class YFABTest {

  private static final String TAG = "YFABTest";

  /**
   * Application context, set only by the context constructor. It stays null on an instance built
   * with the no-arg constructor or when getApplicationContext throws.
   */
  private Context mContext;

  private static YFABTest sInstance;

  protected static final int TIMEOUT_REQUEST = 30000;
  /**
   * Created once in initABTest, right after sInstance is assigned.
   */
  private static YFemoeABTestHelper yFemoeABTestHelper;


  private YFABTest(Context context) {
    // A failure here is only logged, so the instance is still created even if the store manager
    // could not be set up.
    try {
      mContext = context.getApplicationContext();
      IStoreManagerFactory.initStoreManager(mContext);
    } catch (Exception e) {
      e.printStackTrace();
      ABLog.d(TAG+"initStoreManager is error"+e.getMessage());
    }
  }

 YFABTest(){

  }


  /**
   * 初始化 YFABTest
   * @param context
   * @param configChangedListener
   */
  public static synchronized void initABTest(Context context, ABTestConfigChangedListener configChangedListener) {
    // The class lock makes a second or concurrent call stop here, and its listener is ignored.
    if (null != sInstance) {
      ABLog.d(TAG+"A/B Testing SDK 重复初始化！只有第一次初始化有效！");
      return;
    }

    if (null == context) {
      YFABErrorDispatcher.dispatchSABException(YFABErrorEnum.SDK_NULL_CONTEXT);
      return;
    }

    try {
      ABLog.d(TAG+" 当前abTest开始初始化");
      // sInstance is set before the helper starts. If the helper's init throws, later calls still
      // see the SDK as initialized and skip setup.
      sInstance = new YFABTest(context.getApplicationContext());
      yFemoeABTestHelper = new YFemoeABTestHelper();
      yFemoeABTestHelper.init(context.getApplicationContext(),configChangedListener);
    } catch (Exception e) {
      e.printStackTrace();
      ABLog.d(TAG+"initABTest is error"+e.getMessage());
    }


  }

  /**
   * 获取YFABTest 示例
   *
   * @return
   */
  public static YFABTest shareInstance() {
    // Only logs, so callers get null until initABTest succeeds and must check for it.
    if (null == sInstance) {
      ABLog.d(TAG+"initABTest(Context context) 接口调用失败，A/B Testing SDK 未初始化");

    }
    return sInstance;
  }


  public static void req(){}

  /**
   * Returns the cache manager's value as it is, which may be null, or null if the lookup throws.
   * Unlike getABTestValue(String), a null value is not mapped to an empty string.
   */
  public String getExperimentPath(String path) {
    String result = "";
    try {
      ABLog.d(TAG+"getExperimentPath key: "+path);
      result = YFABTestCacheManager.getInstance().getExperimentValue(path);
    } catch (Exception e) {
      e.printStackTrace();
      ABLog.e("getABTestValue not defaultValue "+ e.getMessage());
      return null;
    }

    return result;
  }
  public Context getContext() {
    return mContext;
  }


  /**
   * A null from the cache becomes an empty string, so only an exception makes this return null.
   */
  public String getABTestValue(String key){
    String result = "";
    try {
      ABLog.d(TAG+"getABTestValue param name: "+key);
      String experimentValue = YFABTestCacheManager.getInstance()
          .getExperimentValue(key, null);
      if (experimentValue == null){
        experimentValue = result;
      }
      result = experimentValue;
    } catch (Exception e) {
      e.printStackTrace();
      ABLog.e("getABTestValue not defaultValue "+ e.getMessage());
      return null;
    }

    return result;
  }

  /**
   * 获取AB基本数据 key - value 值
   *
   * @param propertyName 实验名称
   * @param defaultValue 默认值
   *
   * @return 实验变量值，未取到时返回默认值
   */
  public <T> T getABTestValue(String propertyName, T defaultValue) {


    T result = defaultValue;
    try {
      ABLog.d(TAG+"fetchCacheABTest param name: "+propertyName+",default value: "+defaultValue);
      // The default is also passed to the cache manager, and a null return still falls back to it.
      Object experimentValue = YFABTestCacheManager.getInstance()
          .getExperimentValue(propertyName, defaultValue);
      if (experimentValue == null){
        experimentValue = result;
      }
      // Unchecked cast: because of erasure, a stored value of another type is not caught here. It
      // fails with ClassCastException where the caller uses it as T.
      result = (T) experimentValue;
    } catch (Exception e) {
      e.printStackTrace();
      ABLog.e("getABTestValue "+ e.getMessage());
      return defaultValue;
    }

    return result;
  }


}
