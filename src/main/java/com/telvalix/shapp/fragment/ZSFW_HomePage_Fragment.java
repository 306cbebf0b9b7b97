/*
 * Hosts the app's home page in a WebView: once the activity exists, CheckUrl either binds a local
 * file URL directly, shows a bundled error page when offline, or checks the URL on a worker thread
 * and binds it only if the server answers "true". Same-host link clicks are recorded in queue,
 * which the title's left button pops in back mode. Links to other hosts open in WebView_Activity.
 * File-chooser and QR-scan results come back through onActivityResult. A location client pushes
 * coordinates into the page's script bridge.
 */
package com.telvalix.shapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.MipcaActivityCapture;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserSet_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.application.CNSHApplication;
import com.telvalix.shapp.listener.JsCallAndroidInterface2;
import com.telvalix.shapp.util.BrowserUtil;
import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.NetUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomProgress;

import java.util.ArrayList;
import java.util.List;

public class ZSFW_HomePage_Fragment extends Fragment {

	/**
	 * Set in onActivityCreated, so the progress dialog, network check and asset read work only
	 * after that callback.
	 */
	private MainActivity parentActivity;
	
	//定位SDK
	LocationClient mLocClient;
	/**
	 * Both stay 0 until the first location fix arrives in MyLocationListenner.
	 */
	double longitude=0,latitude=0;

	Context context;
	Resources res;
	/**
	 * Stays true while the left button steps back, so shouldOverrideUrlLoading does not push the
	 * popped pages onto queue again; onActivityCreated sets it to false before the first bind.
	 */
	Boolean isBack;
	private static final int FILECHOOSER_REQUEST_CODE = 1;
	/**
	 * Pending upload callback from the page: openFileChooser sets it, and onActivityResult answers
	 * it once and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	
	private static final int SCANNING_REQUEST_CODE = 2;  //扫描二维码请求码
	private CommonTitleView title_view;
	/**
	 * Created on the main thread in onActivityCreated; the check thread in CheckUrl posts its
	 * result back through it.
	 */
	private android.os.Handler handler = null;
	protected CustomProgress progressDialog; 
	
	private View view,titleView;
	/**
	 * Written by the worker thread in CheckUrl and read in the runnable it posts.
	 */
	String urlContent = null;
	/**
	 * Url is both the page to check and bind and the host reference for redirect filtering;
	 * Pre_Url holds the entry being returned to or compared against.
	 */
	String Url,Pre_Url; 
	/**
	 * In-app history whose last element is the current page; whenever its size drops to one or
	 * below, it is reset to the single home entry.
	 */
	List<String> queue = new ArrayList<String>();

	WebView wapweb; 
	
	JsCallAndroidInterface2 jsInterface;

	/**
	 * Lower-cased last loaded URL, including any tt parameter; hasRefreshUrl and isFirstWeb
	 * compare it with the home page.
	 */
	private String cur_url = "";
	
	/**
	 * Decides what the left button does: back navigation when it is the back icon, otherwise the
	 * scanner.
	 */
	private int leftResid = R.drawable.btn_erweima; 

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
    	// Must be set before initView, because the title view's getTitleText reads res.
    	res = getResources();
    	view = inflater.inflate(R.layout.zsfw_homepage_new, container, false);      	 
        initView();  
        return view;  
    }  
  
    /** 
     * 初始化 
     */ 
    private void initView()  
    {  
    	titleView = view.findViewById(R.id.ll_title); 	  
    	title_view = new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {
            @Override
            public String getTitleText() {
                return res.getString(R.string.str_title_zsfw2);
            }

            @Override
            public void onTouchLeftButton() {
            	  // Back mode pops the current page and loads the new last entry. For example,
            	  // [home, A, B] drops B and loads A with isBack still true, while [home, A] drops
            	  // A and loads home with isBack cleared.
            	  if(leftResid == R.drawable.btn_back)
				  {		
            		  isBack = true;
            		  android.util.Log.println(android.util.Log.ASSERT, "onTouchLeftButton长度-->", "http-"+ queue.size());
            		  if(queue.size() > 1)
            		  {
            			  queue.remove(queue.size() - 1);
            			  Pre_Url = queue.get(queue.size() - 1);
            			  
            			  // Once only one entry is left, isBack is cleared so the next navigation
            			  // is recorded again.
            			  if(queue.size() <= 1)
            				  isBack = false;
            			  wapweb.loadUrl(Pre_Url);
            		  }
            		  else
            		  {
            			  // With nothing to pop, the home page is reloaded.
            			  isBack = false;
            			  wapweb.loadUrl("http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html"); 
            		  }
              	    
            		  // After stepping back to one entry, the scan icon is restored and queue is
            		  // reset to home.
            		  if(queue.size() <= 1 )
                	 {
            			  leftResid = R.drawable.btn_erweima;
            			  title_view.setLeftButtonRes(R.drawable.btn_erweima);
            			  queue.clear();
            			  queue.add("http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html");
                	 }
                }
				else
				{
					isBack = false;
					
					// Scan mode opens the capture screen; its result is handled under
					// SCANNING_REQUEST_CODE.
					Intent intent = new Intent();
	                intent.setClass(getActivity(), MipcaActivityCapture.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivityForResult(intent, SCANNING_REQUEST_CODE);
				}         	
            }

            @Override
            public void onTouchRightButton() {
                // 右侧按钮点击事件
                Intent intent = new Intent();   
        		intent.setClass(getActivity(), WD_UserSet_Activity.class);
        		// Request code 2000 has no branch in onActivityResult, so this screen's result is
        		// not acted on here.
        		startActivityForResult(intent, 2000); 
            }

            @Override
            public boolean hasLeftButton() {
                return false;
            }

            @Override
            public boolean hasRightButton() {
                return true;
            }

            @Override
            public int getLeftButtonRes() {
                return R.drawable.btn_erweima;
            }

            @Override
            public int getRightButtonRes() {
                return R.drawable.btn_04_wd;
            }
        };
    	
    	// The location client starts before the page is bound, so fixes are only stored in
    	// longitude and latitude until BindWebView creates jsInterface.
    	setLocation();
    	
		wapweb = (WebView) view.findViewById(R.id.zsfw_wapweb);
		wapweb.getSettings().setSavePassword(false);
		// Loads an empty document before CheckUrl binds the real page.
		wapweb.loadData("", "text/html", null); 
		
		wapweb.loadUrl("javascript:alert(wditObj.toString())");
		
		// Drops these three bridge names from the WebView before any page is bound.
		wapweb.removeJavascriptInterface("searchBoxJavaBridge_");
		wapweb.removeJavascriptInterface("accessibility");
		wapweb.removeJavascriptInterface("accessibilityTraversal");
				
		// Downloads are not handled inside the WebView but passed to another app.
		wapweb.setDownloadListener(new MyWebViewDownLoadListener());
    }  
    
    /**
     * 监听下载事件
     *
     */
  private class MyWebViewDownLoadListener implements DownloadListener {

      @Override
      public void onDownloadStart(String url, String userAgent,
              String contentDisposition, String mimetype, long contentLength) {
          // Only the URL is used; user agent, MIME type and length are ignored.
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
      }

  }
    
    /**
     * Shows a drop-down under the title's left button with a scan button and a search box.
     */
    private void showPopupWindow(CommonTitleView commonTitleView) {
        View popupView = LayoutInflater.from(getActivity())
                .inflate(R.layout.popup_home,null);
        
        final PopupWindow popupWindow =new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        
        // The anchor comes from the fragment's own layout, while scanButton below is looked up in
        // the popup's view under the same id.
        ImageButton leftButton = (ImageButton) view.findViewById(R.id.leftButton);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(leftButton);
        
        popupWindow.setOutsideTouchable(false); 
        ImageButton scanButton=(ImageButton)popupView.findViewById(R.id.leftButton);
	       scanButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
                
                popupWindow.dismiss();
			}
       });

       ImageButton searchButton=(ImageButton)popupView.findViewById(R.id.rightButton);
       final EditText searchText=(EditText)popupView.findViewById(R.id.title_search_tx);
	      searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
			    // The trimmed search text is appended to the query as typed, then CheckUrl runs
			    // the same online check used at start-up.
			    Url = "http://zwdtmob.sh.gov.cn/zwdtSW/search/preNew.do?cssType=blue&serachText="+ searchText.getText().toString().trim();

			    CheckUrl();
			    
				popupWindow.dismiss();
			}});
	      
	      // Every dismissal, by either button or otherwise, returns the left icon to scan mode.
	      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
	           
	       @Override 
	       public void onDismiss() { 
		        leftResid = R.drawable.btn_erweima;
			    title_view.setLeftButtonRes(R.drawable.btn_erweima);
	      }});
    }
    
	public void checkUpdateInfoTip() {
        if (title_view != null) {
            title_view.checkUpdateInfoTip();
        }
    }
    
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        context = this.getActivity();//获取上下文
        parentActivity = (MainActivity) getActivity();
        // The home URL is both the first page and the root entry of queue.
        Url ="http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html";
        
        queue.add(Url);
        isBack = false;
        
        handler = new android.os.Handler();
        // Must come after Url, queue, isBack and handler are set, since CheckUrl and the pages it
        // binds use all of them.
        CheckUrl();
    }
  
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /*
	 * 加载Html 页面
	 */	
	private void BindWebView(String url)
	{	   
		if(wapweb != null)
		{
			//除反馈页外追加随机参数，防止浏览器缓存
			if(url.toLowerCase().indexOf("profeedback.htm")==-1) {
				if(url.indexOf("?") > 0)
					url = url+"&tt="+ Math.random();
				else
					url = url+"?tt="+ Math.random();
			}

			wapweb.loadUrl(url); 
			
			cur_url = url.toLowerCase();
			
			WebSettings webSettings = wapweb.getSettings(); 		
			webSettings.setDomStorageEnabled(true);		
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
			webSettings.setBuiltInZoomControls(true);// 触摸放大缩小
			// All pages skip the cache except the feedback page, which prefers cached content.
			webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);//不使用缓存
			//反馈页优先使用缓存
			if(url.toLowerCase().indexOf("profeedback.htm")>0)
		        wapweb.getSettings().setCacheMode(webSettings.LOAD_CACHE_ELSE_NETWORK);
			
			// A new bridge is made on every bind and registered under the name the page script
			// uses; it also gets the title layout.
			jsInterface = new JsCallAndroidInterface2(getActivity(),wapweb,titleView);  
		    wapweb.addJavascriptInterface(jsInterface, "wditObj");  
		    
			android.util.Log.println(android.util.Log.ASSERT, "webUrl", url);
			
			wapweb.setWebViewClient(new WebViewClient() { 
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	android.util.Log.println(android.util.Log.ASSERT, "重定位-->", url);
			    	// 其他站点的链接不在本页打开，交给 WebView_Activity 重新检查
			    	if(!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Url).getHost()))
			    	{
			    		gotoWebView(res.getString(R.string.str_title_zsfw2), url);
			    		return true;
			    	}
			    	cur_url = url.toLowerCase();
			    	
			    	// Outside back mode, the URL is recorded only if its part before "?" is not in
			    	// the previous entry. For example, after ".../list.do?p=1", ".../list.do?p=2"
			    	// is not added.
			    	if(!isBack)
					{
			    		Pre_Url = queue.get(queue.size() - 1);
			    		
			    		int idx = url.indexOf("?");
			    		String curUrl = url;
			    		if(idx >0)
			    			curUrl = url.substring(0, idx);
			    
			    		if(!Pre_Url.contains(curUrl))
			    			queue.add(url);
					}

					if(queue.size() <= 1 )
					{
						leftResid = R.drawable.btn_erweima;
						title_view.setLeftButtonRes(R.drawable.btn_erweima);
						queue.clear();
						queue.add("http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html");
					}
			    	
			    	// Same-host links load in this WebView; returning true keeps the default
			    	// loader from loading them a second time.
			    	view.loadUrl(url); 
			        return true; 
			    } 
			    
			}); 
			
			wapweb.setWebChromeClient(new WebChromeClient(){ 
		        @Override 
		        public void onProgressChanged(WebView view, int newProgress) { 
		            // The dialog is hidden once progress passes 70 rather than waiting for 100.
		            if (newProgress > 70) {
		                hideProgress();
		            }
		            super.onProgressChanged(view, newProgress); 
		        }
		        
           // These overloads carry no @Override because they are not declared in WebChromeClient's
           // public API; older platform WebViews look them up by signature when a page asks for a
           // file.
           public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        	    mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent,"File Chooser"), FILECHOOSER_REQUEST_CODE);
           }
			
				@SuppressWarnings("unused")
				public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

					mUploadMessage = uploadMsg;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("*/*");
					startActivityForResult(Intent.createChooser(intent, "File Browser"),
							FILECHOOSER_REQUEST_CODE);
	
				}
			
				@SuppressWarnings("unused")
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					mUploadMessage = uploadMsg;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent,"File Chooser"), FILECHOOSER_REQUEST_CODE);
				}
		    }); 

		}
	}
    
	/*
	 * 加载Html 页面
	 */	
	private void setWebViewContent(String value)
	{	   
		// The WebView is looked up again, and the asset template is formatted with value as its
		// argument before being loaded as HTML.
		wapweb = view.findViewById(R.id.zsfw_wapweb);	
		if(wapweb != null)
		{		 
			String tipPage = FileUtility.getStringFromAssetFile("html/webtip.html", parentActivity);
			String content = String.format(tipPage, value); 
			wapweb.loadDataWithBaseURL(null, content, "text/html", "utf-8", null); 
		}
	}
	
    public void showProgress(final String message,
			final boolean backAble) {
		// The dialog is built once, so cancelability comes from the first call; later calls only
		// change the message and show it.
		if (progressDialog == null) {
			progressDialog = new CustomProgress(parentActivity, message);
			progressDialog.setCancelable(backAble);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	public void showProgress() {
		// Any exception, such as reading resources while detached, is swallowed and no dialog is
		// shown.
		try {
			showProgress(getResources().getString(R.string.wsbs_msg_loading),
					false);
		} catch (Exception e) {
		}
	}
	public void hideProgress() {
		// Uses hide rather than dismiss, so showProgress can reuse the same dialog.
		if (progressDialog != null)
			progressDialog.hide();
	}
	
	public  void CheckUrl()
	{		
	    // Local file URLs skip both the network check and the server check.
	    if(Url.indexOf("file:///") == 0)	
		     BindWebView(Url);
	    else
	    {
		if(!NetUtil.isNetworkAvailable(parentActivity))
			BindWebView("file:///android_asset/html/errors.html");
		else
		{    
			// The dialog stays up until onProgressChanged passes 70 or an error page is shown.
			showProgress(getResources().getString(R.string.webwiew_loading),true);
			new Thread() 
			{
	        public void run() {
	        	// The check URL is derived from Url; the response must equal "true" exactly, with
	        	// no trimming, for the page to be bound.
	        	String com_url = UrlUtility.getCheckUrl(Url);    	
		 		try 
	            {
			        urlContent = frame.readData(com_url);
	 		     handler.post(new Runnable() {
                      @Override
                     public void run() {
			        if(urlContent.equals("true"))
			        	BindWebView(Url); 
			        else
			    	{
			        	// A reply other than "true" shows the date_error text in the tip page
			        	// instead of the page.
			        	hideProgress();
			        	setWebViewContent(getResources().getString(R.string.date_error));
		    		}
		            }
	 		     });
	            }catch (Exception e) {
	            	// If the read throws, the progress dialog is hidden and a fixed error message
	            	// is shown.
	            	hideProgress();
	        	setWebViewContent("加载出错！");
	            }
	        }}.start();
		    }
	    }  		
	}

    private void gotoWebView(String title,String url){
    	Intent intent = new Intent();   
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.setClass(getActivity(), WebView_Activity.class);
		// Request code 1000 has no branch in onActivityResult.
		startActivityForResult(intent,1000);	
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	 if(requestCode == FILECHOOSER_REQUEST_CODE)
    	 {
    	     if (null == mUploadMessage)
    	         return;
    	     // A cancelled or empty pick sends null, so the page's upload request still gets an
    	     // answer.
    	     Uri result = intent == null || resultCode != Activity.RESULT_OK ? null: intent.getData();
    	     mUploadMessage.onReceiveValue(result);
    	     // Cleared so each chooser request is answered once.
    	     mUploadMessage = null;
    	 } 
    	 else if(requestCode == SCANNING_REQUEST_CODE)
    	 {
        	 if (resultCode == Activity.RESULT_OK) {
        		
        		 String result = intent.getExtras().getString("result");
        		 // Scanned text containing the host below gets fromSW=Y appended, e.g. ".../a"
        		 // becomes ".../a?fromSW=Y" and ".../a?b=1" becomes ".../a?b=1&fromSW=Y"; other
        		 // text is passed on unchanged.
        		 if(result.toLowerCase().indexOf("http://zwdt.sh.gov.cn") >= 0)
        		 {
        			 if(result.indexOf("?") >0 )  			
        				 result = result +  "&fromSW=Y";		            				
    	             else
    	            	 result = result +  "?fromSW=Y";
        		 }	
            	
        		 // The scan result is opened through BrowserUtil, not in this fragment's WebView.
        		 BrowserUtil.choiceBrowserToVisitUrl(getActivity(), result);
        	 }
        	   
    	 }
	}

	public class MyLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			  if (location == null)
				 return;
			  
			  // Coordinates are always stored, but the client is stopped only after they reach
			  // jsInterface; before that it keeps requesting a fix every 1000 ms.
			  longitude = location.getLongitude();
			  latitude = location.getLatitude();			
			  if(jsInterface != null)
			  {
				  jsInterface.SetPosition(longitude, latitude);
     			 mLocClient.stop();
			  }
		}

		public void onReceivePoi(BDLocation poiLocation) {
			// Point-of-interest results are ignored.
			if (poiLocation == null)
			{
				return;
			}
		}
	}

	/**
	 * 置位置
	 */			
	private void setLocation() {
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms until the client is stopped.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// When GPS is off and a bridge exists, the position is requested through the bridge
		// instead.
		if(!NetUtil.isOPenGPS(getActivity()) && jsInterface != null)
			jsInterface.GetPosition();
	}
	
	@Override
	public void onDestroyView() {
		// Stops location updates with the view; jsInterface and the WebView belong to this view.
		mLocClient.stop();
		super.onDestroyView();
	}

    public void hasRefreshUrl(){
    	
    	// If the current page is not the home page, the home page is reloaded with the application
    	// token added; BindWebView then appends "&tt=...".
    	int homeIndex = cur_url.indexOf("http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html".toLowerCase());
    	if(homeIndex ==-1)
        	BindWebView("http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html"+"?token="+ CNSHApplication.getToken());
    }
    
	// 返回事件的上一层
	public void goBack() {
		// Steps back through the WebView's own history, not through queue.
		if (wapweb != null && wapweb.canGoBack()) {
			wapweb.goBack();
		}
	}
	
	public boolean isFirstWeb(){
		// Returns false only when the WebView has history and cur_url does not start with the
		// lower-cased home URL.
		if (wapweb.canGoBack() && cur_url.indexOf("http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html".toLowerCase()) != 0)
			return false;
		else
			return true;
	}
	
 
}
