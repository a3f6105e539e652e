/*
 * Passes telecom SDK payment outcomes on to Unity. DxPayUtil.buy and buyWithNet each create one
 * instance per purchase, holding the Unity object and method. Each callback sends "code,alias",
 * where the code is 0 for success, 1 for failure and 2 for cancel.
 */
package com.dordevo.dxpay;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Function: 游戏支付方式 <br>
 */
public class GamePayUnity implements EgamePayListener {

    private String gameObjectName;
    private String runtimeScript;

    public GamePayUnity(String gameObjectName, String runtimeScript) {
        this.gameObjectName = gameObjectName;
        this.runtimeScript = runtimeScript;
    }

    @Override
    public void payFailed(Map<String, String> params, int errorCode) {
        // The errorCode is not sent, so Unity sees only the code and the alias, e.g. "1,item01".
        // If params has no toolsAlias, string concatenation yields "1,null".
        String result = GamePayUnityResultCode.FAILED_CODE + "," + params.get("toolsAlias");
        UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, result);
    }

    @Override
    public void payCancel(Map<String, String> params) {
        String result = GamePayUnityResultCode.OTHER_CODE + "," + params.get("toolsAlias");
        UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, result);
    }

    @Override
    public void paySuccess(Map<String, String> params) {
        String result = GamePayUnityResultCode.SUCCESS_CODE + "," + params.get("toolsAlias");
        UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, result);
    }
}
