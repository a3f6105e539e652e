/*
 * Static wrappers over the billing library: one sets it up with an activity, the other starts a
 * purchase whose pay code is picked by index from a shared code list.
 */
package com.dordevo.yd;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.dordevo.other.GamePayUnityUtil;

public class YdPayUtil {


    public static void initApp(Activity activity){
        GameInterface.initializeApp(activity);
    }

    public static void buy(Activity active, int billingIndex, String title,final String gameObjectName, final String runtimeScript, final GameInterface.IPayCallback gPayUnity)
    {
        // billingIndex must lie within PAY_CODEY_LIST, otherwise the array lookup throws
        // ArrayIndexOutOfBoundsException before billing starts.
        GameInterface.doBilling(active, true,true, GamePayUnityUtil.PAY_CODEY_LIST[billingIndex], null, gPayUnity);
    }


}
