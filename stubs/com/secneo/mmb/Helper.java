/*
 * Stand-in for the shell helper that MM billing's protected code needs before it can start: it
 * records the application it was installed in (mm.purchasesdk.Purchase checks it).
 */
package com.secneo.mmb;

import android.app.Application;

public class Helper {
	private static Application installedIn;

	public static void install(Application application) {
		installedIn = application;
	}

	public static boolean isInstalledIn(Application application) {
		return installedIn == application;
	}
}
