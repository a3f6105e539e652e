package com.dordevo.ltpay;

import android.app.Activity;

import com.unicom.dcLoader.Utils;

/**
 * Function: 联通支付方式 <br>
 */
public class LtPayUtil {

	/**
	 * 联通支付初始化接口（SDK已在MyApplication中初始化）
	 * @param activity
	 */
	public static void initApp(Activity activity) {
		
	}

	/**
	 * 更多游戏
	 * 
	 * @param activity
	 */
	public static void viewMoreGames(Activity activity) {
		Utils.getInstances().MoreGame(activity);
	}

	/**
	 * 购买
	 * 
	 * @param active  
	 * @param billingIndex 支付点代码
	 * @param gameObjectName 调用支付结果的接收类名称
	 * @param  runtimeScript 将此脚本作为SendMessage的接收的脚本参数
	 */
	public static void buy(Activity active, String billingIndex, String gameObjectName, String runtimeScript) {
		// A new listener per call lets each purchase answer to its own object and method; the
		// listener given to initSDK in MyApplication ignores results.
		GamePayUnity gPayUnity = new GamePayUnity(gameObjectName, runtimeScript);
		Utils.getInstances().pay(active,
						billingIndex,
						gPayUnity);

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
		Utils.getInstances().exitSDK(active,
						gExitUnity);
	}
}
