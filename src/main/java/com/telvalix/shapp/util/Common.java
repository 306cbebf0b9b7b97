/*
 * Bundles helpers for one Activity: a centered toast, a JSON fetch with a SharedPreferences cache
 * and status unwrapping, three-level image loading, and a screen-based scale factor. getJson calls
 * _getJson, which reads the cache or fetches with frame.readData and then writes the result back.
 * getBitmap checks memory, then file, then network, and fills the faster caches on the way back.
 * The rate computed in the constructor feeds both getBitmap and rate(int).
 */
package com.telvalix.shapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Common extends Activity {
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	public SharedPreferences webData;
	private Context myActivity;// 回调this
	private float rate;
	private Toast myToast;
	/**
	 * The context must be an Activity, because initRate and getDisplay cast it; myActivity is
	 * assigned first because initRate reads it.
	 */
	public Common(Context context) {
		myActivity = context;
		rate = initRate();
		webData = myActivity.getSharedPreferences("webData_shanghai",
				Context.MODE_PRIVATE);
		fileCache = new ImageFileCache();
		memoryCache = new ImageMemoryCache(myActivity);
	}

	/**
	 * 显示toast，用于提示消息
	 * @param data 消息内容
	 */
	public void showToast(String data) {
		myToast = Toast.makeText(myActivity, data, Toast.LENGTH_SHORT);
		myToast.setGravity(Gravity.CENTER, 0, 0);
		myToast.show();
	}

	/**
	 * An empty key turns off the cache read, but the fetched data is still written under "" and
	 * "_time".
	 */
	public String _getJson(String key, String url) {
		String jsonString = "";
		frame.log(url);
		//如果缓存Key值为空，则直接根据url重新获取数据
		if (key.equals("")) {
			jsonString = "";
		} else {
			jsonString = readCache(key);
		}
		// Both a cache miss and an empty key lead to a fetch; a fetched body of "[]" is not
		// cached, so it is fetched again next time.
		if (jsonString.equals("")) {
			jsonString = frame.readData(url);
			if (!jsonString.trim().equals("[]")) {
				// The whole response is cached, not just its data part, so getJson unwraps cached
				// and fresh replies the same way.
				writeCache(key, jsonString);
				writeCache(
						key + "_time",
						frame.unix2date(
								frame.now(),
								"MM\u6708dd\u65e5 HH:mm")); //转换时间
			}
		}
		return jsonString;
	}

	public String getJson(String key, String url) {
		String reply = _getJson(key, url);
		String result = "";
		try {
			JSONObject json = new JSONObject(reply);
			// A reply of {"status":"1","data":...} returns the data text, and any other status
			// gives "[]"; a non-numeric status throws NumberFormatException, which falls to the
			// Throwable branch and returns the raw reply.
			int status = Integer.parseInt(json.getString("status"));
			if (status == 1) {
				//status = 1 则认为成功返回结果，返回数据部分
				result = json.getString("data");
			} else {
				String msg = json.getString("msg");
				if (msg.equals("illegal time")) {
					frame.log("时间非法");
				} else if (msg.equals("fail to confirm")) {
					frame.log("验证失败");
				} else if (msg.equals("null data")) {
					frame.log("没有数据");
				} else if (msg.equals("lack of parameter")) {
					frame.log("缺少参数");
				}
				result = "[]";
			}
		} catch (JSONException e) {
			frame.log("json转换失败");
			result = "[]";
		} catch (Throwable e) {
			// 其他异常时返回原始数据
			return reply;
		}
		return result;
	}

	/**
	 * 缓存数据读取
	 * @param key url的MD5值
	 * @return
	 */
	public String readCache(String key) {
		return webData.getString(key, "");
	}

	/**
	 * 将数据写入缓存
	 * @param key    url的MD5值
	 * @param value  返回数据
	 */
	public void writeCache(String key, String value) {
		webData.edit().putString(key, value).commit();
	}

	/**
	 * 图片获取
	 * @param src 图片url
	 * @param w 图片宽度
	 */
	public Bitmap getBitmap(String src, int w) {
		Bitmap bitmap = null;
		// Spaces are encoded first, so the same URL string serves as the memory key, the file key
		// and the download address.
		src = src.replaceAll(" ", "%20");
		/**
		 * 内存中是否存在图片,存在则直接返回
		 */
		bitmap = memoryCache.getBitmapFromCache(src);
		if (bitmap == null) {
			try {
				bitmap = fileCache.getImage(src);
			} catch (OutOfMemoryError om) {
				frame.log("内存溢出");
			}
			/**
			 * 文件缓存中是否存在图片,存在则加入到内存中返回
			 */
			if (bitmap == null) {
				/**
				 * 加载图片
				 */
				try {
					double target = Math.pow(rate * 480.0F, 2);
					// With rate 1 and w 360: 480 squared is 230400, divided by 320 gives 720, and
					// divided by 360 gives a scale of 2.0; the division is done in double, so a w
					// of 0 gives an infinite scale instead of an exception.
					float scale = (float) (target / 320.00 / w);
					bitmap = ImageGetFromHttp.downloadBitmap(src, scale);
				} catch (IllegalArgumentException e) {
					frame.log(src + "url异常，图片获取失败");
				} catch (OutOfMemoryError om) {
					bitmap = null;
					frame.log("内存溢出");
				}

				/**
				 * 图片未从网络获取时，则不缓存到内存
				 */
				if (bitmap != null) {
					frame.log("img_" + src + ":网络获取");
					fileCache.saveBitmap(bitmap, src);
					memoryCache.addBitmapToCache(src, bitmap);
				}
			} else {
				frame.log("img_" + src + ":文件缓存");
				/**
				 * 从文件中获取到图片时刷新到内存中
				 */
				memoryCache.addBitmapToCache(src, bitmap);
			}
		} else {
			frame.log("img_" + src + ":内存缓存");
		}
		return bitmap;
	}

	/**
	 * 获取dpi放大比例
	 * @return
	 */
	public float initRate() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) myActivity).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		double mShowPix = dm.widthPixels * dm.density;
		double refDpi = 320;
		// Example: a screen 720 pixels wide at density 2 gives 1440; 1440 × 320 = 460800, whose
		// square root is about 678.8, and dividing by 480 gives about 1.414.
		double target = Math.pow((int) mShowPix * refDpi, 0.5);
		return (float) target / (160 * 3);
	}

	@Override
	public Display getDisplay() {
		// Returns the display of the Activity passed in, not of this object.
		return ((Activity) myActivity).getWindowManager().getDefaultDisplay();
	}

	public int rate(int w) {
		// Truncates toward zero: with rate 1.414, rate(100) is 141.
		return (int) (rate * w);
	}
}
