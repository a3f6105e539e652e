/*
 * Acts on two broadcasts whose action is the package name plus a BwbxUtil suffix. Download-all
 * calls BwbxUtil.downloadAll(false), and cancel-download-all sets PrefetchThread.cancelled.
 */
package com.galtenor.kxqp.sdk.bwbx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用户同意下载全部资源（不检查WiFi），或取消下载全部
 */
class DownloadActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((context.getPackageName() + BwbxUtil.ACTION_DOWNLOAD_ALL).equals(action)) {
			BwbxUtil.downloadAll(false);
		} else if ((context.getPackageName() + BwbxUtil.ACTION_CANCEL_DOWNLOAD_ALL).equals(action)) {
			BwbxUtil.PrefetchThread.cancelled = true;
		}
	}
}
