/*
 * Downloads one image and decodes it, optionally at reduced resolution. A response other than
 * CODE_SUCCESS or an IOException gives null.
 */
package com.telvalix.shapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvalix.shapp.constant.SHAppConstant;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片
 */
public class ImageGetFromHttp {

	/**
	 * 下载并解码图片，scale小于1时按比例缩小采样；下载失败时返回null
	 * @param url 图片地址
	 * @param scale 缩放比例
	 */
	public static Bitmap downloadBitmap(String url, float scale) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(SHAppConstant.REQUEST_TIME_OUT);
			conn.setReadTimeout(SHAppConstant.REQUEST_TIME_OUT);
			if (conn.getResponseCode() != SHAppConstant.CODE_SUCCESS) {
				return null;
			}
			byte[] data = frame.readBytes(conn.getInputStream());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The sample size is 1/scale truncated: 0.5 gives 2, and 0.3 gives 3.33, which becomes
			// 3. A scale of 0 or less, or of 1 and above, keeps full size with 1.
			opts.inSampleSize = (scale > 0 && scale < 1) ? (int) (1 / scale) : 1;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IOException e) {
			LogUtil.log("图片下载失败:" + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
