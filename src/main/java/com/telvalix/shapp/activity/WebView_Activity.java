/*
 * Hosts a WebView that opens the url passed in the starting Intent under the given title, after a
 * server-side validity check. onCreate rejects an empty url, then initView builds the title bar,
 * starts location updates and configures the WebView. It registers jsInterface as the page object
 * wditObj and installs the navigation, SSL, progress and file-chooser hooks; CheckUrl then decides
 * what to load. Location fixes go to the page through jsInterface, and file picks return through
 * mUploadMessage in onActivityResult. onDestroy stops location and tears down the WebView.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telvalix.shapp.listener.JsCallAndroidInterface2;
import com.telvalix.shapp.util.Common;
import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.NetUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.CustomProgress;

public class WebView_Activity extends Activity
{
	/*** 等待提示框 */
	protected CustomProgress progressDialog;
	protected CustomDialog infoDialog;
	WebView wapweb;
	String Url;
	private Handler handler = null;
	
	String urlContent = null;
	/**
	 * Pending file-input callback from the page; set by openFileChooser and answered and cleared
	 * once in onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1;
	private View titleView;
	
	JsCallAndroidInterface2 jsInterface;
	
	LocationClient mLocClient;
	/**
	 * Last fix in the coordinate type set in setLocation; stays 0 until the first location
	 * arrives.
	 */
	double longitude=0;
	double latitude=0;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsfw_ztcx);
		Intent intent = getIntent();
		Url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(Url))
		{
			new Common(this).showToast("无效地址!");
			finish();
			return;
		}
		String title = intent.getStringExtra("title");
		handler = new Handler();
		
		initView(title);
		
		CheckUrl();
				
	}
	
	/** 输出信息提示。 */
	public void showInfoDialog(String message)
	{
		// The dialog is created once and reused; unlike the two-argument form, this shows it even
		// without window focus.
		if (infoDialog == null) infoDialog = new CustomDialog(this);
		infoDialog.setMessage("信息提示", message);
		infoDialog.show();
	}
	
	/** 输出信息提示。 */
	public void showInfoDialog(String title, String message)
	{
		if (hasWindowFocus())
		{
			if (infoDialog == null) infoDialog = new CustomDialog(this);
			infoDialog.setMessage(title, message);
			infoDialog.show();
		}
	}
	
	public void showProgress(String message, boolean cancelable)
	{
		try
		{
			if (this.hasWindowFocus())
			{
				// The cancelable flag applies only when the dialog is first created; later calls
				// change only the message.
				if (progressDialog == null)
				{
					progressDialog = new CustomProgress(this, message);
					progressDialog.setCancelable(cancelable);
					
				}
				progressDialog.setMessage(message);
				
				progressDialog.show();
				
			}
		}
		catch (Exception e)
		{
			LogUtil.log(e.getMessage());
		}
	}
	
	/** 显示Loading等待框。 */
	public void showProgress()
	{
		try
		{
			showProgress(getResources().getString(R.string.wsbs_msg_loading), false);
		}
		catch (Exception e)
		{
			LogUtil.log(e.getMessage());
		}
	}
	
	public void hideProgress()
	{
		if (progressDialog != null) progressDialog.hide();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	final private void initView(String title)
	{
		titleView = this.findViewById(R.id.ll_title);
		new CommonTitleView(this, findViewById(R.id.commonTitle))
		{
			
			public boolean hasLeftButton()
			{
				return true;
			}
			
			public boolean hasRightButton()
			{
				// indexOf > 0 means a match at position 0 does not count, so the search button
				// appears only when matter_list.html occurs after the start of the url.
				return Url.toLowerCase().indexOf("matter_list.html") > 0;
			}
			
			public String getTitleText()
			{
				return title;
			}
			
			public void onSelfLeftButtonClick()
			{
				WebView_Activity.this.setResult(500, WebView_Activity.this.getIntent());
				WebView_Activity.this.finish();
			}
			
			@Override
			public void onTouchRightButton()
			{
				if (Url.toLowerCase().indexOf("matter_list.html") > 0)
				{
					// Case-insensitive swap of the list page for the selection page; the result
					// goes through BindWebView, which adds the tt parameter.
					BindWebView(Url.replaceAll("(?i)matter_list\\.html", "matter_sel.html"));
				}
			}
			
			@Override
			public int getRightButtonRes()
			{
				return R.drawable.search_search2;
			}
			
		};
		
		// 需要启动GPS定位
		setLocation();
		
		wapweb = (WebView) findViewById(R.id.ztcx_wapweb);
		wapweb.setDownloadListener(new MyWebViewDownLoadListener());
		
		// 设置WebView属性，能够执行Javascript脚本
		WebSettings webSettings = wapweb.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		
		// 设置默认的编码格式
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		// 设置WebView的显示是否带有缩放控件
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不缓存
		webSettings.setSavePassword(false); // 不保存密码
		// 加入call js 对象。以便实现js直接调用java。
		wapweb.loadData("", "text/html", null);
		wapweb.loadUrl("javascript:alert(wditObj.toString())");
		
		wapweb.removeJavascriptInterface("searchBoxJavaBridge_");
		wapweb.removeJavascriptInterface("accessibility");
		wapweb.removeJavascriptInterface("accessibilityTraversal");
		jsInterface = new JsCallAndroidInterface2(this, wapweb, titleView);
		wapweb.addJavascriptInterface(jsInterface, "wditObj");
		
		wapweb.setWebViewClient(new WebViewClient()
		{
			
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 只在本页打开已检查地址所在站点的链接，其他站点的链接交给新页面重新检查
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Url).getHost()))
				{
					view.loadUrl(url);
				}
				else
				{
					Intent intent = new Intent(WebView_Activity.this, WebView_Activity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				// Returning true means the WebView itself never follows the link; every navigation
				// goes through one of the branches above.
				return true;
			}
			
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Cancelling drops the load for any certificate error instead of proceeding.
				handler.cancel(); // Android默认的处理方式
			}
		});

		wapweb.setWebChromeClient(new WebChromeClient() {


			public void onProgressChanged(WebView view, int newProgress) {
				// The progress dialog closes once loading passes 70 percent rather than waiting
				// for 100.
				if (newProgress > 70) {
					hideProgress();
				}
				super.onProgressChanged(view, newProgress);
			}

			// These three overloads match the file-chooser hooks of different older WebView
			// versions; each keeps the callback and starts a system picker under
			// FILECHOOSER_RESULTCODE.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebView_Activity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				WebView_Activity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebView_Activity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

		});

	}

	
	private void setLocation()
	{
		mLocClient = new LocationClient(this);
		
		mLocClient.registerLocationListener(new MyLocationListenner());
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms; MyLocationListenner stops the client after the first fix
		// it can deliver to jsInterface.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		if (!NetUtil.isOPenGPS(this)&&jsInterface!=null)
		{
			jsInterface.GetPosition();
		}
		
	}

	private void BindWebView(String strurl)
	{
		if (wapweb != null)
		{
			if (strurl.toLowerCase().indexOf("profeedback.htm") == -1)
			{
				// The random tt parameter keeps each load from being served from a cache. For
				// example, "a.html" becomes "a.html?tt=0.42" and "a.do?x=1" becomes
				// "a.do?x=1&tt=0.42"; a "?" at position 0 is treated as no query.
				if (strurl.indexOf("?") > 0)
					strurl += "&tt=" + Math.random();
				else
					strurl += "?tt=" + Math.random();
			}
			wapweb.loadUrl(strurl);
			WebSettings webSettings = wapweb.getSettings();
			// The cache mode is changed after loadUrl and is never reset, so it also applies to
			// later loads in this WebView.
			if (strurl.toLowerCase().indexOf("profeedback.htm") > 0)
			{
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	if(requestCode==FILECHOOSER_RESULTCODE)
	{
		if (null == mUploadMessage)
			return;
		// A cancelled pick or missing data delivers null, which still completes the page's pending
		// request; clearing the field makes sure a callback is answered only once.
		Uri result = intent == null || resultCode != RESULT_OK ? null
				: intent.getData();
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;

	}
	}

	private void setWebViewContent(String content)
	{
		wapweb = (WebView) findViewById(R.id.ztcx_wapweb);
		if (wapweb != null)
		{
			String template = FileUtility.getStringFromAssetFile("html/webtip.html", this);
			// String.format puts content into the template, so the asset must contain exactly one
			// format placeholder for it.
			String html = String.format(template, content);
			wapweb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
		ImageButton rightButton = (ImageButton) this.findViewById(R.id.rightButton);
		if (rightButton != null)
		{
			// On an error page the search button is hidden, because its action would load another
			// page on the same site.
			rightButton.setVisibility(ImageButton.GONE);
		}
	}

	// 检查URL是否有效
	public void CheckUrl()
	{
		if (Url.indexOf("file:///") == 0)
		{
			BindWebView(Url);
		}
		else
		{
			if (!NetUtil.isNetworkAvailable(this))
			{
				BindWebView("file:///android_asset/html/errors.html");
				return;
			}
			this.showProgress(getResources().getString(R.string.webwiew_loading), true);
			new Thread()
			{
				public void run()
				{
					String resultUrl = UrlUtility.getCheckUrl(Url);
					try
					{
						urlContent = frame.readData(resultUrl);
						
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								hideProgress();
								// The page loads only if the check service replies with exactly
								// "true"; any other reply shows the date_error text.
								if (urlContent.equals("true"))
								{
									BindWebView(Url);
								}
								else
								{
									setWebViewContent(getResources().getString(R.string.date_error));
								}
							}
						});
					}
					catch (Exception e)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								hideProgress();
								setWebViewContent("加载出错！");
							}
						});
						
					}
				}
			}.start();
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			// Downloads are handed to whatever app handles ACTION_VIEW for the url, not saved by
			// this activity.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	protected void onDestroy()
	{
		if (mLocClient != null)
		{
			mLocClient.stop();
		}
		if (wapweb != null)
		{
			// Blanking the content and clearing history before removing the view from its parent,
			// and only then calling destroy, is the usual order for tearing down a WebView.
			wapweb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			wapweb.clearHistory();
			
			ViewGroup parent = (ViewGroup) wapweb.getParent();
			if (parent != null)
			{
				parent.removeView(wapweb);
			}
			wapweb.removeAllViews();
			wapweb.destroy();
		}
		super.onDestroy();
	}
	
	private void removeAllCookie()
	{
	}
	
	public class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location == null)
			{
				return;
			}
			longitude=location.getLongitude();
		    latitude=location.getLatitude();
			// If jsInterface is not set yet, the fix is stored but not sent, and the client keeps
			// polling until a later fix can be delivered.
			if (jsInterface!=null)
			{
				jsInterface.SetPosition(longitude, latitude);
				mLocClient.stop();
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}
}
