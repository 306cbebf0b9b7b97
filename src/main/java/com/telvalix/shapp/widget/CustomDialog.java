/*
 * A centred, non-cancelable dialog with a single OK button. The button calls btnokOnClick, which
 * hides the dialog by default and can be overridden. setMessage fills the title and message views
 * of the inflated layout.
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

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		this(context, R.style.CustomProgressDialog);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.infotip_dialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(false);

		// The layout must contain this button, because the listener is attached without a null
		// check.
		Button btn = (Button) findViewById(R.id.btn_ok_msgtip);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnokOnClick();
			}
		});
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置对话框的模糊度
		wl.dimAmount = 0.25f;
		window.setAttributes(wl);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 点击Dialog确定按钮事件
	 */
	public void btnokOnClick() {
		this.hide();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void setMessage(String title, String msg) {
		// Both views are looked up again on each call, and each one is set only if the layout has
		// it.
		TextView titleView = findViewById(R.id.txt_tip_title);
		if (titleView != null) {
			titleView.setText(title);
		}
		TextView messageView = findViewById(R.id.txt_tip_msg);
		if (messageView != null) {
			messageView.setText(msg);
		}
	}

}
