/*
 * A centred loading dialog that shows a message. Unlike the other dialogs here it does not call
 * setCancelable(false), and it dims the background less. The message is set at construction and
 * can be replaced later by setMessage.
 */
package com.telvalix.shapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;

public class CustomProgress extends Dialog {

	public CustomProgress(Context context,String msg) {
		this(context, R.style.CustomProgressDialog,msg);
	}

	public CustomProgress(Context context, int theme,String msg) {
		super(context, theme);
		this.setContentView(R.layout.loading_dialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		TextView messageView = findViewById(R.id.id_tv_loadingmsg);
		if(messageView!=null){
			messageView.setText(msg);
		}
		
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置对话框的模糊度
		wl.dimAmount = 0.12f;
		window.setAttributes(wl);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void setMessage(String msg) {
		// The text view is looked up again on each call, and the message is set only if the layout
		// has it.
		TextView messageView = findViewById(R.id.id_tv_loadingmsg);
		if(messageView!=null){
			messageView.setText(msg);
		}
	}
}
