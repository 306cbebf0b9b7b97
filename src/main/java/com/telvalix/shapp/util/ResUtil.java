/*
 * Static wrappers that look up a string or a color resource through the given context.
 */
package com.telvalix.shapp.util;

import android.content.Context;

/**
 * 读取资源的静态工具
 */
public class ResUtil {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static int getColor(Context context, int resId) {
		return context.getResources().getColor(resId);
	}
}
