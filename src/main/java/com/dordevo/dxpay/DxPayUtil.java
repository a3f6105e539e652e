package com.dordevo.dxpay;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;

import java.util.HashMap;

/**
 * Function: 电信支付方式 <br>
 */
public class DxPayUtil {

	/**
	 * 电信支付初始化接口
	 * @param activity
	 */
	public static void initApp(Activity activity) {
		EgamePay.init(activity);
	}

	/**
	 * 更多游戏
	 * 
	 * @param activity
	 */
	public static void viewMoreGames(Activity activity) {
		EgamePay.moreGame(activity);
	}

	/**
	 * 购买
	 * 
	 * @param active
	 * @param billingIndex 支付点alias
	 * @param gameObjectName 调用支付结果的接收类名称
	 * @param  runtimeScript 将此脚本作为SendMessage的接收的脚本参数
	 */
	public static void buy(Activity active, String billingIndex, String gameObjectName, String runtimeScript) {
		// A fresh listener is made per call, so each result goes back to the object and method
		// passed with this purchase.
		GamePayUnity gPayUnity = new GamePayUnity(gameObjectName, runtimeScript);
		HashMap<String, String> payParams = new HashMap<String, String>();
		// GamePayUnity appends the result map's toolsAlias to its reply, e.g. "0,<alias>".
		payParams.put("toolsAlias", billingIndex);
		payParams.put("priority", "sms");
		EgamePay.pay(active, payParams, gPayUnity);
	}
	
	/**
	 * 使用网络来进行购买
	 * 
	 * @param active
	 * @param paySerialNo 支付订单号
	 * @param payPrice 支付金额
	 * @param gameObjectName 调用支付结果的接收类名称
	 * @param  runtimeScript 将此脚本作为SendMessage的接收的脚本参数
	 */
	public static void buyWithNet(Activity active, String paySerialNo, String payPrice, String gameObjectName, String runtimeScript){
		GamePayUnity gPayUnity = new GamePayUnity(gameObjectName, runtimeScript);
		// This map sets no toolsAlias; if the result map lacks it too, Unity receives e.g.
		// "1,null".
		HashMap<String, String> payParams=new HashMap<String, String>();
		payParams.put("toolsPrice", payPrice);// 计费点价格
		payParams.put("cpParams", paySerialNo); //订单号
		payParams.put("priority", "sms");  //支付类型
		EgamePay.pay(active, payParams, gPayUnity);
	}

	/**
	 * 退出游戏
	 * 
	 * @param active
	 * @param gameObjectName 调用退出结果的接收类名称
	 * @param  runtimeScript 将此脚本作为SendMessage的接收的脚本参数
	 */
	public static void exit(Activity active, String gameObjectName, String runtimeScript) {
		// Unity receives "true" to quit or "false" to keep playing.
		GameExitUnity gExitUnity = new GameExitUnity(gameObjectName, runtimeScript);  
		EgamePay.exit(active, gExitUnity);
	}
}
