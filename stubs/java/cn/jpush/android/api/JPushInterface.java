// Stand-in for the JPush SDK's JPushInterface: keeps the debug flag, the context, the alias and the tags it is given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static boolean debugMode;
	private static Context context;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only keeps the application context; JPush's own init also starts its push service.
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	// A null alias or null tags leave that one as it was; an empty set clears the tags.
	public static void setAliasAndTags(Context ctx, String newAlias, Set<String> newTags) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
		}
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	// the application context given to init, or null before it
	public static Context getContext() {
		return context;
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}
}
