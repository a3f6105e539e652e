/*
 * Stand-in for the Unity engine's UnityPlayer, which can't be had here. It does not run scripts:
 * it logs each message that the plug-ins send to a script and keeps them in order, so that a test
 * and the example can read what Unity received.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	/** Each message received, as {gameObject, method, message}, oldest first. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] { gameObject, method, message });
	}
}
