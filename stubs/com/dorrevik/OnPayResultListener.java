/* Stand-in for the dangle platform SDK's OnPayResultListener (see Dorrevik). */
package com.dorrevik;

import android.app.Activity;

import com.dorrevik.data.to.PayTo;

public interface OnPayResultListener {
	void onPaySms(Activity activity, PayTo payTo, String smsPayCode, int type);

	void paySuccess(PayTo payTo);

	void payFailed(PayTo payTo, String errorMsg);
}
