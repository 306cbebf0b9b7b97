/*
 * Answers two yes-or-no questions about the device: whether a network is connected, and whether
 * either location provider is switched on.
 */
package com.telvalix.shapp.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络和定位状态
 */
public class NetUtil {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, and a network that is still connecting does not count
		// yet, so both cases return false.
		return info != null && info.isConnected();
	}

	/**
	 * GPS或网络定位是否打开
	 */
	public static boolean isOPenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
