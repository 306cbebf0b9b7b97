/*
 * A centred, non-cancelable dialog that calls a stored phone number. The call button starts an
 * ACTION_CALL intent for "tel:" plus myPhone, and the cancel button hides the dialog. myPhone is
 * read when the button is clicked, so a later setMessage(message, phone) changes which number is
 * dialled.
 */
package com.telvalix.shapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;

/**
 * 服务热线拨号框
 *
 */
public class HotLineCallDialog extends Dialog {
	public String myPhone;

	public Context mContext;

	public HotLineCallDialog(Context context, String phone) {
		this(context, R.style.CustomProgressDialog);
		// Only this constructor assigns mContext and myPhone, and it does so after the theme
		// constructor has wired the buttons; the call button needs mContext to be set before it is
		// clicked.
		this.mContext = context;
		this.myPhone = phone;
	}

	public HotLineCallDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.zsfw_hotlinecall);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(false);

		Button btnCall = (Button) findViewById(R.id.btnCall);
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用intent启动拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + myPhone));
                mContext.startActivity(intent);  
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnCancelOnClick();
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
	 * 点击Dialog取消按钮事件
	 */
	public void btnCancelOnClick() {
		// hide() keeps the dialog attached, so the same instance can be shown again.
		this.hide();
	}

	public void setMessage(String message) {
		TextView content_tv = (TextView) findViewById(R.id.tvDialogContent);
		if (content_tv != null) {
			content_tv.setText(message);
		}
	}
	
	/**
	 * Replaces both the shown text and the number the call button will dial.
	 */
	public void setMessage(String message,String phone) {
		TextView content_tv = (TextView) findViewById(R.id.tvDialogContent);
		if (content_tv != null) {
			content_tv.setText(message);
		}
		this.myPhone=phone;
	}
}
