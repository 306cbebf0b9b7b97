package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.NetUtil;
import com.telvalix.shapp.widget.CommonTitleView;

/**
 * Shows a page chosen by the "url" extra: a local file or web page, an offline error page, or
 * plain text wrapped in an asset template.
 */
public class ErrorTip_WebView_Activity extends Activity {

	private WebView wapweb = null; 
	private String Url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsfw_ztcx);
		Intent intent = getIntent();
		this.Url = intent.getStringExtra("url");
		final String title = intent.getStringExtra("title");		
		initView(title);	
		BindData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void initView(final String title) {
		new CommonTitleView(this, this.findViewById(R.id.commonTitle)){
			@Override
			public String getTitleText() {
				return title;
			}
			@Override
			public void onSelfLeftButtonClick() {
				// The caller receives result code 500 along with the same intent that started this
				// screen.
				setResult(500, getIntent());
				finish();
			}
			@Override
			public boolean hasLeftButton() {
				return true;
			}
		};
	}
	
	private void BindWebView(String url) {
		wapweb = (WebView) this.findViewById(R.id.ztcx_wapweb);
		if (wapweb != null) {
			wapweb.loadUrl(url);
			WebSettings webSettings = wapweb.getSettings();	
			webSettings.setJavaScriptEnabled(false);
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setBuiltInZoomControls(false);
			// Returning true after loading the link in this same view keeps link navigation inside
			// this WebView.
			wapweb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}
	}
	
	private void setWebViewContent(String content) {
		wapweb = (WebView) this.findViewById(R.id.ztcx_wapweb);
		if (wapweb != null) {
			String html = FileUtility.getStringFromAssetFile("html/webtip.html", this);
			// The asset template is a format string, so it needs a specifier for the message; the
			// message itself may contain '%' because it is passed as an argument.
			html = String.format(html, content);
			wapweb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		
	}
	
	public void BindData() {
		
		if(this.Url.indexOf("file:///")==0)
		{//查看本地的html页面	
			this.BindWebView(this.Url);
		}
		else if(!NetUtil.isNetworkAvailable(this))
		{//访问网络存在问题跳转到提示页面，这里打开本地的错误友好提示页面提示用户	
			this.BindWebView("file:///android_asset/html/errors.html");
		}
		else if (this.Url.indexOf("http") == -1 && this.Url.length() > 0) {
			// show message
			this.setWebViewContent(this.Url);
		}
		else
		{//打开网页
			this.BindWebView(this.Url);
		}
		
	}
	
}
