/*
 * Initializes the Unicom SDK once when the app process starts, which is why LtPayUtil.initApp is
 * empty. Any exception from initSDK is caught and dropped.
 */
package com.dordevo.ltpay;

import android.app.Application;

import com.unicom.dcLoader.Utils;

/**
 * 在应用启动时初始化联通支付SDK
 */
public class MyApplication extends Application{

	@Override
	public void onCreate() {
		try {
			Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {

				@Override
				public void PayResult(String billingIndex, int flag,
						int price, String msg) {
				}
			});
		} catch (Exception e) {
		}
	}


}
