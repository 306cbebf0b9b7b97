// Stand-in for the JPush SDK's ServiceIntents: the commands about an added or replaced package.
package cn.jpush.android.service;

import android.content.Intent;
import android.net.Uri;

public class ServiceIntents {

	public static Intent forPackage(String packageName) {
		return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null));
	}

	public static Intent forPackageUpdate(String packageName) {
		return new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.fromParts("package", packageName, null));
	}
}
