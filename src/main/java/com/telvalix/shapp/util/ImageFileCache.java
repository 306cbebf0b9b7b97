/*
 * Stores downloaded bitmaps as files under SHAppConstant.imgPath, one file per url. The name is
 * built in getPath, so the same url always maps to the same file. saveBitmap writes PNG, and
 * getImage decodes it back or returns null on a miss.
 */
package com.telvalix.shapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvalix.shapp.constant.SHAppConstant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件缓存，存放在 SHAppConstant.imgPath 下，文件名为url的MD5
 */
public class ImageFileCache {

	private static final String CACHE_SUFFIX = ".cach";

	/**
	 * 从文件缓存中获取图片，没有时返回null
	 */
	public Bitmap getImage(String url) {
		File file = new File(getPath(url));
		if (!file.exists()) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		// A file that will not decode is deleted, so later calls miss cleanly instead of failing
		// again.
		if (bmp == null) {
			file.delete();
		} else {
			// Touching the modification time marks the file as recently used.
			file.setLastModified(System.currentTimeMillis());
		}
		return bmp;
	}

	/**
	 * 将图片存入文件缓存
	 */
	public void saveBitmap(Bitmap bm, String url) {
		if (bm == null) {
			return;
		}
		try {
			File dir = new File(SHAppConstant.imgPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(getPath(url));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			LogUtil.log("图片缓存写入失败:" + url + " " + e);
		}
	}

	private String getPath(String url) {
		return SHAppConstant.imgPath + MD5.md5(url) + CACHE_SUFFIX;
	}
}
