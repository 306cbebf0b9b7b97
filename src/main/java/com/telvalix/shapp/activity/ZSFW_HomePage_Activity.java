package com.telvalix.shapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

public class ZSFW_HomePage_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setTitleText runs, since findViewById returns null until
		// the content view exists.
		setContentView(R.layout.zsfw_homepage);
		setTitleText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
	/**
	 * 初始化页面title
	 * */
	private void setTitleText() {
		TextView tvTopTitle = (TextView) findViewById(R.id.titleTextView);
		tvTopTitle.setText(this.getResources().getString(
				R.string.str_title_zsfw));
	}
}
