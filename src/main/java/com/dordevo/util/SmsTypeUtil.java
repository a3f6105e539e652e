/*
 * Finds the SIM's carrier from the IMSI prefix and reports it to a Unity object's method as one
 * code string. Each call sends exactly one message, even when the lookup fails.
 */
package com.dordevo.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * Function: 获取移动，联通，电信的SMS类型 <br>
 */
public class SmsTypeUtil {
    /**
     * 没有类型
     */
    public static final String SMS_TYPE_NULL = "0";
    /**
     * 移动
     */
    public static final String SMS_TYPE_YD = "1";
    /**
     * 电信
     */
    public static final String SMS_TYPE_DX = "2";
    /**
     * 联通
     */
    public static final String SMS_TYPE_LT = "3";

    /**
     * 获取SMS类型
     *
     * @param activity      游戏主类
     * @param gameObject    接收结果的游戏对象名称
     * @param runTimeScript 接收数据的方法名称 (方法接收一个参数（如果是3表示联通，1表示移动，2表示电信,0表示无类型）)
     */
    public static void getSmsType(Activity activity, final String gameObject,
                                  final String runTimeScript) {
        // Starts at "0" so that a null IMSI keeps the no-type value.
        String sms_type = SMS_TYPE_NULL;
        try {
            System.out.println("获取卡信息");

            // If getting the service or the IMSI throws, the catch only logs and Unity receives
            // SMS_TYPE_NULL "0".
            TelephonyManager telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String imsi = telephonyManager.getSubscriberId();
            if (imsi != null) {
                // The checks run in order on the first five IMSI digits. For example, "46001..."
                // fails the first test and yields "3".
                if (imsi.startsWith("46000") || imsi.startsWith("46002")
                        || imsi.startsWith("46007")) {
                    sms_type = SMS_TYPE_YD; // 中国移动
                } else if (imsi.startsWith("46001")
                        || imsi.startsWith("46006")) {
                    sms_type = SMS_TYPE_LT; // 中国联通
                } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                    sms_type = SMS_TYPE_DX; // 中国电信
                } else {
                    // A non-null IMSI with any other prefix falls back to "1", so "0" comes only
                    // from a null IMSI or an exception.
                    sms_type = SMS_TYPE_YD; // 其它卡类型支付默认为移动的支付
                }

            }

            System.out.println("卡类型为：" + sms_type);
        } catch (Exception e) {
            System.out.println("出错了:" + e);
        }
        // Sits outside the try so that Unity gets a reply whether or not the lookup threw.
        UnityPlayer.UnitySendMessage(gameObject, runTimeScript, sms_type);
    }

}
