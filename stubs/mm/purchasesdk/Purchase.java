/*
 * Stand-in for China Mobile's MM billing SDK, which can't be had here. It starts only in an
 * application where the shell helper (com.secneo.mmb.Helper) is installed; an order answers unpaid
 * unless a test's own call sets the next answer paid. It keeps the trade ids it was given.
 */
package mm.purchasesdk;

import android.app.Application;
import android.content.Context;

import com.secneo.mmb.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Purchase {
	public static final String BILL_ORDER_OK = "1030000";
	public static final String BILL_CANCEL = "1030001";

	private static final Purchase instance = new Purchase();
	public static final List<String> tradeIds = new ArrayList<String>();
	private static boolean nextPaid;

	/** For a test's own call only: the next order is paid; later ones are unpaid again. */
	public static void setNextOrderPaid() {
		nextPaid = true;
	}

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		if (!Helper.isInstalledIn((Application) context.getApplicationContext())) {
			throw new IllegalStateException("MM shell helper not installed");
		}
		listener.onInitFinish("100");
	}

	public void order(Context context, String payCode, int count, String tradeId, boolean multi,
			OnPurchaseListener listener) {
		tradeIds.add(tradeId);
		if (!nextPaid) {
			listener.onBillingFinish(BILL_CANCEL, null);
			return;
		}
		nextPaid = false;
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("OrderId", "MM" + System.currentTimeMillis());
		result.put("Paycode", payCode);
		result.put("TradeID", tradeId);
		listener.onBillingFinish(BILL_ORDER_OK, result);
	}

	public static String getReason(String code) {
		return BILL_CANCEL.equals(code) ? "用户取消" : "订购失败(" + code + ")";
	}
}
