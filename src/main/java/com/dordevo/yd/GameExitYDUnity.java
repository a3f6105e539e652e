/*
 * Relays the billing library's exit-dialog result to Unity: confirming sends "true" and cancelling
 * sends "false" to the game object and method named when the callback was built.
 */
package com.dordevo.yd;

import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class GameExitYDUnity implements GameInterface.GameExitCallback {
	private String runtimeScript;
	private String gameObjectName;

	public GameExitYDUnity(String gameObjectName, String runtimeScript) {
		this.gameObjectName = gameObjectName;
		this.runtimeScript = runtimeScript;
	}

	public void onConfirmExit() {
		UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "true");
	}

	public void onCancelExit() {
		UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "false");
	}
}
