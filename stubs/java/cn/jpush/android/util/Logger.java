// Stand-in for the JPush SDK's Logger: the push handlers' log calls; the level calls carry no message, so they write nothing.
package cn.jpush.android.util;

import android.util.Log;

public class Logger {

	public static void debug() {
	}

	public static void info() {
	}

	public static void warn() {
	}

	public static void error() {
	}

	public static void verbose() {
	}

	public static void exception() {
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
