/*
 * Reads whole files or assets as UTF-8 text, writes text, and saves bitmaps as JPEG. The four I/O
 * methods catch every exception and only log it. On failure the asset reader returns "" while the
 * file reader returns null, so with the file reader a missing file (null) differs from an empty
 * one ("").
 */
package com.telvalix.shapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件读写工具
 */
public class FileUtility {

	/**
	 * SD卡根目录，结尾不带分隔符
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 读取assets里的文本文件（UTF-8），失败时返回""
	 * @param fileName 例如 "html/webtip.html"
	 */
	public static String getStringFromAssetFile(String fileName, Context context) {
		try {
			return readStream(context.getAssets().open(fileName));
		} catch (Exception e) {
			LogUtil.log("读取asset失败:" + fileName + " " + e);
			return "";
		}
	}

	/**
	 * 读取文件内容（UTF-8），文件不存在或读取失败时返回null
	 */
	public static String readerDataFromFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			return readStream(new FileInputStream(file));
		} catch (Exception e) {
			LogUtil.log("读取文件失败:" + path + " " + e);
			return null;
		}
	}

	/**
	 * 写入（覆盖）文件，目录不存在时创建
	 */
	public static void writeDataToFile(String data, String path) {
		try {
			File file = new File(path);
			// A bare name such as "cache.json" has no parent, so no directory is created for it.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			// Any earlier content is replaced, because the stream is opened without append.
			fos.write(data.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			LogUtil.log("写入文件失败:" + path + " " + e);
		}
	}

	/**
	 * 以JPEG压缩保存图片
	 */
	public static void compressAndSaveBitmapToSDCard(Bitmap bmp, String path, int quality) {
		try {
			// Unlike writeDataToFile, this creates no directories, so the parent of path must
			// already exist.
			FileOutputStream fos = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (Exception e) {
			LogUtil.log("保存图片失败:" + path + " " + e);
		}
	}

	private static String readStream(InputStream is) throws Exception {
		return new String(frame.readBytes(is), "UTF-8");
	}
}
