package com.pelnolin.googleiap;

/**
 * Payloads are joined with '&', except OnQueryPurchases, which uses ';'. onPurchaseEnd covers
 * cancel, error text and numeric failure codes alike.
 */
public interface IAPCallBack {


	/**
	 * 查询成功 
	 * @param str skuType+"&"+ sku.getSku()+ "&" +  sku.getPrice()+"&"+sku.getTitle()
	 */
	 public void onQuerySuccess(String str);
	     
	    /**
		 *查询失败
		 */
	 public void onQueryFail();
	  
	 /**
		*初始化报错*/
	 public void onSetupError(	);	  
	 
	 /**
		*初始化失败 code: BillingResponse
		*/
	 public void onSetupFail(int code);
	 
	 /**
		*初始化成功
		*/
	 public void onSetupSuccess(); 
	 
	 /**
		*购买结束
		*/
	 public void onPurchaseEnd(String Error); 	
	 
	 /**
		*购买完成，返回product id & 订单号 & purchaseToken
		*/
	 public void onPurchaseCompleted(String str); 	
	 
	 /**
		*验证出错
		*/
	 public void onVerifyError(); 
	 
	 /**
		*验证完成，返回product id & 订单号 & purchaseToken
		*/
	 public void onVerifyFinish(String str); 
	 
	 /**
		*消耗结束,返回uniquestring
		*/
	 public void onConsumeSuccess(String str); 
	 
	 /**
		*消耗错误，返回uniquestring
		*/
	 public void onConsumeFail(String str); 
	 
	 /**
		*query purchase结束，返回product id ; 状态 ; purchaseToken，无结果时为空字符串
		*/
	 public void OnQueryPurchases(String str); 	
}
