/*
 * Receives the billing SDK's purchase result and forwards it to a Unity object as one string,
 * "code,billingIndex", with the code taken from GamePayUnityResultCode.
 */
package com.dordevo.ydpay;

import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class GamePayUnity implements GameInterface.IPayCallback{
	
	private String gameObjectName = "";
	private String runtimeScript = "";
	
	public GamePayUnity(String _gameObjectName, String _runtimeScript){
		gameObjectName = _gameObjectName;
		runtimeScript = _runtimeScript;
	}
	
	@Override
	public void onResult(int resultCode, String billingIndex, Object extraObject) {
		String retStr;
		// Result 1 maps to SUCCESS_CODE unless extraObject reads "10", 2 maps to FAILED_CODE, and
		// any other value to OTHER_CODE; e.g. resultCode 2 with index "003" sends "1,003".
		switch (resultCode) {
		case 1:
			if ("10".equals(extraObject.toString()))		//此处判断short_code是否为10
				retStr = GamePayUnityResultCode.FAILED_CODE + "," + billingIndex;
			else
				retStr = GamePayUnityResultCode.SUCCESS_CODE + "," + billingIndex;
			break;

		case 2:
			retStr = GamePayUnityResultCode.FAILED_CODE + "," + billingIndex;
			break;
			
		default:
			retStr = GamePayUnityResultCode.OTHER_CODE + "," + billingIndex;
			break;
		}
		UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, retStr);

	}
}
