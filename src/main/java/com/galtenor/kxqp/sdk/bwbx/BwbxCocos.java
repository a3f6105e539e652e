/*
 * Hooks around a Cocos engine's file access that either redirect missing resources or record the
 * ones accessed, switched by the recordMode flag of a process-wide singleton. preFileProcess runs
 * before a read and may swap in the path that BwbxUtil holds for a listed missing file.
 * postDataProcess and postCheckProcess run after a read or an existence check and may supply that
 * file's bytes or report it as present. In record mode the hooks instead pass the name to
 * BwbxUtil.doRecord; the post hooks do so only when the file was found.
 */
package com.galtenor.kxqp.sdk.bwbx;

import android.util.Log;

/**
 * Cocos的类
 *
 */
public class BwbxCocos {
    public static final String TAG = "BwbxCocos";

    private static BwbxCocos instance = null;
    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BwbxCocos getInstance(){
        if(instance == null){
            instance = new BwbxCocos();
        }
        return instance;
    }

    // 是否记录模式
    private boolean recordMode = false;

    /**
     * 判断这些资源是否在出错列表中，获取其目标路径
     */
    public static String preFileProcess(String filename){
        Log.d(TAG, "preFileProcess filename="+filename);
        String tar = filename;
        BwbxCocos cocos = BwbxCocos.getInstance();
        // Outside record mode the name comes back unchanged unless BwbxUtil lists it as missing.
        if(!cocos.isRecordMode() && BwbxUtil.missingHit(filename)){
            tar = BwbxUtil.getMissingFile(filename);
        }else if(cocos.isRecordMode()) {
            Log.d(TAG, "preFileProcess doRecord");
            BwbxUtil.doRecord(filename);
        }
        return tar;
    }

    /**
     * 读取字节数组之后，直接判断是否存在字节数组
     */
    public static byte[] postDataProcess(boolean hasFile, String filename){
        try{
            Log.d(TAG, "postDataProcess filename="+filename+" found="+hasFile);
            BwbxCocos cocos = BwbxCocos.getInstance();
            // 如果不能读取到，且不是绝对路径，那么读取出错的文件
            if(!hasFile && !cocos.isRecordMode()
                    && filename.charAt(0) != '/'
                    && BwbxUtil.missingHit(filename)){
                return BwbxUtil.toByteArray(BwbxUtil.getMissingFile(filename));
            }else if(hasFile && cocos.isRecordMode()){
                Log.d(TAG, "postDataProcess doRecord");
                BwbxUtil.doRecord(filename);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Null comes back whenever no substitute applies, including in record mode and after any
        // exception.
        return null;
    }

    /**
     * 判断文件存在性之后，直接判断是否存在
     */
    public static boolean postCheckProcess(boolean hasFile, String filename){
        Log.d(TAG, "postCheckProcess filename="+filename+", old found="+hasFile);
        if(filename != null){
            BwbxCocos cocos = BwbxCocos.getInstance();
            // 如果不能读取到，且不是绝对路径，那么视为存在出错的文件
            if(!hasFile && !cocos.isRecordMode()
                    && !filename.startsWith("/")
                    && BwbxUtil.missingHit(filename)){
                hasFile = true;
            }else if(hasFile && cocos.isRecordMode()){
                Log.d(TAG, "postCheckProcess doRecord");
                BwbxUtil.doRecord(filename);
            }
        }
        return hasFile;
    }

    public boolean isRecordMode() {
        return recordMode;
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }
}
