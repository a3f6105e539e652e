/*
 * Stand-in for the dangle platform SDK's operator look-up (see com.dorrevik.Dorrevik): the SIM's
 * operator from its IMSI, 0 for China Mobile, -1 for any other SIM or none.
 */
package com.dorrevik.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierOperatorUtils {
	public static int getOperatorCode(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = manager.getSubscriberId();
		if (imsi != null && (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))) {
			return 0;
		}
		return -1;
	}
}
