package com.yk.mini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorrevik.sms.SmsPayHelper;
import com.galtenor.kxqp.sdk.GameUtilBuild;
import com.galtenor.kxqp.sdk.bwbx.BwbxUtil;
import com.galtenor.kxqp.sdk.bwbx.UnityAssetRedirector;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.cmgame.billing.api.GameInterface;
import mm.purchasesdk.Purchase;

/**
 * Runs a test in the app as Robolectric starts it (com.dordevo.other.MyApplication), with an
 * Activity standing in for Unity's. Robolectric keeps one class loader for all tests, so after each
 * test the plug-ins' statics are put back as a new process of the app finds them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();

	protected Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected static void setImsi(String imsi) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	/** The messages Unity received since the test began, as "gameObject.method(message)". */
	protected static String unityMessages() {
		StringBuilder all = new StringBuilder();
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages) {
				all.append(all.length() == 0 ? "" : " ").append(m[0]).append('.').append(m[1]).append('(').append(m[2]).append(')');
			}
		}
		return all.toString();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog last shown. */
	protected static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idleMainLooper();
	}

	protected static void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void startAfresh() throws Exception {
		waitUntilStatic(BwbxUtil.class, "engineInitialized", true);
		setStatic(BwbxUtil.class.getName() + "$PrefetchThread", "cancelled", true);
		waitUntilStatic(BwbxUtil.class, "prefetching", false);
		resetForNewStart();
	}

	/** The statics that one start of the app leaves behind, as a new process finds them. */
	protected static void resetForNewStart() throws Exception {
		setStatic(UnityAssetRedirector.class.getName(), "sUnityAssetRedirector", null);
		setStatic(SmsPayHelper.class.getName(), "initialized", false);
		String bwbx = BwbxUtil.class.getName();
		for (String field : new String[] { "baseUrl", "fullVer", "zipFile", "requestedFile", "downloadingFile" }) {
			setStatic(bwbx, field, null);
		}
		for (String field : new String[] { "fullTriggered", "progressShown", "waitingForDownload" }) {
			setStatic(bwbx, field, false);
		}
		setStatic(bwbx, "downloadedBytes", 0L);
		setStatic(bwbx, "lastTime", 0L);
		((Map<?, ?>) getStatic(bwbx, "fileMd5Map")).clear();
		((List<?>) getStatic(bwbx, "fileList")).clear();
		UnityPlayer.messages.clear();
		Purchase.tradeIds.clear();
		GameInterface.exitAppRequested = false;
		GameUtilBuild.getInstance().setContext(null);
	}

	protected static void waitUntilStatic(Class<?> owner, String field, Object value) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!value.equals(getStatic(owner.getName(), field)) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	protected static Object getStatic(String owner, String name) throws Exception {
		return field(owner, name).get(null);
	}

	protected static void setStatic(String owner, String name, Object value) throws Exception {
		field(owner, name).set(null, value);
	}

	private static Field field(String owner, String name) throws Exception {
		Field field = Class.forName(owner).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
