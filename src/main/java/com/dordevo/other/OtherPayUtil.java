/*
 * Bridges Unity purchase and exit requests to the payment SDKs. buy builds a PayTo from the order
 * id and the index's PAY_CODE_LIST entry and hands it to Dorrevik. An SMS callback of type 0 goes
 * to GameInterface.doBilling with the index's PAY_CODEY_LIST code; other types go to DorrevikSms.
 * Every outcome is sent to the given Unity object and method as "code,detail" using the
 * GamePayUnityUtil codes, and exit delegates to GameExitUnity.
 */
package com.dordevo.other;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.dorrevik.Dorrevik;
import com.dorrevik.OnPayResultListener;
import com.dorrevik.data.to.PayTo;
import com.dorrevik.sms.DorrevikSms;
import com.unity3d.player.UnityPlayer;
import com.dordevo.yd.YdPayUtil;

public class OtherPayUtil{
	public void initApp(Activity active){
    	YdPayUtil.initApp(active);
    }

	public void viewMoreGames(Activity active){

	}

	public String getSDKInfo(){
		return "dangle,0,0,0,1,1";
    }

    public void buy(final Activity active, final int billingIndex, float price, final String titleAll, String gameserver, String orderid, final String gameObjectName, final String runtimeScript){
		PayTo payTo = new PayTo();

		String orderId = orderid;

		// orderid must be non-null. An empty one is replaced by the current time in milliseconds
		// as a decimal string, so PayTo always gets a transaction number.
		if(orderId.length() <= 0){
			orderId = System.currentTimeMillis() + "";
		}

		payTo.setTransNo(orderId);

		//当乐计费点id
		String dcnPayCode = GamePayUnityUtil.PAY_CODE_LIST[billingIndex];
		payTo.setDcnPayCode(dcnPayCode);

		Dorrevik.getInstance().pay(active, payTo, new OnPayResultListener() {

			@Override
			public void onPaySms(final Activity activity, final PayTo payTo, String dcnSmsPayCode, int type) {
				if (type == 0) {
					GameInterface.IPayCallback mCallback = new GameInterface.IPayCallback() {
						@Override
						public void onResult(int resultcode, String responseCode, Object obj) {
							String payStatusResult;
							switch (resultcode) {
							case 1:
								// Result code 1 counts as success unless the extra object reads
								// "10", which is reported as failure. Only a real success calls
								// payYiDongSuccess before notifying Unity.
								if("10".equals(obj.toString())){
									payStatusResult = GamePayUnityUtil.FAILED_CODE + "," + responseCode;
								}else{
									Dorrevik.payYiDongSuccess(activity, payTo);
									payStatusResult = GamePayUnityUtil.SUCCESS_CODE + "," + responseCode;
								}
									break;
							case 2:
								payStatusResult = GamePayUnityUtil.FAILED_CODE + "," + responseCode;
								break;
							default:
								payStatusResult = GamePayUnityUtil.OTHER_CODE + "," + responseCode;
								break;
							}

							UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, payStatusResult);
						}
					};

					GameInterface.doBilling(activity, true, true, GamePayUnityUtil.PAY_CODEY_LIST[billingIndex], null, mCallback);

				}else{
					DorrevikSms.paySms(activity, payTo, dcnSmsPayCode, type);
				}
			}

			@Override
			public void paySuccess(PayTo payTo) {
				// SDK-level success and failure put titleAll in the detail field, while the
				// doBilling path puts its responseCode there.
				String payStatusResult = GamePayUnityUtil.SUCCESS_CODE + "," + titleAll;
				UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, payStatusResult);
			}

			@Override
			public void payFailed(PayTo payTo, String errorMsg) {
				String payStatusResult = GamePayUnityUtil.FAILED_CODE + "," + titleAll;
				UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, payStatusResult);
			}
		});
    }

    public void exit(final Activity active, final String gameObjectName, final String runtimeScript){
    	GameExitUnity gExitUnity = new GameExitUnity(gameObjectName,runtimeScript);
		gExitUnity.showExitdialog(active);
    }

}
