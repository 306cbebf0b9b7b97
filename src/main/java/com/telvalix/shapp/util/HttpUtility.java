/*
 * Sends one blocking JSON POST and returns the reply body as text. An exception, a response code
 * other than CODE_SUCCESS and an empty reply all give "".
 */
package com.telvalix.shapp.util;

import com.telvalix.shapp.constant.SHAppConstant;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求，只在工作线程里调用
 */
public class HttpUtility {

	/**
	 * POST请求，请求体和响应都按charset编码；失败或响应码不是 CODE_SUCCESS 时返回""
	 * @param url 请求地址
	 * @param body 请求内容，例如JSON字符串
	 * @param charset 例如 "UTF-8"
	 */
	public static String post(String url, String body, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(SHAppConstant.REQUEST_TIME_OUT);
			conn.setReadTimeout(SHAppConstant.REQUEST_TIME_OUT);
			conn.setRequestMethod("POST");
			// Must be set before getOutputStream, which otherwise throws because the connection
			// would not send a body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes(charset));
			os.close();
			// The body is fully written and closed first; asking for the response code is what
			// completes the exchange.
			if (conn.getResponseCode() != SHAppConstant.CODE_SUCCESS) {
				LogUtil.log("请求失败:" + conn.getResponseCode() + " " + url);
				return "";
			}
			return new String(frame.readBytes(conn.getInputStream()), charset);
		} catch (Exception e) {
			LogUtil.log("请求异常:" + url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
