/*
 * Runs BwbxUtil.taskRunnable on a thread named "bwbx-init".
 */
package com.galtenor.kxqp.sdk.bwbx;

/**
 * 启动时的后台工作线程，执行 BwbxUtil.taskRunnable
 */
class InitThread extends Thread {
	InitThread() {
		super(BwbxUtil.taskRunnable, "bwbx-init");
	}
}
