/*
 * Builds a cache file path from the app's JSON cache root, the URL's MD5 hex and ".dat".
 */
package com.telvalix.shapp.util;

import com.telvalix.shapp.application.CNSHApplication;

import java.io.File;

public class CommUtil {

	public static String defineCachePath(String url){
		return CNSHApplication.getInstance().getJsonFileCacheRootDir() + File.separator
				+ MD5.md5(url) + ".dat";
	}
}
