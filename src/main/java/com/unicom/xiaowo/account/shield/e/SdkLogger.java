/*
 * Static logging helpers; only logError writes, via Log.e with tag uniaccount, and it ignores the
 * enabled flag.
 */
package com.unicom.xiaowo.account.shield.e;

import android.util.Log;

/**
 * 日志
 */
public class SdkLogger {
    /**
     * Static, so setEnabled changes it for every caller; starts as true.
     */
    private static boolean enabled = true;
    
    
    /**
     * 调试日志（只拼接消息，不输出）
     */
    public static void logDebug(String msg){
    	if(enabled){
    		msg = "5.2.0AR002B1125 "+msg;
    	}	
    }

	/**
	 * 错误日志
	 */
	public static void logError(String msg) {
		msg = "5.2.0AR002B1125 "+msg;
		Log.e("uniaccount",msg);
	}


    
    
    /**
     * 设置日志开关
     */
    public static void setEnabled(boolean enabled){
    	SdkLogger.enabled = enabled;
    }
}
