/*
 * Static helpers for a blocking HTTP GET that returns the body as a UTF-8 string, for converting
 * Unix seconds to dates and dp to pixels, and for giving AutoGetMoreListView a shared look.
 * readData opens the connection, checks the status code and passes the input stream to readBytes,
 * which drains and closes it. Each failure path logs through log and returns "", so an empty body
 * and a failure give the same result.
 */
package com.telvalix.shapp.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.telvalix.shapp.constant.SHAppConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import tool.AutoGetMoreListView;

/**
 * 网络读取、时间换算和尺寸换算的静态工具。readData 是同步的，只在工作线程里调用。
 */
public final class frame {

	private frame() {
	}

	/**
	 * GET 请求，返回 UTF-8 解码的响应内容；连接失败或响应码不是 CODE_SUCCESS 时返回 ""。
	 * @param url 请求地址
	 */
	public static String readData(String url) {
		// Declared outside the try so that finally can disconnect even when the status check or
		// the read throws. It stays null if new URL or openConnection threw.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read wait at most this long. A timeout throws, and the catch
			// below turns it into "".
			conn.setConnectTimeout(SHAppConstant.REQUEST_TIME_OUT);
			conn.setReadTimeout(SHAppConstant.REQUEST_TIME_OUT);
			conn.setRequestMethod("GET");
			// getResponseCode can itself throw, for example when the connection is refused. The
			// second call on the next line reuses the stored code.
			if (conn.getResponseCode() != SHAppConstant.CODE_SUCCESS) {
				log("请求失败:" + conn.getResponseCode() + " " + url);
				return "";
			}
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return new String(readBytes(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			// Also catches a malformed or null url, because new URL throws inside the try.
			log("请求异常:" + url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读完输入流并关闭它
	 */
	static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 only at end of stream and may fill fewer than 4096 bytes, so only len
		// bytes are copied. An empty stream gives an empty array.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}

	/**
	 * 输出调试信息
	 */
	public static void log(String data) {
		LogUtil.log(data);
	}

	/**
	 * 当前unix时间（秒）
	 */
	public static long now() {
		// Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * unix时间（秒）按格式转换成日期字符串
	 * @param time unix时间（秒）
	 * @param format 例如 "MM月dd日 HH:mm"
	 */
	public static String unix2date(long time, String format) {
		// The formatter uses the default locale and time zone. A new one is built on each call, so
		// concurrent callers share no formatter state.
		return new SimpleDateFormat(format).format(new Date(time * 1000));
	}

	/**
	 * 列表的统一外观：无缓存底色、透明选中背景、无边缘渐隐
	 */
	public static void adjustListView(AutoGetMoreListView listView) {
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * dp 转 px
	 */
	public static float dip2px(Context context, float dpValue) {
		// The 0.5f rounds when the caller casts to int. For example, 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, which casts to 5. The returned float still includes the offset.
		return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
	}
}
