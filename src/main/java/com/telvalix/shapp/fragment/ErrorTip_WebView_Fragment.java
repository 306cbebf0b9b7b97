package com.telvalix.shapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.NetUtil;
import com.telvalix.shapp.widget.CommonTitleView;

public class ErrorTip_WebView_Fragment extends Fragment{
	private View view;
	private WebView wapweb;
	private String Url;//系统地址
	private int tabid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zsfw_ztcx, container, false);
		Intent intent = getActivity().getIntent();
        tabid = intent.getIntExtra("tabid", 0);
        Url = intent.getStringExtra("url");
        
        String title = intent.getStringExtra("title");
        initView(title);
        BindData();
		return view;
	}
	private void initView(final String title){
		new CommonTitleView(getActivity(),view.findViewById(R.id.commonTitle)){
			public String getTitleText() {
				return title;
			}
			@Override
			public boolean hasLeftButton() {
				FragmentManager fragmentManager = getFragmentManager();
				if (tabid == SHAppConstant.POSITION_ZSFW) {
					setBackFragment(fragmentManager,new ZSFW_HomePage_Fragment(),
							SHAppConstant.TAG_ZSFW);
				}else if(tabid == SHAppConstant.POSITION_ZJHD){
					setBackFragment(fragmentManager,new ZJHD_HomePage_Fragment(),
							SHAppConstant.TAG_ZJHD);
				}else if(tabid == SHAppConstant.POSITION_SBZW){
					setBackFragment(fragmentManager,new SBZW_HomePage_Fragment(),
							SHAppConstant.TAG_SBZW);
				}else if(tabid == SHAppConstant.POSITION_WD){
					setBackFragment(fragmentManager,new WD_HomePage_Fragment(),
							SHAppConstant.TAG_WD);
				}
				return true;
			}
		};
	}
	private void BindWebView(String url){
		wapweb = (WebView)view.findViewById(R.id.ztcx_wapweb);
		if (wapweb != null) {
			wapweb.loadUrl(url);
			WebSettings webset = wapweb.getSettings();
			webset.setJavaScriptEnabled(false);
			webset.setDefaultTextEncodingName("UTF-8");
			webset.setBuiltInZoomControls(false);
			wapweb.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
					view.loadUrl(url);
					return true;
				}
			});
		}
	}
	private void setWebViewContent(String html){
		wapweb = (WebView)view.findViewById(R.id.ztcx_wapweb);
		if (wapweb != null) {
			String tipPage = FileUtility.getStringFromAssetFile("html/webtip.html", getActivity());
			String webData = tipPage.replace("%1$s", html);
			wapweb.loadDataWithBaseURL(null, webData, "text/html","utf-8", null);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	public void BindData(){
		if (Url.indexOf("file:///") == 0) {
			BindWebView(Url);
		}else if (!NetUtil.isNetworkAvailable(getActivity())) {
			BindWebView("file:///android_asset/html/errors.html");
		}else{
			if(Url.indexOf("http") == -1 && Url.length() > 0){
				setWebViewContent(Url);
			}else{
				BindWebView(Url);
			}
		}
	}
}
