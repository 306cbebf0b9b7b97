/*
 * Holds decoded bitmaps in memory by url and evicts the least recently used ones once their total
 * bytes pass the budget set in the constructor.
 */
package com.telvalix.shapp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，大小为应用可用内存的1/8
 */
public class ImageMemoryCache {

	private LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// memClass is in megabytes, so 64 gives 1024*1024*64/8 = 8,388,608 bytes.
		int cacheSize = 1024 * 1024 * memClass / 8;
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in bytes, row bytes times height, to match the byte budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 从缓存中获取图片，没有时返回null
	 */
	public Bitmap getBitmapFromCache(String url) {
		return mLruCache.get(url);
	}

	/**
	 * 添加图片到缓存
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			mLruCache.put(url, bitmap);
		}
	}
}
