/*
 * Checks that YdPayUtil.buy reports the billing result to the caller's callback and not to Unity,
 * and that GameExitYDUnity sends true on confirm and false on cancel.
 */
package com.dordevo.yd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import com.yk.mini.PluginTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.cmgame.billing.api.GameInterface;

public class YdPayUtilTest extends PluginTestBase {
	@Test
	public void buyAnswersTheCallersCallbackAndExitRelaysTheAnswer() {
		Activity activity = activity();
		final List<String> results = new ArrayList<String>();
		GameInterface.setNextBillingAnswer(1, "0");
		// The callback receives GameInterface's result code 1 unchanged, together with billing
		// index "018" for index 8.
		YdPayUtil.buy(activity, 8, "Bomb", "Shop", "OnPay", (code, index, extra) -> results.add(code + "," + index));
		assertEquals("[1,018]", results.toString());

		GameInterface.exit(activity, new GameExitYDUnity("Menu", "OnExit"));
		press(DialogInterface.BUTTON_POSITIVE);
		GameInterface.exit(activity, new GameExitYDUnity("Menu", "OnExit"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Menu.OnExit(true) Menu.OnExit(false)", unityMessages());
	}
}
