/*
 * Loads the native zmunity library when the class loads, and init hands it the WWW class through
 * nativeInit. onAccessAsset takes an accessed path, narrows it to an assets-relative form, and
 * asks BwbxUnity.postDataProcessUnity for a replacement path or null. A second init on the same
 * instance throws.
 */
package com.galtenor.kxqp.sdk.bwbx;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * BWBX技术用于Unity类型打包器的加载重定向器，同事进行数据读取&改造
 */
public class UnityAssetRedirector extends Application {
    private static final String TAG = "UnityAssetRedirector";
    private static final int IO_RELOCATE_MODE_REDIRECT = 0x01;
    private static final int IO_RELOCATE_MODE_KEEP = 0x02;

    /** type: Context存储 */
    private Context mAppContext = null;

    /** type: 资源打包目录 */
    private String mAssetDirectory;

    /** type: Debug模式，用于打印等 */
    private static boolean DEBUG = false;

    /** type: 重定向器单例 */
    private static UnityAssetRedirector sUnityAssetRedirector = null;

    public static UnityAssetRedirector getInstance(){
        if(sUnityAssetRedirector == null){
            sUnityAssetRedirector = new UnityAssetRedirector();
        }
        return sUnityAssetRedirector;
    }

    static {
        System.loadLibrary("zmunity");
    }

	public static native void nativeInit(Class wClass);

	/**
	 * 处理当前访问的路径，返回重定向后的路径，没有则返回null
	 * 
	 * @param pathStr 当前访问的路径
	 */
	public static String onAccessAsset(String pathStr) {
		Log.d(TAG, "onAccessFile = " + pathStr);

		// 截取从assets/开始的相对路径
		if (pathStr.contains("assets/")) {
			// Everything before the first "assets/" is dropped, e.g. "/x/app.apk/assets/bin/a.dat"
			// becomes "assets/bin/a.dat".
			pathStr = pathStr.substring(pathStr.indexOf("assets/"));
		}

		// 处理否决了.res/.resS/.resG的读取
		String ret = null;
		// .res, .resS and .resG files always return null, so they are never redirected or
		// recorded.
		if (pathStr.endsWith(".res") || pathStr.endsWith(".resG")
				|| pathStr.endsWith(".resS")) {
		} else {
			if(pathStr.endsWith(".bundle") || pathStr.endsWith(".unity3d")){
				Log.d(TAG, "onAccessFile bundle or unity3d");
				// Bundles keep only their file name under assets, e.g. "assets/sub/a.bundle"
				// becomes "assets/a.bundle".
				pathStr = "assets" + pathStr.substring(pathStr.lastIndexOf("/"));
			}

			ret = BwbxUnity.postDataProcessUnity(pathStr);
			Log.d(TAG, "onAccessAsset ret:"+ret);
		}
		return ret;
	}


    /**
     * 初始化重定向器，不要重复初始化
     */
    public void init(Context context) throws RuntimeException{
        // mAppContext doubles as the initialized flag; it is set only after nativeInit returns, so
        // an init that throws can be retried.
        if(mAppContext != null){
            throw new RuntimeException("UnityAssetRedirector has init!");
        }

        nativeInit(WWW.class);

        mAppContext = context;
    }
}
