/*
 * Holds the leading code strings that GamePayUnity puts before the billing index in its messages
 * to Unity.
 */
package com.dordevo.ydpay;

public class GamePayUnityResultCode {
	public static final String SUCCESS_CODE = "0";
	public static final String FAILED_CODE = "1";
	public static final String OTHER_CODE = "2";
}
