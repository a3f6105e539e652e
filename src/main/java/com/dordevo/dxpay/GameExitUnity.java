/*
 * Passes the telecom SDK's exit-dialog choice on to Unity. DxPayUtil.exit creates one per call
 * with the target object and method, and each callback sends "true" to exit or "false" to cancel.
 */
package com.dordevo.dxpay;

import cn.egame.terminal.paysdk.EgameExitListener;

import com.unity3d.player.UnityPlayer;

/**
 * Function: 退出游戏 <br>
 */
public class GameExitUnity implements EgameExitListener {

	private String gameObjectName;
	private String runtimeScript;

	public GameExitUnity(String gameObjectName, String runtimeScript) {
		this.gameObjectName = gameObjectName;
		this.runtimeScript = runtimeScript;
	}

    @Override
    public void cancel() {  
    	UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "false");
    }    
    @Override    
    public void exit() { 
    	UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "true");
    }  
}
