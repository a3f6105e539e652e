package com.dordevo.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.yk.mini.PluginTestBase;

import org.junit.Test;

public class SmsTypeUtilTest extends PluginTestBase {
	@Test
	public void unityReceivesTheOperatorOfTheSim() {
		Activity activity = activity();
		SmsTypeUtil.getSmsType(activity, "Sim", "OnType");
		for (String imsi : new String[] { "460021234567890", "460061234567890", "460051234567890", "310150123456789" }) {
			setImsi(imsi);
			SmsTypeUtil.getSmsType(activity, "Sim", "OnType");
		}
		assertEquals("Sim.OnType(0) Sim.OnType(1) Sim.OnType(3) Sim.OnType(2) Sim.OnType(1)", unityMessages());
	}
}
