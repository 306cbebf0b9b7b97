// Stand-in for the Baidu map SDK's SDKInitializer: the Application's start-up call; there is no map engine to load here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
		// nothing to load: the stand-in map keeps its state in plain objects
	}
}
