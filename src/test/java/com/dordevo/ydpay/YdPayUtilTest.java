/*
 * Runs YdPayUtil init, buy and exit and checks what Unity receives; the billing code "005" is
 * passed through unchanged in every message.
 */
package com.dordevo.ydpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;

import com.yk.mini.PluginTestBase;

import org.junit.Test;

import cn.cmgame.billing.api.GameInterface;

public class YdPayUtilTest extends PluginTestBase {
	@Test
	public void initBuyAndExitReachUnity() {
		Activity activity = activity();
		YdPayUtil.initApp(activity);
		assertSame(activity, GameInterface.initializedBy);
		// The four buys map results to Unity codes. The default failed answer gives 1, success
		// with extra "0" gives 0, success with extra "10" gives 1, and result 3 gives 2.
		YdPayUtil.buy(activity, "005", "Shop", "OnPay");
		GameInterface.setNextBillingAnswer(1, "0");
		YdPayUtil.buy(activity, "005", "Shop", "OnPay");
		GameInterface.setNextBillingAnswer(1, "10");
		YdPayUtil.buy(activity, "005", "Shop", "OnPay");
		GameInterface.setNextBillingAnswer(3, null);
		YdPayUtil.buy(activity, "005", "Shop", "OnPay");
		YdPayUtil.exit(activity, "Menu", "OnExit");
		press(DialogInterface.BUTTON_POSITIVE);
		YdPayUtil.exit(activity, "Menu", "OnExit");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Shop.OnPay(1,005) Shop.OnPay(0,005) Shop.OnPay(1,005) Shop.OnPay(2,005) Menu.OnExit(true) Menu.OnExit(false)",
				unityMessages());
	}
}
