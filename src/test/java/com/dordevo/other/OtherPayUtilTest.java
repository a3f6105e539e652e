/*
 * Drives OtherPayUtil as a Unity script would. Results are read from the messages Unity received,
 * from the Activity GameInterface was initialized with, and from the trade ids Purchase recorded.
 * An answer set with setNextBillingAnswer covers only the next doBilling call; later calls are
 * billed as failed again. unityMessages lists every message in the order sent, separated by
 * spaces, so each assertion fixes both the codes and their order.
 */
package com.dordevo.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorrevik.Dorrevik;
import com.dorrevik.sms.DorrevikSms;
import com.dorrevik.util.R;
import com.yk.mini.PluginTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.cmgame.billing.api.GameInterface;
import mm.purchasesdk.Purchase;

public class OtherPayUtilTest extends PluginTestBase {
	private final OtherPayUtil pay = new OtherPayUtil();

	@Test
	public void sdkInfoAndInitApp() {
		Activity activity = activity();
		assertEquals("dangle,0,0,0,1,1", pay.getSDKInfo());
		pay.initApp(activity);
		assertSame(activity, GameInterface.initializedBy);
	}

	@Test
	public void buyOverChinaMobileGameBilling() {
		Activity activity = activity();
		// The first buy has no answer set, so it is billed as failed. Each later buy sets its own
		// answer just before it.
		pay.buy(activity, 1, 10f, "Coins", "s1", "42", "Shop", "OnPay");
		GameInterface.setNextBillingAnswer(1, "0");
		pay.buy(activity, 7, 10f, "Coins", "s1", "43", "Shop", "OnPay");
		GameInterface.setNextBillingAnswer(1, "10");
		pay.buy(activity, 0, 5f, "Gift", "s1", "44", "Shop", "OnPay");
		GameInterface.setNextBillingAnswer(3, null);
		pay.buy(activity, 4, 88f, "Pack", "s1", "45", "Shop", "OnPay");
		assertEquals("Shop.OnPay(1,002) Shop.OnPay(0,Coins) Shop.OnPay(0,017) Shop.OnPay(1,001) Shop.OnPay(2,000)",
				unityMessages());
	}

	@Test
	public void buyOverSmsPathStartsMmAndOrdersWithSixteenCharacterIds() {
		Activity activity = activity();
		// With an IMSI set and SMS type 1, the buy takes the SMS path. DorrevikSms.init hasn't run
		// yet, so the player sees the init-channel-failed toast and no trade reaches Purchase.
		setImsi("460001234567890");
		Dorrevik.setNextSmsType(1);
		pay.buy(activity, 2, 15f, "Gems", "s1", "123", "Shop", "OnPay");
		assertEquals(app.getString(R.string.dcn_pay_initchannel_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(Purchase.tradeIds.isEmpty());

		// After init, each order id becomes a 16-character trade id. "123" is padded to
		// "d000000000000123", the 20-digit id keeps its last 16 digits, and the empty id becomes
		// "d00" followed by 13 digits.
		DorrevikSms.init(app);
		for (String orderId : new String[] { "123", "12345678901234567890", "" }) {
			Dorrevik.setNextSmsType(1);
			// Only the first order is marked paid, so Unity hears a single success, "0,Gems".
			if (orderId.equals("123")) {
				Purchase.setNextOrderPaid();
			}
			pay.buy(activity, 2, 15f, "Gems", "s1", orderId, "Shop", "OnPay");
		}
		assertEquals("d000000000000123", Purchase.tradeIds.get(0));
		assertEquals("5678901234567890", Purchase.tradeIds.get(1));
		assertTrue(Purchase.tradeIds.get(2), Purchase.tradeIds.get(2).matches("d00\\d{13}"));
		assertEquals("Shop.OnPay(0,Gems)", unityMessages());
	}

	@Test
	public void exitConfirmSendsTrueAndEndsGameCancelSendsFalse() {
		Activity activity = activity();
		// Cancel sends false and leaves exitApp unrequested; confirm sends true and requests
		// exitApp.
		pay.exit(activity, "Menu", "OnExit");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(GameInterface.exitAppRequested);
		pay.exit(activity, "Menu", "OnExit");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(GameInterface.exitAppRequested);
		assertEquals("Menu.OnExit(false) Menu.OnExit(true)", unityMessages());
	}
}
