/*
 * Shows a confirm-or-cancel exit dialog and reports the choice to a Unity script. Confirming sends
 * "true" to the game object and method given at construction, then calls GameInterface.exitApp;
 * cancelling only sends "false".
 */
package com.dordevo.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class GameExitUnity{
	private String gameObjectName="";
	private String runtimeScript="";
 	public GameExitUnity(String gameObj, String runtime){
 		gameObjectName = gameObj;
		runtimeScript = runtime;
 	}

 	public void showExitdialog(Activity active){
		AlertDialog.Builder builder = new AlertDialog.Builder(active);
		builder.setMessage("确认退出游戏吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
				// Sending before exitApp means the script receives "true" before the app is asked
				// to exit.
				UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "true");
			    GameInterface.exitApp();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "false");
			}
		});
		builder.create().show();
 	}
}
