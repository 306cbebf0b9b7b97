/*
 * Sends a web address to an app the user picks.
 */
package com.telvalix.shapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用外部浏览器打开网址
 */
public class BrowserUtil {

	/**
	 * 让用户选择浏览器打开url
	 */
	public static void choiceBrowserToVisitUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Intent chooser = Intent.createChooser(intent, "选择浏览器");
		// The context need not be an activity, and starting from any other context requires a new
		// task.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
