// Stand-in for the JPush SDK's ReceiverHelper: the receiver keeps no state of its own here, so there is nothing to reset.
package cn.jpush.android.util;

import android.content.Context;

public class ReceiverHelper {

	public static void reset(Context context) {
	}
}
