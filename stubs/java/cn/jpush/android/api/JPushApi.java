// Stand-in for the JPush SDK's JPushApi: notification ids and resource lookups for the push handlers; no push service, so no notifications.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.BaseMessage;
import cn.jpush.android.data.MessageFactory;
import cn.jpush.android.data.PushMessage;

import java.util.HashMap;

public class JPushApi {

	// there is no push service here to hand the follow-up to
	public static void dispatch(Context context, String key) {
	}

	public static void redeliver(Context context, BaseMessage message) {
		if (message instanceof PushMessage) {
			MessageFactory.deliver(context, (PushMessage) message);
		}
	}

	// one id per message and kind (0 completion, 1 progress)
	public static int getNotificationId(BaseMessage message, int kind) {
		return 31 * String.valueOf(message.messageId).hashCode() + kind;
	}

	// there is no push service here whose notifications could be opened
	public static Notification buildNotification(Context context, int id,
			Intent target, BaseMessage message, boolean notifyResult,
			boolean forward) {
		return null;
	}

	// name -> id of the app's resources of that type that exist
	public static HashMap<String, Integer> getResourceIds(String resType, String[] names) {
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		Context context = JPushInterface.getContext();
		if (context == null) {
			return ids;
		}
		for (String name : names) {
			int id = context.getResources().getIdentifier(name, resType,
					context.getPackageName());
			if (id != 0) {
				ids.put(name, id);
			}
		}
		return ids;
	}
}
