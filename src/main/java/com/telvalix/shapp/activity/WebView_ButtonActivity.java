/*
 * Shows a web page whose address arrives in the launching intent, inside a WebView with a footer
 * toolbar that shares a screenshot and adds or removes a favourites entry through DBManager.
 * onCreate reads the intent extras, builds the views and calls BindData. BindData first asks the
 * server for article content keyed by id; if content comes back it fills a bundled HTML template,
 * otherwise CheckUrl2 validates the address and either loads it or shows an error page. Background
 * threads write the shared fields infoContent and urlContent, then post their results to the main
 * thread through handler, so the views are only touched there.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.NewsVO;
import com.telvalix.shapp.listener.JsCallAndroidInterface2;
import com.telvalix.shapp.util.Common;
import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.NetUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.ViewUtil;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.CustomProgress;
import com.telvalix.shapp.widget.FootToolBar;

import java.io.File;

public class WebView_ButtonActivity extends Activity {

	WebView wapweb;
	private FootToolBar footBar;
	protected CustomProgress progressDialog;
	String id;
	private Common mCommon;
	private Handler handler = null;
	String urlContent = null;
	String infoContent = null;
	/**
	 * Address from the intent; BindWebView also compares its host against every link the page
	 * tries to open.
	 */
	String Url;

	String title;
	String typename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsfw_ztcxbutton);

		Intent intent = getIntent();
		Url = intent.getStringExtra("url");

		// A null or empty address ends the activity at once; the return keeps initView and
		// BindData from running on an unusable address.
		if (TextUtils.isEmpty(Url)) {
			new Common(this).showToast("无效地址!");
			finish();
			return;
		}

		// Created on the main thread in onCreate, so every runnable the worker threads post runs
		// on the UI thread; it must exist before BindData starts its thread.
		handler = new Handler();
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		typename = intent.getStringExtra("typename");
		mCommon = new Common(this);
		initView();
		BindData();
	}

	private void initView() {

		wapweb = (WebView) findViewById(R.id.ztcx_wapweb);
		footBar = new FootToolBar(this, findViewById(R.id.commenFootBar),
				wapweb) {

			// Renders the WebView into a bitmap and writes it as share.jpg at quality 100 under
			// the SD card path, overwriting the previous share image; returns null when the
			// capture yields no bitmap.
			@Override
			public String getShareImageUrl() {
				String imagePath = null;
				Bitmap bmp = ViewUtil.captureWebView(wapweb);
				if (bmp != null) {
					imagePath = FileUtility.getSDCardPath() + File.separator
							+ "share.jpg";
					FileUtility.compressAndSaveBitmapToSDCard(bmp, imagePath, 100);
				}
				return imagePath;
			}

			@Override
			public void onTouchLastButton() {
			}

			@Override
			public void onTouchSoundButton() {
			}

			// Toggles the favourite for this id: a stored entry is deleted and the icon switches
			// to not-collected, otherwise a NewsVO built from id, title, Url and typename is added
			// and the icon switches to collected. An empty id does nothing.
			@Override
			public void onTouchCollectButton() {
				if (id.length() == 0)
					return;
				boolean stored = DBManager.getInstance(
						WebView_ButtonActivity.this).checkstore(id);
				if (stored) {
					mCommon.showToast("已移出收藏夹");
					DBManager.getInstance(WebView_ButtonActivity.this)
							.deleteStore(id);
					setCollect();
				} else {
					NewsVO data = new NewsVO();
					data.setId(id);
					data.setTitle(title);
					data.setUrl(Url);
					data.setTypeName(typename);
					DBManager.getInstance(WebView_ButtonActivity.this).add(data);
					mCommon.showToast("已加入收藏夹");
					setCollected();
				}

			}
		};
		footBar.hiddenLastBtn();
		footBar.hiddenFontColorSubBar();

		// The toolbar icon starts out matching whatever the database already holds for this id.
		boolean stored = DBManager.getInstance(this).checkstore(id);
		if (stored) {
			footBar.setCollected();
		} else {
			footBar.setCollect();
		}

		wapweb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				footBar.hiddenFontSubBar();
				// Returning false leaves the touch to the WebView, so scrolling and link taps
				// still work after the font sub-bar is hidden.
				return false;
			}
		});

		wapweb.loadData("", "text/html", null);
		wapweb.loadUrl("javascript:alert(wditObj.toString())");
		// Removes the helper objects that older Android WebViews expose to page scripts by
		// default.
		wapweb.removeJavascriptInterface("searchBoxJavaBridge_");
		wapweb.removeJavascriptInterface("accessibility");
		wapweb.removeJavascriptInterface("accessibilityTraversal");

	}

	protected CustomDialog infoDialog;

	/**
	 * Reuses one dialog with a fixed heading and, unlike the two-argument form, shows it without
	 * checking window focus.
	 */
	public void showInfoDialog(String message) {
		if (infoDialog == null) {
			infoDialog = new CustomDialog(this);
		}
		infoDialog.setMessage("信息提示", message);
		infoDialog.show();
	}

	public void showInfoDialog(String title, String message) {
		try {
			// Nothing is shown while the window lacks focus; any exception is logged and
			// swallowed.
			if (hasWindowFocus()) {
				if (infoDialog == null) {
					infoDialog = new CustomDialog(this);
				}
				infoDialog.setMessage(title, message);
				infoDialog.show();
			}
		} catch (Exception ex) {
			LogUtil.log(ex.getMessage());
		}

	}

	public void showProgress(String message, boolean cancelable) {
		try {
			if (hasWindowFocus()) {
				// The dialog is built once, so the cancelable flag of the first call is the one
				// that sticks; later calls only change the message.
				if (progressDialog == null) {
					progressDialog = new CustomProgress(this, message);
					progressDialog.setCancelable(cancelable);
				}
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		} catch (Exception ex) {
			LogUtil.log(ex.getMessage());
		}

	}

	public void showProgress() {
		try {
			String message = getResources().getString(
					R.string.wsbs_msg_loading);
			showProgress(message, false);
		} catch (Exception ex) {

		}

	}

	public void hideProgress() {
		if (progressDialog != null) {
			// hide rather than dismiss keeps the dialog for the next showProgress call.
			progressDialog.hide();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Starts loading webUrl, then enables JavaScript, UTF-8 text, zoom controls and cache-first
	 * loading, and registers JsCallAndroidInterface2 as the page object named wditObj.
	 */
	private void BindWebView(String webUrl) {
		if (wapweb != null) {
			wapweb.loadData("", "text/html", null);
			wapweb.loadUrl("javascript:alert(wditObj.toString())");
			wapweb.loadUrl(webUrl);
			WebSettings settings = wapweb.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setBuiltInZoomControls(true);
			// Uses a cached copy even when it is stale and goes to the network only when nothing
			// is cached.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			settings.setSavePassword(false);
			wapweb.removeJavascriptInterface("searchBoxJavaBridge_");
			wapweb.removeJavascriptInterface("accessibility");
			wapweb.removeJavascriptInterface("accessibilityTraversal");
			wapweb.addJavascriptInterface(new JsCallAndroidInterface2(this,
					wapweb, null), "wditObj");

			wapweb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 只在本页打开已检查地址所在站点的链接，其他站点的链接交给新页面重新检查
					if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Url).getHost())) {
						view.loadUrl(url);
					} else {
						Intent intent = new Intent(WebView_ButtonActivity.this, WebView_Activity.class);
						intent.putExtra("title", title);
						intent.putExtra("url", url);
						startActivity(intent);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Reads an asset HTML template and replaces every literal "%1$s" with param; this is plain
	 * text replacement, not String.format.
	 */
	private void setWebViewContent(String path, String param) {
		if (wapweb != null) {
			String data = FileUtility.getStringFromAssetFile(path, this);
			data = data.replace("%1$s", param);
			wapweb.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
	}

	public void CheckUrl() {

		Thread waitCheckThread = new Thread() {
			@Override
			public void run() {
				String checkUrl = UrlUtility.getCheckUrl(Url);
				urlContent = frame.readData(checkUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (urlContent.equals("true")) {
							BindWebView(Url);
						} else {
							BindWebView("file:///android_asset/html/errors.html");
						}
					}
				});
			}
		};
		waitCheckThread.start();
	}

	/**
	 * Local file addresses load directly and an offline device gets the bundled error page;
	 * otherwise the server is asked whether Url is valid, and only a reply of exactly "true" loads
	 * it, while any other reply or an exception shows webtip.html with the error text.
	 */
	public void CheckUrl2() {
		if (Url.indexOf("file:///") == 0) {
			BindWebView(Url);
		} else {
			if (!NetUtil.isNetworkAvailable(this)) {
				BindWebView("file:///android_asset/html/errors.html");
			} else {
				String message = getResources().getString(
						R.string.webwiew_loading);
				showProgress(message, true);
				Thread waitCheckThread = new Thread() {
					@Override
					public void run() {
						try {
							urlContent = frame.readData(UrlUtility.getCheckUrl(Url));
							handler.post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
									// Written with the literal first so a null reply counts as
									// invalid instead of throwing.
									if (!"true".equals(urlContent)) {
										String resString = getResources()
												.getString(
														R.string.webwiew_url_error);
										setWebViewContent(
												"html/webtip.html",
												resString);
									} else {
										BindWebView(Url);
									}

								}
							});
						} catch (Exception ex) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
									String resString = getResources()
											.getString(
													R.string.webwiew_url_error);
									setWebViewContent("html/webtip.html",
											resString);
								}
							});

						}
					}
				};
				waitCheckThread.start();

			}
		}

	}

	/**
	 * First step after onCreate: fetches article content for id in the background; a failure shows
	 * the error tip without trying the address.
	 */
	public void BindData() {
		String message = getResources().getString(R.string.webwiew_loading);
		showProgress(message, true);
		Thread waitCheckThread = new Thread() {
			@Override
			public void run() {
				try {
					String url = UrlUtility.getWeiXinUrl(id);
					infoContent = frame.readData(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							// A null or empty reply means there is no article for this id, so the
							// address check decides what is shown.
							if (infoContent == null
									|| infoContent.length() == 0) {
								CheckUrl2();
							} else {
								setWebViewContent(
										"html/WeiXinShowModule.html",
										infoContent);
							}
						}
					});
				} catch (Exception ex) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							String resString = getResources().getString(
									R.string.webwiew_url_error);
							setWebViewContent("html/webtip.html",
									resString);
						}
					});

				}
			}
		};
		waitCheckThread.start();
	}

	@Override
	protected void onDestroy() {
		// Blanks the page and detaches the WebView from its parent before destroying it;
		// super.onDestroy runs last.
		if (wapweb != null) {
			wapweb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			wapweb.clearHistory();
			ViewGroup parent = (ViewGroup) wapweb.getParent();
			if (parent != null) {
				parent.removeView(wapweb);
			}
			wapweb.removeAllViews();
			wapweb.destroy();
		}
		super.onDestroy();
	}

}
