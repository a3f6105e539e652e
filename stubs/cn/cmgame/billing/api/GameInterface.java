/*
 * Stand-in for China Mobile's game billing SDK, which can't be had here. Billing answers unpaid
 * (a failed result with the billing index) unless a test's own call sets the next answer; exit asks
 * in a plain dialog; exitApp records the request and leaves the process alone.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameInterface {
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object extra);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static final int BILLING_RESULT_SUCCESS = 1;
	public static final int BILLING_RESULT_FAILED = 2;

	public static Activity initializedBy;
	public static boolean exitAppRequested;
	private static int nextResult = BILLING_RESULT_FAILED;
	private static Object nextExtra;

	/** For a test's own call only: the answer of the next billing; later ones are unpaid again. */
	public static void setNextBillingAnswer(int resultCode, Object extra) {
		nextResult = resultCode;
		nextExtra = extra;
	}

	public static void initializeApp(Activity activity) {
		initializedBy = activity;
	}

	public static void viewMoreGames(Activity activity) {
	}

	public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		int result = nextResult;
		Object extra = nextExtra;
		nextResult = BILLING_RESULT_FAILED;
		nextExtra = null;
		callback.onResult(result, billingIndex, extra);
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static void exitApp() {
		exitAppRequested = true;
	}
}
