/*
 * Drops cache files with a stale md5, resolves the base URL, then sets engineInitialized.
 */
package com.galtenor.kxqp.sdk.bwbx;

/**
 * 启动任务：清除md5不符的缓存文件，确定资源地址，然后标记引擎已初始化
 */
class TaskRunnable implements Runnable {
	@Override
	public void run() {
		BwbxUtil.deleteInvalidCacheFiles();
		BwbxUtil.getBaseUrl();
		BwbxUtil.engineInitialized = true;
	}
}
