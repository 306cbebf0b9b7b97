/*
 * Shows images through the ImageLoader singleton with one shared option set, and downloads files
 * to disk on a background thread. Both display overloads cache in memory and on disk; the listener
 * version only adds callbacks. getFile returns at once and reports nothing back, so a failure
 * shows only in the log.
 */
package com.telvalix.shapp.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvalix.shapp.constant.SHAppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载工具，基于CNSHApplication里配置好的ImageLoader。不使用ImageView的tag，调用方自己在tag里存数据。
 */
public class ImageUtil {

	/**
	 * Built once and shared by both overloads, so a change here affects every image shown through
	 * this class.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static void getImgByImageLoader(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void getImgByImageLoader(String url, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	/**
	 * 在后台线程下载文件到 SHAppConstant.filePath，文件名取url最后一段
	 */
	public static void getFile(final String url) {
		new Thread() {
			public void run() {
				try {
					File dir = new File(SHAppConstant.filePath);
					dir.mkdirs();
					// The name is everything after the last "/", so a url ending in
					// ".../doc/form.pdf" saves as "form.pdf", and an existing file with that name
					// is overwritten.
					File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(SHAppConstant.REQUEST_TIME_OUT);
					conn.setReadTimeout(SHAppConstant.REQUEST_TIME_OUT);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					LogUtil.log("下载失败:" + url + " " + e);
				}
			}
		}.start();
	}
}
