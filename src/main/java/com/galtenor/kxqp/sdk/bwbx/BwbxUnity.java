/*
 * Resolves a Unity asset path to a file to load instead, guided by a process-wide singleton's
 * recordMode flag. Outside record mode it returns BwbxUtil's path for a listed missing file. In
 * record mode it records the path and returns the matching file under BwbxUtil.getSdPath() if that
 * file exists. null means no replacement.
 */
package com.galtenor.kxqp.sdk.bwbx;

import android.util.Log;

import java.io.File;

/**
 * 负责于Unity交互的类
 */
public class BwbxUnity {
    public static final String TAG = "BwbxUnity";

    private static BwbxUnity instance = null;
    public static synchronized BwbxUnity getInstance(){
        if(instance == null){
            instance = new BwbxUnity();
        }
        return instance;
    }

    // 是否记录模式
    private boolean recordMode = false;

    public static String postDataProcessUnity(String pathStr){
        try{
            Log.d(TAG, "postDataProcessUnity filename="+pathStr);
            BwbxUnity unity = BwbxUnity.getInstance();
            if(!unity.isRecordMode() && BwbxUtil.missingHit(pathStr)){
                return BwbxUtil.getMissingFile(pathStr);
            }else if(unity.isRecordMode()){
                Log.d(TAG, "postDataProcessUnity doRecord");
                BwbxUtil.doRecord(pathStr);

                // 注册到记录列表后，返回其在SD卡中的具体路径
                // 默认为Assets目录中
                if(pathStr.charAt(0) != '/' && !pathStr.startsWith("assets/"))
                    pathStr = "assets/" + pathStr;
                StringBuffer sb = new StringBuffer(BwbxUtil.getSdPath());
                sb.append("/").append(pathStr);
                String fullpath = sb.toString();

                Log.d(TAG, "fullPath="+fullpath+", exists="+(new File(fullpath).exists()));
                // A recorded path whose file is absent on the SD card falls through to null.
                if(new File(fullpath).exists()){
                    return fullpath;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public boolean isRecordMode() {
        return recordMode;
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }
}
