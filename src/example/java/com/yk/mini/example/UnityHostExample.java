package com.yk.mini.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.dordevo.other.OtherPayUtil;
import com.dordevo.util.SmsTypeUtil;
import com.dordevo.ydpay.YdPayUtil;
import com.galtenor.kxqp.sdk.bwbx.BwbxUtil;
import com.galtenor.kxqp.sdk.bwbx.UnityAssetRedirector;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part, with Robolectric as the Android host: the app starts with its Application, an
 * Activity stands in for Unity's, and the calls are those a Unity script and the native asset hook
 * make. It prints what reached Unity and what BWBX recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
		OtherPayUtil pay = new OtherPayUtil();

		SmsTypeUtil.getSmsType(unity, "Payment", "OnSmsType");
		System.out.println("getSDKInfo: " + pay.getSDKInfo());
		pay.initApp(unity);
		pay.buy(unity, 0, 5f, "Gift pack", "server1", "", "Payment", "OnPayResult");
		YdPayUtil.buy(unity, "001", "Payment", "OnPayResult");
		pay.exit(unity, "Payment", "OnExit");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		for (String path : new String[] { "/data/app/com.yk.mini/base.apk/assets/bin/Data/level0.bundle",
				"assets/bin/Data/sharedassets0.resS" }) {
			System.out.println("onAccessAsset(" + path + ") = " + UnityAssetRedirector.onAccessAsset(path));
		}

		for (String[] message : UnityPlayer.messages) {
			System.out.println("Unity " + message[0] + "." + message[1] + "(" + message[2] + ")");
		}
		File recorded = new File(BwbxUtil.getSdPath(), "fileSet.txt");
		System.out.print("BWBX recorded in fileSet.txt:\n" + new String(Files.readAllBytes(recorded.toPath())));
	}
}
