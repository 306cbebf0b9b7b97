// Stand-in for the JPush SDK's MessageFactory: makes PushMessages from incoming texts, and tells whether a file task is already met.
package cn.jpush.android.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.util.StringUtils;

public class MessageFactory {

	// null when there is no message text
	public static PushMessage create(Context context, String message,
			String messageId, String extra, String appKey) {
		if (StringUtils.isEmpty(message)) {
			return null;
		}
		PushMessage pushMessage = new PushMessage();
		pushMessage.messageId = messageId;
		pushMessage.message = message;
		pushMessage.extra = extra;
		return pushMessage;
	}

	// the actions a message would be broadcast to the app under are hidden, so it goes nowhere
	public static void deliver(Context context, PushMessage message) {
	}

	// true when the package named key is installed in version value
	public static boolean matches(String key, String value, Context context) {
		if (StringUtils.isEmpty(key)) {
			return false;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(key, 0);
			return info.versionName != null && info.versionName.equals(value);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
