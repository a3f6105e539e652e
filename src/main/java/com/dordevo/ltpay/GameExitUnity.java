/*
 * Passes the Unicom SDK's exit-dialog choice on to Unity. LtPayUtil.exit creates one per call:
 * confirming sends "true" and continuing the game sends "false", the same strings the telecom
 * listener uses.
 */
package com.dordevo.ltpay;

import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

/**
 * Function: 退出游戏 <br>
 */
public class GameExitUnity implements Utils.UnipayExitListener {

	private String gameObjectName;
	private String runtimeScript;

	public GameExitUnity(String gameObjectName, String runtimeScript) {
		this.gameObjectName = gameObjectName;
		this.runtimeScript = runtimeScript;
	}
	
    @Override
    public void onCancelExit() {  // 继续游戏
    	UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "false");
    }

    
    @Override
    public void onConfirmExit() {  // 退出游戏
    	UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "true");
    }

}
