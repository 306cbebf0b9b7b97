/*
 * Prints messages to LogCat only when isdebug is true and the message isn't null. With isdebug
 * false as set here, both methods do nothing.
 */
package com.telvalix.shapp.util;

import android.util.Log;

/**
 * 日志工具类，控制是否输出日志
 *
 */
public class LogUtil {
	/**
	 * 默认是否开启调试模式
	 */
	private static boolean isdebug = false;
     /**
     * 输出调试信息到LogCat
     * @param data
     */
    public static void log(String data){
        if (isdebug && data != null){
            Log.println(Log.ASSERT, "-->", data);
        }
    }
    /**
     * 输出调试信息带日志标签到LogCat
     * @param data
     */
    public static void logWithTag(String tagName,String data){
    	 if (isdebug && data != null){
             Log.println(Log.ASSERT, tagName, data);
         }
    }
}
