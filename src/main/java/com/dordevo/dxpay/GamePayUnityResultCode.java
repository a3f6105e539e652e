package com.dordevo.dxpay;

/**
 * Function: 游戏支付结果 <br>
 */
public class GamePayUnityResultCode {
    /**
     * 成功
     */
    public static final String SUCCESS_CODE = "0";
    /**
     * 失败
     */
    public static final String FAILED_CODE = "1";
    /**
     * 其它
     */
    public static final String OTHER_CODE = "2";
}
