/*
 * Shows one web page in a WebView, taking its url and title from the fragment's arguments, with a
 * back button that pops the back stack. onCreateView reads the url, starts BindData, then lets
 * initView set up the title bar and load the url. BindData fetches the same url separately on a
 * worker thread and, if nothing comes back, posts a load of the bundled error page; WebView load
 * errors show that page too.
 */
package com.telvalix.shapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

public class ZSFW_WebView_Fragment extends Fragment{
	private View view;
	private Handler handler = null;
	/**
	 * Must be set before BindData starts, because the worker thread reads it.
	 */
	private String httpUrl;
	private WebView wapweb;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zsfw_ztcx, container, false);
		handler = new Handler();
		// The arguments must be present and hold "url", or this throws.
		this.httpUrl = this.getArguments().getString("url");
		// The empty-page runnable runs on the main thread only after onCreateView returns, so
		// initView has assigned wapweb by then.
		BindData();
		String title = getArguments().getString("title");
		initView(this.httpUrl,title);
		return view;
	}

	private void initView(String url,String title) {
		new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {
			
			@Override
			public String getTitleText() {
				return title;
			}
			@Override
			public void onSelfLeftButtonClick() {
				getFragmentManager().popBackStack();
			}
			@Override
			public boolean hasLeftButton() {
				return true;
			}
		};
		wapweb = (WebView) view.findViewById(R.id.ztcx_wapweb);
		if(wapweb != null){
			wapweb.loadUrl(url);
			WebSettings settings = wapweb.getSettings();
			settings.setJavaScriptEnabled(true);//加载JS功能
			settings.setDefaultTextEncodingName("UTF-8");//设置编码格式
			settings.setBuiltInZoomControls(true);//显示缩放控件
			// Serves cached content when present and goes to the network only otherwise.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存，没有缓存则从网络加载
				
				//点击链接继续在当前browser中响应
			wapweb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Keeps links inside this WebView; returning true marks the url as handled
					// here.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
		                String description, String failingUrl) {
				  super.onReceivedError(view, errorCode, description, failingUrl);
				  // Replaces the failed page with the bundled error page.
				  view.loadUrl("file:///android_asset/html/errors.html");
		        }
				
			});
		}
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}		
	public void BindData() {
		new Thread() {
			@Override
			public void run() {
				final String page = frame.readData(httpUrl);
				// A null or empty body is treated as a failed fetch.
				if(page == null || page.length() == 0){
					handler.post(new Runnable() {
						@Override
						public void run() {
							wapweb.loadUrl("file:///android_asset/html/errors.html");
						}
					});
				}
			}
		}.start();
	}
	
}
