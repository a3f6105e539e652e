/*
 * Runs at process start. It loads a native library, initialises Dorrevik with the app id, key and
 * merchant id, turns on SMS pay, and initialises DorrevikSms and BwbxUtil, so the SDKs are set up
 * before any activity calls buy.
 */
package com.dordevo.other;

import android.app.Application;

import com.dorrevik.Dorrevik;
import com.dorrevik.sms.DorrevikSms;
import com.galtenor.kxqp.sdk.bwbx.BwbxUtil;

public class MyApplication extends Application {

    /** 当乐接入 */
    public static final String DCN_APP_ID = "YOUR_DCN_APP_ID";
    public static final String DCN_APP_KEY = "YOUR_DCN_APP_KEY";
    public static final String DCN_MERCHAT_ID = "YOUR_DCN_MERCHANT_ID";

    @Override
    public void onCreate() {
    	try{
            System.loadLibrary("megjb");
        }catch(Exception e){
        	
        }
        //初始化SDK
        Dorrevik.init(this, DCN_APP_ID, DCN_APP_KEY, DCN_MERCHAT_ID);
        // getInstance is read only after init, which receives the credentials above.
        Dorrevik.getInstance().setSupportSmsPay(true);

        DorrevikSms.init(this);

        BwbxUtil.init(this, true);
    }
}
