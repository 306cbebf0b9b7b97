/*
 * Changes the app's locale by editing the Resources' configuration and applying it with the
 * current display metrics.
 */
package com.telvalix.shapp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 提供一些全局的静态方法
 *
 */
public class SystemUtility {
	/**
	 * 切换语言
	 * @param
	 */
	public static void switchLanguage(Context context, Locale locale) {
		Configuration config = context.getResources().getConfiguration();
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		config.locale = locale;
		// updateConfiguration makes later resource lookups through these Resources use the new
		// locale.
		res.updateConfiguration(config, dm);
	}
}
