// Stand-in for the JPush SDK's PushService state: there is no push service in this build, so it is never active.
package cn.jpush.android.service;

public class PushService {

	public static boolean restartEnabled;
	public static boolean pendingStart;
	private static boolean active;

	public static boolean isActive() {
		return active;
	}
}
