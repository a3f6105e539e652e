/*
 * Places carrier billing orders through the Purchase SDK. init2 stores the app id and key in
 * static fields, and must run before the first pay. pay either orders at once when already
 * initialised, or first sets the app info and initialises Purchase. ChannelInitListener turns the
 * SDK's init callback into InitListener.onInitFinish(true), which places the deferred order and
 * marks the class initialised. payOrder fits the transaction number to 16 characters before
 * calling Purchase.order.
 */
package com.dorrevik.sms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.data.to.PayTo;
import com.dorrevik.util.CarrierOperatorUtils;
import com.dorrevik.util.R;
import com.secneo.mmb.Helper;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public final class SmsPayHelper {
	/**
	 * Set in pay's init callback after a successful init; pay reads it to skip channel setup on
	 * later orders.
	 */
	private static boolean initialized = false;
	public static String appId = "";
	public static String appKey = "";
	private static boolean isInitialized(){
		return initialized;
	}

	/**
	 * Stores the credentials that pay and initChannel pass to setAppInfo. Helper.install runs only
	 * for operator code 0.
	 */
	public static void init2(final Application application,String appId_,String appKey_){
		appId=appId_;
		appKey=appKey_;
		int operator = CarrierOperatorUtils.getOperatorCode(application);
        // 0 为中国移动
        if (operator == 0) {
            Helper.install(application);
        }
	}
	/**
	 * 进行移动支付
	 * @param payCode 支付代码
	 */
	public static void pay(final Activity activity, final PayTo payTo, final String payCode){
		// Once initialised, orders go straight to payOrder; otherwise the order waits for the init
		// callback.
		if (initialized) {
			payOrder(activity, payTo, payCode);
        } else {
        	final InitListener initListener = new InitListener() {
        		@Override
        		public void onInitFinish(boolean isInit) {
        			// An init reported as false drops this order and leaves initialized false, so
        			// the next pay attempts init again.
        			if (isInit) {
        				payOrder(activity, payTo, payCode);
        				initialized = true;
        			}
        		}
        	};
        	
        	int operator = CarrierOperatorUtils.getOperatorCode(activity);
            // 仅中国移动（0）需要初始化 MM 通道
            if (operator == 0) {
            		try{
	            		// A setAppInfo failure is only logged, so Purchase.init is still
	            		// attempted.
	            		Purchase.getInstance().setAppInfo(appId, appKey, 3);
	            	}catch(Exception e){ 	
	            		e.printStackTrace();
	            	}
	            	try{
	            		//SDK初始化 
	            		ChannelInitListener appChannel=new ChannelInitListener(initListener) ;
	            		Purchase.getInstance().init(activity, appChannel);
	            	}catch(Exception e){
	            		e.printStackTrace();
	            		// If Purchase.init throws, the listener gets false, so no order is placed,
	            		// and a toast shows the init-failure string.
	            		initListener.onInitFinish(false);
	            		Toast.makeText(activity, activity.getString(R.string.dcn_pay_initchannel_fail), Toast.LENGTH_SHORT).show();
	            	}  	
            }
        }
	  }
			

  /**
   * Same channel setup as pay's uninitialised branch, but for any Context and a caller-supplied
   * listener.
   */
  private static void initChannel(final Context context, final InitListener initListener){
			int operator = CarrierOperatorUtils.getOperatorCode(context);
	        // 仅中国移动（0）需要初始化 MM 通道
	        if (operator == 0) {
	            	try{
	            		Purchase.getInstance().setAppInfo(appId, appKey, 3);
	            	}catch(Exception e){ 	
	            		e.printStackTrace();
	            	}
	            	try{
	            		//SDK初始化
	            		ChannelInitListener appChannel=new ChannelInitListener(initListener) ;
	            		Purchase.getInstance().init(context, appChannel);
	            	}catch(Exception e){
	            		e.printStackTrace();
	            		initListener.onInitFinish(false);
	            		Toast.makeText(context, context.getString(R.string.dcn_pay_initchannel_fail), Toast.LENGTH_SHORT).show();
	            	}  	
	        }
		}

	/**
	 * 进行移动支付
	 * @param activity 当前界面
	 * @param payTo 订单信息
	 * @param payCode 支付代码
	 */
	private static void payOrder(final Activity activity, final PayTo payTo, final String payCode){
		// Any exception while preparing or placing the order is caught below. It is logged, and
		// Dorrevik's pay-init failure hint is shown.
		try {
			String orderId = payTo.getTransNo();	
			// A null transaction number is replaced by a fixed fallback id.
			if (orderId == null) {
				orderId = "d01234567890123456789012";
			} else {
				// 订单号截取或补齐为16位
				if (orderId.length() > 16) {
					// Ids longer than 16 characters keep only their last 16.
					orderId = orderId.substring(orderId.length() - 16, orderId.length());
				} else if (orderId.length() < 16) {
					// Shorter ids are left-padded with "d" and then zeros. For example, "12345" (5
					// characters) needs 11 padding characters, "d0000000000", giving
					// "d000000000012345".
					String tmp = "";
					for (int i = 0; i < 16 - orderId.length(); i++) {
						if (i == 0) {
							tmp += "d";
						} else {
							tmp += "0";
						}
					}
					orderId = tmp + orderId;
				}
			}
			// Orders quantity 1 of payCode. Of the listener callbacks, only onBillingFinish does
			// any work.
			Purchase.getInstance().order(activity, payCode, 1, orderId,false ,new OnPurchaseListener() {
				
				@Override
			    public void onUnsubscribeFinish(String code) { 
			    }
				
				@Override
				public void onQueryFinish(String code, HashMap<String, Object> param) {
				}
				
			    @Override
			    public void onInitFinish(String code) {	           
			    }
			    @Override
			    public void onBillingFinish(String code, HashMap<String, Object> param) {
			    	   String result = "订购结果：";
		               // These three codes count as success. payYiDongSuccess is called only when
		               // param is also non-null, so a success without params does not call it.
		               if (code.compareTo("1030000") == 0 || code.compareTo("1020000") == 0|| code.compareTo("1090003") == 0) {
		            	   result += "订购成功";
		            	   if (param != null) {
		            	        // Each optional field is appended to result only when present and
		            	        // non-blank.
		            	        String leftDay = (String) param.get("LeftDay");
		            	        if (leftDay != null && leftDay.trim().length() != 0) {
		            				result += ",剩余时间 ： " + leftDay;
		            			}
		            	        
		            	        String orderid = (String) param.get("OrderId");
		            	        if (orderid != null && orderid.trim().length() != 0) {
		            				result += ",OrderID ： " + orderid;
		            	        }
		            	        
		            	        String paycode = (String) param.get("Paycode");
		            	        if (paycode != null && paycode.trim().length() != 0) {
		            				result += ",Paycode:" + paycode;
		            	        }
		            	        
		            	        String tradeid = (String) param.get("TradeID");
		            	        if (tradeid != null && tradeid.trim().length() != 0) {
		            				result += ",tradeID:" + tradeid;
		            	        }
		            	        
		            	        String ordertype = (String) param.get("OrderType");
		            	        if (tradeid != null && tradeid.trim().length() != 0) {
		            				result += ",ORDERTYPE:" + ordertype;
		            	        }
		            	        Dorrevik.payYiDongSuccess(activity, payTo);
		            	   }
		               } else {
		                   // Failure codes are turned into text by Purchase.getReason.
		                   result += Purchase.getReason(code);
		               }
			    }

				@Override
				public void onBeforeDownload() {
				}

				@Override
				public void onBeforeApply() {
				}

				@Override
				public void onAfterApply() {
				}

				@Override
				public void onAfterDownload() {
				}
		 });
	 } catch (Exception e) {
		 e.printStackTrace();
		 Dorrevik.showPayInitFailHint(activity);
	 }
  }

	/**
	 * MM 通道初始化回调，初始化结束后通知 InitListener
	 */
	private static final class ChannelInitListener implements OnPurchaseListener {
		/**
		 * Adapts Purchase's init callback to InitListener. onInitFinish ignores the code and
		 * always reports true, so pay treats every finished init as success. The other callbacks
		 * do nothing.
		 */
		private final InitListener initListener;

		ChannelInitListener(InitListener initListener) {
			this.initListener = initListener;
		}

		@Override
		public void onInitFinish(String code) {
			initListener.onInitFinish(true);
		}

		@Override
		public void onBillingFinish(String code, HashMap<String, Object> param) {
		}

		@Override
		public void onQueryFinish(String code, HashMap<String, Object> param) {
		}

		@Override
		public void onUnsubscribeFinish(String code) {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onAfterApply() {
		}

		@Override
		public void onBeforeDownload() {
		}

		@Override
		public void onAfterDownload() {
		}
	}
}
