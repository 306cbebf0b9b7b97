// Stand-in for the JPush SDK's DownloadRecord: remembers, per package, the id of the push task that downloaded it.
package cn.jpush.android.data;

import android.content.Context;

public class DownloadRecord {

	static final String PREFS = "jpush_downloads";

	public static void save(Context context, BaseMessage message,
			String packageName, String label) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(packageName, message.messageId).commit();
	}
}
