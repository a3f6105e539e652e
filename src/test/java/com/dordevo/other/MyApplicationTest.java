/*
 * Checks what the Robolectric-started MyApplication sets up: the Dorrevik instance, BWBX in record
 * mode for Cocos and Unity, and the MM helper only once a subscriber id is present.
 */
package com.dordevo.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrevik.Dorrevik;
import com.galtenor.kxqp.sdk.bwbx.BwbxCocos;
import com.galtenor.kxqp.sdk.bwbx.BwbxUnity;
import com.secneo.mmb.Helper;
import com.yk.mini.PluginTestBase;

import org.junit.Test;

public class MyApplicationTest extends PluginTestBase {
	@Test
	public void startsPlatformSmsPathAndBwbxAndInstallsMmHelperOnChinaMobileSimOnly() throws Exception {
		assertTrue(app instanceof MyApplication);
		assertNotNull(Dorrevik.getInstance());
		assertFalse("no SIM: MM is not China Mobile's here", Helper.isInstalledIn(app));
		assertTrue("no localData.png: BWBX records", BwbxCocos.getInstance().isRecordMode());
		assertTrue(BwbxUnity.getInstance().isRecordMode());

		// Waits for the start-up init thread so it can't write statics after the reset. onCreate
		// then runs as a fresh start with an IMSI set, and the helper gets installed.
		waitUntilStatic(com.galtenor.kxqp.sdk.bwbx.BwbxUtil.class, "engineInitialized", true);
		resetForNewStart();
		setImsi("460071234567890");
		app.onCreate();
		assertTrue(Helper.isInstalledIn(app));
	}
}
