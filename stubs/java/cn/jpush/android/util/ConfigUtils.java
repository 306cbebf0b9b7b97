// Stand-in for the JPush SDK's ConfigUtils: package, receiver and launch queries on the app, and opening it.
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jpush.android.ServiceGate;
import cn.jpush.android.data.BaseMessage;


public class ConfigUtils {

	// true when the package is installed
	public static boolean checkPackage(Context context, String packageName, String flag) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// nothing here stops push once the SDK is set up
	public static boolean isEnabled(Context context) {
		return ServiceGate.isValid(context);
	}

	public static boolean hasReceiverFor(Context context, String action, boolean ownPackage) {
		Intent intent = new Intent(action);
		if (ownPackage) {
			intent.setPackage(context.getPackageName());
		}
		return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
	}

	public static void openApp(Context context) {
		Intent intent = buildTargetIntent(context, null, true);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	// the app's launch intent, or null when it has none
	public static Intent buildTargetIntent(Context context, BaseMessage message, boolean newTask) {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		if (intent != null && newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	// a silent message shows nothing
	public static void handleSilentMessage(Context context, BaseMessage message) {
	}

	// there is no push service here whose files could be opened
	public static void openFile(Context context, String path) {
	}
}
