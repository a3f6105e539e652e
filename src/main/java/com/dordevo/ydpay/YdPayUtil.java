/*
 * Static entry points that the Unity side calls to drive the billing SDK: app initialization, a
 * more-games page, a purchase and the exit dialog.
 */
package com.dordevo.ydpay;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

public class YdPayUtil {
	
	public static void initApp(Activity act){
		GameInterface.initializeApp(act);
	}
	
	public static void viewMoreGames(Activity act){
		GameInterface.viewMoreGames(act);
	}
	
	public static void buy(Activity active, String billingIndex, String gameObjectName, String runtimeScript){
		// A new callback for each purchase binds this call's Unity target, so each purchase
		// reports to the receiver that was passed with it.
		GamePayUnity gPayUnity = new GamePayUnity(gameObjectName, runtimeScript);
		GameInterface.doBilling(active, true, true, billingIndex, null, gPayUnity);
	}
	
	public static void exit(Activity active, String gameObjectName, String runtimeScript){
		// Like buy, the exit answer goes to the Unity target passed with this call.
		GameExitUnity gExitUnity = new GameExitUnity(gameObjectName, runtimeScript);
		GameInterface.exit(active, gExitUnity);
	}
}
