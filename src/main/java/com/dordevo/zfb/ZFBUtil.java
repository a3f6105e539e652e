/*
 * Builds, signs and submits a payment order for Unity. init stores the merchant credentials in
 * static fields that every later buy and getOrderInfo reads, so it must run first. buy assembles
 * the quoted key=value order string, signs it through SignUtils with the private key, and appends
 * the URL-encoded signature and the sign type. It then runs PayTask.pay on a new thread, and the
 * result comes back through PayHandler to Unity.
 */
package com.dordevo.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ZFBUtil {
	/**
	 * These four are written only by init and read at each buy.
	 */
	public static String PARTNER = ""; // 合作商户号
	public static String SELLER = ""; // 卖家账号
	public static String RSA_PRIVATE = ""; //商户私钥
	public static String RSA_PUBLIC = ""; // 支付宝公钥
	
	/**
	 * Must equal PayHandler's flag, since its handleMessage ignores any other what value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	public ZFBUtil(){
		
	}
	
	public static void init(String partner, String seller, String rsa_private, String rsa_public){
		PARTNER = partner;
		SELLER = seller;
		RSA_PRIVATE = rsa_private;
		RSA_PUBLIC = rsa_public;
	}
	
	public static void buy(final Activity activity, String price, String des, String gameObjectName,
			String runtimeScript) {
		// RSA_PUBLIC is not checked; a missing partner, seller or private key reports "false" at
		// once and starts no thread.
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)
				) {
            UnityPlayer.UnitySendMessage(gameObjectName, runtimeScript, "false");
			return;
		}
		
		// Built on the calling thread, so the result is handled there rather than on the pay
		// thread; under Android's Handler rules that thread needs a Looper.
		final Handler mHandler = new PayHandler(gameObjectName, runtimeScript); 
		// des serves as both subject and body.
		final String payInfo = ZFBUtil.getOrderInfo(des, des, price);

		// 对订单做RSA 签名
		String sign = ZFBUtil.sign(payInfo);
		// If encoding fails, the raw signature is kept and the order is still sent.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String fullPayInfo = payInfo + "&sign=\"" + sign + "\"&"
				+ ZFBUtil.getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(fullPayInfo, true);

				// The result string travels as msg.obj, which PayHandler casts back to String.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
    /**
     * create the order info. 创建订单信息
     * 
     */
    public static String getOrderInfo(String subject, String body, String price) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
                + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }
	
    /**
     * get the out_trade_no for an order. 获取外部订单号
     * 
     */
    private static String getOutTradeNo() {
        // The key is a ten-digit month-day-hour-minute-second stamp followed by a random int, cut
        // to 15 characters; e.g. a stamp followed by 123456789 keeps the stamp plus 12345.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
    
    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    private static String sign(String content) {
        // Uses the private key last stored by init.
        return SignUtils.sign(content, RSA_PRIVATE);
    }
    
    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    private static String getSignType() {
        // Appended after the signature, so it is not part of the signed content.
        return "sign_type=\"RSA\"";
    }
}
