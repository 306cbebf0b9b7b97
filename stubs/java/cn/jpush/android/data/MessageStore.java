// Stand-in for the JPush SDK's MessageStore: the record DownloadRecord saved for a package, or null.
package cn.jpush.android.data;

import android.content.Context;

public class MessageStore {

	public static String lookup(Context context, String packageName) {
		return context.getSharedPreferences(DownloadRecord.PREFS, Context.MODE_PRIVATE)
				.getString(packageName, null);
	}
}
