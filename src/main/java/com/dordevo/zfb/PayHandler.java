/*
 * Turns the raw result string of a payment, posted as a message whose what is 1, into a "true" or
 * "false" message to a Unity object. handleMessage runs on the thread whose Looper the handler was
 * built on. ZFBUtil.buy builds the handler and posts to it from a worker thread.
 */
package com.dordevo.zfb;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class PayHandler extends Handler {
	
	private static final int SDK_PAY_FLAG = 1;
	private String gameObjectName = "";
	private String runtimeScript = "";
	
	public PayHandler(String _gameObjectName, String _runtimeScript){
		gameObjectName = _gameObjectName;
		runtimeScript = _runtimeScript;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SDK_PAY_FLAG: {
			PayResult payResult = new PayResult((String) msg.obj);
			String resultStatus = payResult.getResultStatus();
			// Status 9000 and 8000 both report "true"; any other status, null included, reports
			// "false".
			if (TextUtils.equals(resultStatus, "9000"))			
				UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "true");
			else {
				if (TextUtils.equals(resultStatus, "8000")) {
					UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "true");

				} else {
					UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "false");					
				}
			}
			break;
		}
		default:
			break;
		}
	}
}
