/*
 * JavaScript bridge for pages hosted either in MainActivity or in WebView_Activity, depending on
 * the method. showToast and the one-argument gotoWeb cast mContext to MainActivity, while the
 * two-argument gotoWeb casts it to WebView_Activity. A call whose context is of the other type
 * throws.
 */
package com.telvalix.shapp.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.webkit.JavascriptInterface;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.activity.WebView_ButtonActivity;
import com.telvalix.shapp.util.ResUtil;

public class JsCallAndroidInterfaceBySBZW {
	Context mContext;
    FragmentManager fm;

	public JsCallAndroidInterfaceBySBZW(Context context,FragmentManager fragmentManager) {
		this.mContext = context;
        this.fm = fragmentManager;
	}

    public JsCallAndroidInterfaceBySBZW(WebView_Activity webViewActivity, android.app.FragmentManager fragmentManager) {

    }

    @JavascriptInterface
	public void showToast(String message){
		((MainActivity)mContext).showInfoDialog(message);
	}

	@JavascriptInterface
	public void gotoWeb(String url){
		MainActivity activity = (MainActivity)mContext;
		Intent intent = new Intent();
		intent.putExtra("title",ResUtil.getString(mContext, R.string.str_title_sbzw));
		intent.putExtra("url",url);
		intent.setClass(mContext,WebView_ButtonActivity.class);
		activity.startActivityForResult(intent,1000);
	}
    @JavascriptInterface
    public void gotoWeb(String title, String url) {
        WebView_Activity activity = (WebView_Activity) mContext;
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(activity, WebView_Activity.class);
        activity.startActivityForResult(intent, 1000);
    }
}
