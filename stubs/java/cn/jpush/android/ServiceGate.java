// Stand-in for the JPush SDK's ServiceGate: whether the push SDK was set up (JPushInterface.init), and its notification icon.
package cn.jpush.android;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class ServiceGate {

	public static int notificationIcon = android.R.drawable.stat_sys_download;

	public static boolean isValid(Context context) {
		return JPushInterface.getContext() != null;
	}
}
