/*
 * Reads build settings from the manifest meta-data: the main channel, the client channel id and
 * the spare domain, each through getSetting, plus the version code. A lazily created singleton
 * holds the Context that getClientChId reads, so setContext must be called first. The other
 * lookups take their Context as an argument.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 游戏包的构建信息：渠道、客户端渠道号、备用域名取自 AndroidManifest 的 meta-data，未设置时为 null
 */
public class GameUtilBuild {
	private static GameUtilBuild instance = null;

	private Context context = null;

	/**
	 * Synchronized so that two first callers racing each other still share one instance.
	 */
	public static synchronized GameUtilBuild getInstance() {
		if (instance == null) {
			instance = new GameUtilBuild();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns 0 when the package can't be found.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 主渠道号 */
	public static String getApkMainCh(Context context) {
		return getSetting(context, "BWBX_MAIN_CH");
	}

	/** 客户端渠道号 */
	public String getClientChId() {
		return getSetting(context, "BWBX_CLIENT_CHID");
	}

	/** 备用域名，用于查询资源地址 */
	public String getSpareDomain(Context context) {
		return getSetting(context, "BWBX_SPARE_DOMAIN");
	}

	/**
	 * Gives null for a missing package, absent meta-data or an unset name. Otherwise
	 * String.valueOf turns any stored value into text, so an integer 5 comes back as "5".
	 */
	private static String getSetting(Context context, String name) {
		try {
			Bundle settings = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// 数字值经 aapt 编译后不是字符串
			return settings == null || settings.get(name) == null ? null : String.valueOf(settings.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
