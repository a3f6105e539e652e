/*
 * Reads the MM app id and key from the manifest meta-data and passes them to SmsPayHelper.init2;
 * paySms forwards the order and pay code to SmsPayHelper.pay.
 */
package com.dorrevik.sms;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorrevik.data.to.PayTo;

/**
 * 当乐短信支付入口：MM 的 appId/appKey 取自 AndroidManifest 的 meta-data（MM_APP_ID、MM_APP_KEY）
 */
public final class DorrevikSms {

	public static void init(Application application) {
		Bundle settings = null;
		try {
			settings = application.getPackageManager().getApplicationInfo(application.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails or the app has no meta-data, an empty Bundle is used. Both
		// values then go through String.valueOf as the text "null" instead of throwing.
		if (settings == null) {
			settings = new Bundle();
		}
		// 数字值经 aapt 编译后不是字符串
		SmsPayHelper.init2(application, String.valueOf(settings.get("MM_APP_ID")), String.valueOf(settings.get("MM_APP_KEY")));
	}

	public static void paySms(Activity activity, PayTo payTo, String payCode, int type) {
		SmsPayHelper.pay(activity, payTo, payCode);
	}
}
