/*
 * Turns the Unicom pay result into the same "code,billingIndex" message the telecom listener
 * sends, so Unity can read both the same way. LtPayUtil.buy creates one per purchase.
 */
package com.dordevo.ltpay;

import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

/**
 * Function: 游戏支付方式 <br>
 */
public class GamePayUnity implements Utils.UnipayPayResultListener {

	private String gameObjectName;
	private String runtimeScript;

	public GamePayUnity(String gameObjectName, String runtimeScript) {
		this.gameObjectName = gameObjectName;
		this.runtimeScript = runtimeScript;
	}

	@Override
	public void PayResult(String billingIndex, int flag, int price, String msg) {
		String result = "";
		// Flag 1 maps to 0, flag 2 to 1 and any other flag to 2; price and msg are not sent. For
		// example, flag 2 with index "001" sends "1,001".
		switch (flag) {
		case 1:
			result = GamePayUnityResultCode.SUCCESS_CODE + "," + billingIndex;
			break;
		case 2:
			result = GamePayUnityResultCode.FAILED_CODE + "," + billingIndex;
			break;
		default:
			result = GamePayUnityResultCode.OTHER_CODE + "," + billingIndex;
			break;
		}

		UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, result);
	}
}
