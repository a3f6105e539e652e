package com.dordevo.ltpay;

/**
 * Function: 游戏支付结果 <br>
 */
public class GamePayUnityResultCode {
	/** 成功 **/
	public final static String SUCCESS_CODE = "0";
	/** 失败 **/
	public final static String FAILED_CODE = "1";
	/** 其它 **/
	public final static String OTHER_CODE = "2";
}
