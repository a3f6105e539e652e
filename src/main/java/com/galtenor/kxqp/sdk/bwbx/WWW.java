package com.galtenor.kxqp.sdk.bwbx;

/**
 * 交给Unity资源钩子（nativeInit）的类，Java侧不调用
 */
public class WWW {
}
