/*
 * Reports whether this call came within 15 seconds of the previous one. Each call records its own
 * time in shared static state, so every press is measured against the press before it.
 */
package com.telvalix.shapp.application;

import android.content.Context;

public class ExitApplication {
	public static Context mContext;
	public static long beforeTime = 0;
	private static int Set_Time_Out = 15000;

	/**
	 * 判断连续两次按下返回键是否在指定的时间长度内，作为是否退出软件的判断
	 *
	 * @return
	 */
	public static boolean isExit() {
		long currentTime = System.currentTimeMillis();
		boolean ret = currentTime - beforeTime < Set_Time_Out;

		beforeTime = currentTime;
		return ret;
	}

}
