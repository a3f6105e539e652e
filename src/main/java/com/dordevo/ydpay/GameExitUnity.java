/*
 * Bridges the billing SDK's exit dialog to Unity: confirming sends "true" and cancelling sends
 * "false" to the method runtimeScript on the Unity object gameObjectName.
 */
package com.dordevo.ydpay;

import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class GameExitUnity implements GameInterface.GameExitCallback{
	
	private String gameObjectName = "";
	private String runtimeScript = "";
	
	public GameExitUnity(String _gameObjectName, String _runtimeScript){
		gameObjectName = _gameObjectName;
		runtimeScript = _runtimeScript;
	}
	
	@Override
	public void onConfirmExit() {
		UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "true");
	}

	@Override
	public void onCancelExit() {
		UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "false");
	}
}
