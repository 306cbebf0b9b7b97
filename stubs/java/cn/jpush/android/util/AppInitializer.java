// Stand-in for the JPush SDK's AppInitializer: sets the push SDK up for the app, as JPushInterface.init does.
package cn.jpush.android.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class AppInitializer {

	public static void init(Context context) {
		JPushInterface.init(context);
	}
}
