/*
 * A centred, non-cancelable two-button dialog whose title, body and button labels come from
 * overridable getters that the constructor reads once. Subclasses change the text by overriding
 * those getters and change the actions by overriding btnLeftOnClick and btnRightOnClick. By
 * default the left button does nothing and the right one hides the dialog. setMessage replaces the
 * body text after construction.
 */
package com.telvalix.shapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;

public class CommonDialog extends Dialog {
	public Context mContext;
	private TextView title_tv;
	private TextView content_tv;

	public CommonDialog(Context context) {
		this(context, R.style.CustomProgressDialog);
		// Only this one-argument path assigns mContext; the (context, theme) constructor leaves it
		// null.
		this.mContext = context;
	}

	/**
	 * The getters are called from here, before a subclass's own field initializers run, so an
	 * override must not depend on its subclass's fields.
	 */
	public CommonDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.common_dialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The back key and outside taps do not close the dialog, so only the button actions can
		// close it.
		setCancelable(false);

		title_tv = (TextView) findViewById(R.id.tvDialogTitle);
		content_tv = (TextView) findViewById(R.id.tvDialogContent);
		// Each view is filled only if the layout contains it; a missing view is skipped rather
		// than failing.
		if (title_tv != null) {
			title_tv.setText(getTitleText());
		}
		if (content_tv != null) {
			content_tv.setText(getContentText());
		}

		Button btn_left = (Button) findViewById(R.id.btn_left_dialog);
		if (btn_left != null) {
			btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnLeftOnClick();
				}
			});
			btn_left.setText(getLeftText());
		}

		Button btn_right = (Button) findViewById(R.id.btn_right_dialog);
		if (btn_right != null) {
			btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnRightOnClick();
				}
			});
			btn_right.setText(getRightText());
		}

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置对话框的模糊度
		wl.dimAmount = 0.25f;
		window.setAttributes(wl);
		// A transparent window background means only the layout's own drawing shows, with no
		// default dialog frame.
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 点击Dialog左边按钮事件
	 */
	public void btnLeftOnClick() {

	}

	/**
	 * 点击Dialog右边按钮事件
	 */
	public void btnRightOnClick() {
        // hide() keeps the dialog attached, so the same instance can be shown again with show().
        this.hide();
	}

	public void setMessage(String message) {
		if (content_tv != null) {
			content_tv.setText(message);
		}
	}

	/**
	 * 取消自动居中
	 */
	public void setMessageLeft() {
		if (content_tv != null) {
			// Padding is in pixels: a 60 px left inset, with text aligned left and centred
			// vertically instead of centred horizontally.
			content_tv.setPadding(60, 0, 0, 0);
			content_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * 重载此类设置标题
	 * 
	 * @return String
	 */
	public String getTitleText() {
		return "信息提示";
	}

	/**
	 * 设置 Dialog 左边按钮文字
	 * 
	 * @return
	 */
	public String getLeftText() {
		return "更新";
	}

	/**
	 * 设置 Dialog 右边按钮文字
	 * 
	 * @return
	 */
	public String getRightText() {
		return "取消";
	}

	/**
	 * 设置Dialog显示内容
	 * 
	 */
	public String getContentText() {
		return "内容";
	}
}
