/*
 * Stand-in for the dangle platform SDK (its billing and sign-in service), which can't be had here.
 * With SMS pay on, an order goes back to the game through onPaySms on the SMS channel that the
 * platform picks: 0 (China Mobile game billing) unless a test's own call picks another.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dorrevik.data.to.PayTo;

import java.util.IdentityHashMap;
import java.util.Map;

public class Dorrevik {
	private static Dorrevik instance;
	private static int nextSmsType = 0;
	private static final Map<PayTo, OnPayResultListener> orders = new IdentityHashMap<PayTo, OnPayResultListener>();

	private boolean supportSmsPay;

	/** For a test's own call only: the SMS channel of the next order; later ones get 0 again. */
	public static void setNextSmsType(int type) {
		nextSmsType = type;
	}

	public static void init(Context context, String appId, String appKey, String merchantId) {
		instance = new Dorrevik();
	}

	public static Dorrevik getInstance() {
		return instance;
	}

	public void setSupportSmsPay(boolean supportSmsPay) {
		this.supportSmsPay = supportSmsPay;
	}

	public void pay(Activity activity, PayTo payTo, OnPayResultListener listener) {
		if (!supportSmsPay) {
			listener.payFailed(payTo, "SMS pay is off");
			return;
		}
		int type = nextSmsType;
		nextSmsType = 0;
		synchronized (orders) {
			orders.put(payTo, listener);
		}
		listener.onPaySms(activity, payTo, payTo.getDcnPayCode(), type);
	}

	public static void payYiDongSuccess(Activity activity, PayTo payTo) {
		OnPayResultListener listener;
		synchronized (orders) {
			listener = orders.remove(payTo);
		}
		if (listener != null) {
			listener.paySuccess(payTo);
		}
	}

	public static void showPayInitFailHint(Activity activity) {
		Toast.makeText(activity, "支付初始化失败", Toast.LENGTH_SHORT).show();
	}
}
