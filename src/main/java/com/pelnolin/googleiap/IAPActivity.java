/*
 * Connects the game's host Activity to Google Play billing through GoogleBillingUtil and
 * VerifyPurchaseUtil, and turns each billing event into a call on an IAPCallBack. Init stores the
 * callback and builds every listener in InitCallBack. It then configures the billing utility with
 * the fixed in-app and subscription product lists. Init must run before BuyItem, SubItem or any
 * query method, because they all use the googleBillingUtil that Init assigns. Results reach the
 * callback as flat strings whose fields are joined with "&" or ";". The host Activity is found
 * lazily by reflection and cached in _unityActivity.
 */
package com.pelnolin.googleiap;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Holds the billing and verification utilities plus one listener object per kind of billing event,
 * all created per instance.
 */
public class IAPActivity {

	/**
	 * Product IDs for one-time items; they are read only when inAppSKUS and subsSKUS are filled
	 * below.
	 */
	String sku_gem200 = "g7_cpba012303020.gem200.0099";
	String sku_gem1200 = "g7_cpba012303020.gem1200.0599";
	String sku_gem3000 = "g7_cpba012303020.gem3000.1099";
	String sku_gem8000 = "g7_cpba012303020.gem8000.2199";
	String sku_gem18000 = "g7_cpba012303020.gem18000.5499";
	String sku_gem60000 = "g7_cpba012303020.gem60000.19999";

	String sku_Gift = "g7_cpba012303020.support.0199";
	String sku_Gift_SP = "g7_cpba012303020.fragmentbundle.0999";
	String sku_Gift_Zi = "g7_cpba012303020.epic.0499";
	String sku_Gift_Jin = "g7_cpba012303020.legendary.1999";
	String sku_Gift_Hong = "g7_cpba012303020.sacred.9999";

	/**
	 * monthlyvip and the three new_advip IDs go into subsSKUS, while new_support is sold as an
	 * in-app item.
	 */
	String monthlyvip = "g7_cpba012303020.advip.3999";

	String new_support = "g7_cpba012303020.newsupport.0299";
	String new_advip_0 = "g7_cpba012303020.newadvips.1299";
	String new_advip_1 = "g7_cpba012303020.newadvips.2999";
	String new_advip_2 = "g7_cpba012303020.newadvips.9999";

	 /**
	  * Cached host Activity, filled lazily by getActivity; it stays null until the reflective
	  * lookup succeeds.
	  */
	 private Activity _unityActivity;
	 /**
	  * Receiver of every result; Init sets it before any listener is created, so the listeners
	  * must not fire before Init.
	  */
	 IAPCallBack unityCallBack;

	 	/**
	 	 * Instance initializers run in textual order, so the SKU fields above are already assigned
	 	 * when this array is filled; declaring the arrays above those fields would fill them with
	 	 * nulls.
	 	 */
	 	String[] inAppSKUS = {		
	    			sku_gem200, 
	    			sku_gem1200,
	    			sku_gem3000,
	    			sku_gem8000,
	    			sku_gem18000,
	    			sku_gem60000,
	    			sku_Gift,
	    			sku_Gift_SP,
	    			sku_Gift_Zi,
	    			sku_Gift_Jin,
	    			sku_Gift_Hong,
	    			new_support,
	    			};

		String[] subsSKUS = {
				monthlyvip,
				new_advip_0,
				new_advip_1,
				new_advip_2,
				};
		
		    /**
		     * Starts a one-time purchase; googleBillingUtil is null until Init runs. The outcome
		     * arrives later through onPurchaseFinishedListener, not as a return value.
		     */
		    public void BuyItem(String item)
    {
    	googleBillingUtil.purchaseInApp(getActivity(),item); 	
    }
    
    /**
     * Same as BuyItem but for subscription products, such as the entries of subsSKUS.
     */
    public void SubItem(String item)
    {
    	googleBillingUtil.purchaseSubs(getActivity(),item); 	
    }
    
	/**
	 * These listener fields are assigned only in InitCallBack and are then handed to the billing
	 * utility in Init.
	 */
	GoogleBillingUtil googleBillingUtil;
	  GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener;
	  GoogleBillingUtil.OnConsumeFinishedListener onConsumeFinishedListener;
	  GoogleBillingUtil.OnQueryFinishedListener onQueryFinishedListener;
	  GoogleBillingUtil.OnStartSetupFinishedListener onStartSetupFinishedListener;
	  GoogleBillingUtil.OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;	  
	  GoogleBillingUtil.OnQueryPurchasesAsyncListener OnQueryPurchasesAsyncListener;
	  
	  GoogleBillingUtil.OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener;

	  VerifyPurchaseUtil verifyPurchaseUtil;
	  
	  // 日志输出已关闭
	  void DebugLog( String tag, String s){
		  }
	    /**
	     * Dereferences getActivity() immediately, so it throws if the host Activity cannot be
	     * found; Init must call it before building googleBillingUtil, which receives these
	     * listeners.
	     */
	    void InitCallBack(){
	    	
	    	
  	  verifyPurchaseUtil = VerifyPurchaseUtil.getInstance().setMaxVerifyTime(15).setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {

            // The game learns only that verification failed; responseCode and the product are
            // passed to DebugLog only.
            @Override
            public void onVerifyError(int responseCode, GooglePurchase purchase) {
            	DebugLog("验证工具回调","验证失败");
                DebugLog("验证工具回调","[onVerifyError] 订单验证出错 sku: " +  purchase.getProductId() + "; responseCode: " + responseCode);
            }

            @Override
            public void onVerifyFinish(GooglePurchase purchase) {
            	DebugLog("验证工具回调","验证成功");
                DebugLog("验证工具回调","[onVerifyFinish] 订单验证完成 sku: "+ "价格"+purchase.getPrice()+"商品ID"+purchase.getProductId() + "订单号"+ purchase.getOrderId()+"唯一标识符"+purchase.getPurchaseToken()
                );
                // 这里进行订单状态的校验，返回purchase的状态
                // -1 -> 还未验证
                // 0 -> 订单有效
                // 2 -> 超时时伪验证
                // 其他  -> 订单无效
                switch (purchase.getPurchaseState()){
                    // Every state other than 0 ends in the same parameterless onVerifyError, so
                    // the game cannot tell these cases apart.
                    case -1:    // 还未验证
                    	unityCallBack.onVerifyError();

                    	DebugLog("验证工具回调","[onVerifyFinish] 还未验证");
                        break;
                    case 0:     // 订单有效
                    	
                    	DebugLog("验证工具回调","[onVerifyFinish] 订单有效");
                    	// Only a valid order reaches onVerifyFinish, as product ID, order ID and
                    	// token joined by "&", e.g. "gem&GPA.1&tok".
                    	unityCallBack.onVerifyFinish(	purchase.getProductId() + "&" + purchase.getOrderId()+ "&"+purchase.getPurchaseToken());
                        break;
                    case 2:     // 超时时伪验证
                    	unityCallBack.onVerifyError();

                    	DebugLog("验证工具回调","[onVerifyFinish] 超时时伪验证");
                        break;
                    default:    // 订单无效
                    	unityCallBack.onVerifyError();

                    	DebugLog("验证工具回调","[onVerifyFinish] 订单无效");
                        break;
                }
            }
        }).build(getActivity().getApplicationContext());

          // Each setup outcome is forwarded one-to-one to the callback, with the failure code
          // passed through unchanged.
          onStartSetupFinishedListener = new GoogleBillingUtil.OnStartSetupFinishedListener() {

              @Override
              public void onSetupError() {
            	  unityCallBack.onSetupError();
                  DebugLog( "初始化监听器","初始化发生错误");
              }

              @Override
              public void onSetupFail(int code) {
            	  unityCallBack.onSetupFail(code);
                  DebugLog("初始化监听器","初始化失败,code:" + code);
              }

              @Override
              public void onSetupSuccess() {
            	  unityCallBack.onSetupSuccess();
                  DebugLog("初始化监听器","初始化成功");                
              }
          };


          /**
           * 查询商品详情监听
           */
          onQueryFinishedListener = new GoogleBillingUtil.OnQueryFinishedListener() {

              @Override
              public void onQueryError() {
            	  // Query error and query failure both end in the same argument-less onQueryFail;
            	  // skuType and responseCode are dropped.
            	  unityCallBack.onQueryFail();
                  DebugLog("查询商品与服务详情","[onQueryError] 查询商品详情error");
              }

              @Override
              public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetails) {
            	  unityCallBack.onQueryFail();
                  DebugLog("查询商品与服务详情","[onQueryFail] 查询商品详情失败 skuType: " + skuType + "; responseCode: " + responseCode);
              }

              @Override
              public void onQuerySuccess(String skuType, List<SkuDetails> skuDetails) {
                  DebugLog("查询商品与服务详情","[onQuerySuccess] 查询商品详情成功 skuType: " + skuType + " 数量："+ (skuDetails == null ? 0 : skuDetails.size()));
                  // Makes one onQuerySuccess call per product in the form type&sku&price&title; a
                  // null or empty list sends nothing, so the game gets no signal for zero
                  // products.
                  if (skuDetails != null && skuDetails.size() > 0){
                      for (SkuDetails sku : skuDetails){
                    	  unityCallBack.onQuerySuccess(skuType + "&" + sku.getSku()+ "&" + sku.getPrice()+ "&"+sku.getTitle());
                          DebugLog("查询商品与服务详情","[onQuerySuccess] sku: " + sku.getTitle() + " - " + sku.getSku() + " - " + sku.getPrice() );
                      }

                  }
              }
          };

          /**
           * 查询已购买的未被消耗的商品
           */
          onQueryUnConsumeOrderListener = new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
              // Unconsumed-order results are handled by DebugLog alone; nothing from this listener
              // reaches the callback.
              @Override
              public void onQueryUnConsumeFail(int responseCode, String msg) {
                  DebugLog("查询已购买的且未被消耗的商品","[onQueryUnConsumeFail] 从our server中查询未消耗的商品，失败 responseCode："+ responseCode+ "; msg："+msg );
              }

              @Override
              public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchaseList) {
            	  DebugLog("查询已购买的且未被消耗的商品","[onQueryUnConsumeSuccess] 从our server中查询未消耗的商品，成功 responseCode："+responseCode);
              }
          };

          /**
           * 购买完成监听
           */
          onPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener(){

              @Override
              public void onPurchaseCanceled() {
            	  // Cancel, error and failure all end in onPurchaseEnd and differ only in the text
            	  // passed.
            	  unityCallBack.onPurchaseEnd("取消购买");
                  DebugLog("内购结果","[onPurchaseCanceled] 取消购买");                
              }

              @Override
              public void onPurchaseCompleted(int responseCode, Purchase purchase) {          
                  DebugLog("内购结果","[onPurchaseSuccess] 购买成功 responseCode: " + responseCode);
                  // Only the first product ID is reported; a purchase with an empty SKU list would
                  // throw at get(0).
                  List<String> skus = purchase.getSkus();
                  
                  DebugLog("内购结果","[onPurchaseSuccess] purchase sku: " + skus.get(0));
                  DebugLog("内购-结果","[onPurchaseSuccess] purchase sku: "+ "订单号"+ purchase.getOrderId()+"唯一标识符"+purchase.getPurchaseToken());

                  unityCallBack.onPurchaseCompleted(skus.get(0) + "&" +purchase.getOrderId() + "&"+purchase.getPurchaseToken());
              }

              @Override
              public void onPurchaseError(String error) {
            	  // ASCII commas in the error text become full-width commas, so "a,b" arrives as
            	  // "a，b".
            	  unityCallBack.onPurchaseEnd(error.replace(',','，'));
                  DebugLog("内购结果","[onPurchaseError] 购买出现异常:" + error);
              }

              @Override
              public void onPurchaseFailed(int responseCode) {
            	  // The numeric response code is sent as text, e.g. 7 becomes "7".
            	  unityCallBack.onPurchaseEnd("" + responseCode );
                  DebugLog("内购结果","[onPurchaseFailed] 购买失败 responseCode: " + responseCode);                 
              }

              @Override
              public void onPurchasePending(int responseCode, Purchase purchase) {
                  // A pending purchase produces no callback at all.
                  DebugLog("内购结果","[onPurchaseCanceled] Purchase on Pending，等待用户完成购买");                  
              }
          };

          /**
           * 商品消耗监听
           */
          onConsumeFinishedListener = new GoogleBillingUtil.OnConsumeFinishedListener() {
              @Override
              public void onConsumeFail(int responseCode, String purchaseToken) {
            	  DebugLog("商品消耗监听器","[onConsumeFail] inapp消耗失败 responseCode："+ responseCode+ "; purchaseToken："+purchaseToken );
                  // Failed consumption reports only the purchase token; responseCode is not
                  // forwarded.
                  unityCallBack.onConsumeFail(purchaseToken);
              }

              @Override
              public void onConsumeSuccess(String purchaseToken) {
            	  DebugLog("商品消耗监听器","[onConsumeSuccess] inapp消耗成功 purchaseToken："+ purchaseToken);
                  unityCallBack.onConsumeSuccess(purchaseToken);
              }

              @Override
              public void onRepeatConsume(String purchaseToken) {
            	  DebugLog("商品消耗监听器","[onPurchaseNotOwned] 该purchase已被消耗或未购买过; purchaseToken："+ purchaseToken);
                 // A repeated consume is reported through the same onConsumeFail as a real
                 // failure, with the same token.
                 unityCallBack.onConsumeFail(purchaseToken);                  
              }
          };
          
          /** 最新'购买'与'订阅'
           */
          onQueryHistoryQurchaseListener = (skuType, responseCode, list) -> {
                  // History results go only to DebugLog and are never forwarded to the callback.
                  for (Purchase purchase : list) {
                      DebugLog("最新'购买'与'订阅'","[onQueryHistoryQurchaseListener] 商品：" + purchase.getSkus() + "，状态：" + purchase.getPurchaseState());
                  }
          };
          
          /**
           * 有效订阅和未消费的
           */
          OnQueryPurchasesAsyncListener = (skuType, purchasesResult) -> {
                  // 对有效订阅、未被消费的消耗型商品进行操作
                  if (purchasesResult == null || purchasesResult.size()< 1){
                	  // A null or empty result is sent as one empty string, so each query reply
                	  // produces at least one OnQueryPurchases call.
                	  unityCallBack.OnQueryPurchases("");
                  	
                  }else{

                  for (Purchase purchase : purchasesResult) {
                	  // Fields are joined with ";" rather than "&", and the state is sent as its
                	  // integer, e.g. "sub;1;tok"; only the first product ID is used.
                	  unityCallBack.OnQueryPurchases(purchase.getSkus().get(0) + ";" + purchase.getPurchaseState()+ ";" + purchase.getPurchaseToken());
                      DebugLog("有效订阅和未消费的","[OnQueryPurchasesAsyncListener] 商品：" + purchase.getSkus() + "，状态：" + purchase.getPurchaseState());
                  }
              }
          };

	  }
	      
	     /**
	      * The callback is stored before InitCallBack because every listener it builds calls
	      * unityCallBack. The debug flag only reaches setDebugAble.
	      */
	     public void Init(IAPCallBack callback,boolean debug )
	    {   
	    	
	    	
	    	unityCallBack = callback;
	    	InitCallBack();
	    	 
	    	// Both SKU lists, the verifier and every listener are attached before
	    	// build(getActivity()), which receives the Activity itself rather than the application
	    	// context the verifier uses.
	    	googleBillingUtil =  GoogleBillingUtil.getInstance().setDebugAble(debug).
	    				setAutoVerifyPurchase(verifyPurchaseUtil).
	    				setInAppSKUS(inAppSKUS).
	    				setSubsSKUS(subsSKUS).
	    				setAutoConsumeAsync(true).
	    				setOnStartSetupFinishedListener(onStartSetupFinishedListener).
	    				setOnQueryFinishedListener(onQueryFinishedListener).
	    				setOnQueryUnConsumeOrderListener(onQueryUnConsumeOrderListener).
	    				setOnPurchaseFinishedListener(onPurchaseFinishedListener).
	    				setOnConsumeFinishedListener(onConsumeFinishedListener).
	    				setOnQueryHistoryQurchaseListener(onQueryHistoryQurchaseListener).
	    				setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener).
	    				build(getActivity());

	         DebugLog("初始化","初始化插件");
	    }
	     
	     public void QueryInventory(){ 
	    	 DebugLog("初始化结束", "查询商品");
	    	 // Queries details for both product types; each answer arrives separately in
	    	 // onQuerySuccess, with its skuType as the first field.
	    	 googleBillingUtil.queryInventoryInApp();
	    	 googleBillingUtil.queryInventorySubs();
	      }	     
	     
	     public void QuerySub(){ 
	    	 // The answer comes back through OnQueryPurchasesAsyncListener as OnQueryPurchases
	    	 // strings.
	    	 googleBillingUtil.queryPurchasesSubs();
  
	      }
	     //////用来检验当前订阅状态
	     public void QuerySubStatus(String sku,String token){   
	    		    	 // The result only reaches DebugLog and the failure handler is empty, so
	    		    	 // nothing reaches the game either way.
	    		    	 googleBillingUtil.isValidSubscription(sku,token, new GoogleBillingUtil.OnQuerySubValidListener() {
	    	              @Override
	    	              public void onQuerySubValidFail(String purchaseToken, int responseCode, String msg) {
	    	              }

	    	              @Override
	    	              public void onQuerySubValidFinish(GooglePurchase purchase) {
	    	            	  DebugLog("", "查询到订阅，当前状态是："+purchase.isValidSub());      	            	  
	    	              }
	    	            }); 	     
 
	      }

	     
	     
	 /**
	  * Reads the static field currentActivity of com.unity3d.player.UnityPlayer by reflection;
	  * get() ignores its argument for a static field. Lookup errors are swallowed and null is
	  * returned, and because null is not cached, the lookup is retried on the next call.
	  */
	 Activity getActivity() {
	          if(_unityActivity == null)
	          {
	              try{
	                  Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
	                  Field currentActivity = unityPlayerClass.getDeclaredField("currentActivity");

	                  _unityActivity =  (Activity) currentActivity.get(unityPlayerClass);
	              }
	              catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ex) {

	              }


	          }
	          return _unityActivity;
	      }




	    }
