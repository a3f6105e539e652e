/*
 * Checks the operator type SmsTypeUtil sends to Unity for the SIM's IMSI, and that a SIM it can't
 * read gives type 0.
 */
package com.dordevo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.yk.mini.PluginTestBase;

import org.junit.Test;

public class SmsTypeUtilTest extends PluginTestBase {
	@Test
	public void unityReceivesTheOperatorOfTheSim() {
		Activity activity = activity();
		// With no subscriber id set, the type is 0. The four IMSIs then give 1, 3, 2 and 1, in
		// that order.
		SmsTypeUtil.getSmsType(activity, "Sim", "OnType");
		for (String imsi : new String[] { "460021234567890", "460061234567890", "460051234567890", "310150123456789" }) {
			setImsi(imsi);
			SmsTypeUtil.getSmsType(activity, "Sim", "OnType");
		}
		assertEquals("Sim.OnType(0) Sim.OnType(1) Sim.OnType(3) Sim.OnType(2) Sim.OnType(1)", unityMessages());
	}

	@Test
	public void unityHearsNoTypeWhenTheSimCannotBeRead() {
		setImsi("460001234567890");
		// Removing the phone-state permission makes the IMSI unreadable, and the type falls back
		// to 0 instead of failing.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		SmsTypeUtil.getSmsType(activity(), "Sim", "OnType");
		assertEquals("Sim.OnType(0)", unityMessages());
	}
}
