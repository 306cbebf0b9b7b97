/*
 * Static view helpers: an icon beside a TextView's text, lenient int parsing, slide animations, a
 * WebView snapshot and closing an activity. All four slide methods go through move, which sets the
 * final visibility as soon as the animation starts.
 */
package com.telvalix.shapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 视图相关的静态工具。显示/隐藏动画在开始时就设好最终的可见性。
 */
public class ViewUtil {

	/**
	 * 设置文本右侧图标
	 */
	public static void setViewRightDrawable(Context context, TextView textView, int drawableRes) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The icon gets its intrinsic size, and the three other sides are cleared, so any earlier
		// left, top or bottom icon is removed.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	/**
	 * 设置按钮上方图标
	 */
	public static void setBtnTopDrawable(Context context, TextView textView, int drawableRes) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	/**
	 * 字符串转整数，空值或格式错误时返回0
	 */
	public static int strToInt(String str) {
		try {
			// Trimming lets " 42 " give 42. "4.2", "", null and values out of int range such as
			// "3000000000" all reach the catch and give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 向下滑出并隐藏
	 */
	public static void hideToBottom(View view, int duration) {
		move(view, 0, 1, duration, View.GONE);
	}

	/**
	 * 向上滑出并隐藏
	 */
	public static void hideToTop(View view, int duration) {
		move(view, 0, -1, duration, View.GONE);
	}

	/**
	 * 从上方滑入显示
	 */
	public static void showFromTop(View view, int duration) {
		move(view, -1, 0, duration, View.VISIBLE);
	}

	/**
	 * 从下方滑入显示
	 */
	public static void showFromBottom(View view, int duration) {
		move(view, 1, 0, duration, View.VISIBLE);
	}

	private static void move(View view, float fromY, float toY, int duration, int visibility) {
		// RELATIVE_TO_SELF values are fractions of the view's own height, so hideToBottom moves
		// from 0 to one full height below, and showFromTop moves from one height above to 0.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(duration);
		view.startAnimation(anim);
		// The parent keeps drawing a hidden child while its animation runs.
		view.setVisibility(visibility);
	}

	/**
	 * 截取网页当前显示区域，视图尚未布局时返回null
	 */
	public static Bitmap captureWebView(WebView webView) {
		if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
			return null;
		}
		// RGB_565 uses 2 bytes per pixel and has no alpha, so a 1080x1920 view needs 4,147,200
		// bytes.
		Bitmap bmp = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
		webView.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * 返回上一页
	 */
	public static void backToPrePage(Activity activity) {
		activity.finish();
	}
}
