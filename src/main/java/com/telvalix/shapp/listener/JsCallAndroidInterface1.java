/*
 * Lets JavaScript in a WebView hide or show a native title view and show a long toast. Bridge
 * calls arrive on a thread other than the UI thread, so each method posts its work through
 * webView.post, where views can be changed.
 */
package com.telvalix.shapp.listener;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class JsCallAndroidInterface1 {
	private WebView webView;

	private View titleView;
	Context mContext;
	public JsCallAndroidInterface1(Context context, WebView webview,
			View titleView) {
		this.mContext = context;
		this.webView = webview;
		this.titleView = titleView;
	}

	@JavascriptInterface
	public void HideHeader(final boolean hide) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (hide) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setVisibility(View.VISIBLE);
				}

			}
		});
	}
	
	@JavascriptInterface
	public void showMsg(final String msg) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
