// Stand-in for the JPush SDK's ServiceInterface: calls into the push service and its server, which this build lacks; downloads restart DownloadService.
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.BaseMessage;

public class ServiceInterface {

	// no push service to start, command, resume or tell about the network; no server to report to
	public static void startPushServiceDelayed(Context context, int delayMs) {
	}

	public static void sendCommand(Context context, Intent command) {
	}

	public static void reportStatus(String id, int code, Context context) {
	}

	public static void reportAction(String id, int code, Context context) {
	}

	public static void resumePushService(Context context) {
	}

	public static void onNetworkLost(Context context) {
	}

	public static void onNetworkAvailable(Context context) {
	}

	public static boolean isServiceRunning(Context context) {
		return PushService.isActive();
	}

	// hands the task back to DownloadService under the extra key it reads
	public static void resumeDownload(Context context, BaseMessage message) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(DownloadService.strings[1], message);
		context.startService(intent);
	}
}
