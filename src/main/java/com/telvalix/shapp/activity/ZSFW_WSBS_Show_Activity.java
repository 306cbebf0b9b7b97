/*
 * Shows the content of one matter or one flow entry in a WebView. When the intent's Id is above 0,
 * that entry's text is loaded; otherwise the matter's text is loaded by MatterId. BindData fetches
 * JSON on a worker thread, stores the fields and posts setWebView to the main thread through the
 * handler. setWebView puts Content into an HTML asset template and shows the title and publish
 * date. The footer's collect button adds or removes a favorites record in DBManager keyed by
 * store_id and typename.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.NewsVO;
import com.telvalix.shapp.util.Common;
import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.CustomProgress;
import com.telvalix.shapp.widget.FootToolBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_WSBS_Show_Activity extends Activity {
	WebView wapweb;
	private int MatterId = 0;
	private int Id = 0;
	private String title = "";
	private String Content = "";
	private String PubTime = "";
	protected CustomProgress progressDialog;
	protected CustomDialog infoDialog;
	/**
	 * Created in onCreate on the main thread, so every runnable the worker posts runs there.
	 */
	Handler handler = null;
	private FootToolBar footBar;
	private Common mCommon;
	/**
	 * 存储数据库用到的ID
	 */
	private String store_id;
	/**
	 * 存储数据库用到的name
	 */
	private String typename = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zsfw_wsbs_info_show);
		handler = new Handler();
		Intent intent=this.getIntent();
		title = intent.getStringExtra("title");
		typename = intent.getStringExtra("name");
		MatterId = intent.getIntExtra("MatterId", 0);
		Id = intent.getIntExtra("Id", 0);
		// Example: Id 57 gives store_id "57"; Id 0 with MatterId 12 gives "12".
		if(Id>0){
			store_id = Id + "";
		}else{
			store_id = MatterId + "";
		}
		mCommon = new Common(this);
		// initView runs before BindData so that wapweb exists when setWebView is posted.
		initView();
		BindData();
	}
	
	/**
	 * 对话框显示
	 * 
	 * @param msg
	 */
	public void showInfoDialog(String msg) {
		// The dialog is built once, and its message is replaced on each call.
		if (infoDialog == null) {
			infoDialog = new CustomDialog(this);
		}
		infoDialog.setMessage("错误提示", msg);
		infoDialog.show();
	}

	/**
	 * 加载提示对话框
	 * 
	 * @param message
	 * @param cancelable
	 */
	public void showProgress(String message, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new CustomProgress(this, message);
			progressDialog.setCancelable(cancelable);
		}
		progressDialog.show();
	}

	public void showProgress() {
		try {
			showProgress(getResources().getString(R.string.wsbs_msg_loading),false);
		} catch (Exception ex) {
		}
	}

	public void hideProgress() {
		if (progressDialog != null)
			progressDialog.hide();
	}
	
	private void BindData() {
		new Thread() {
			@Override
			public void run() {
				showProgress();
				String url = UrlUtility.getOnlineWorkText(MatterId);
				// A positive Id replaces the matter URL with the flow-entry URL.
				if(Id>0){
					url = UrlUtility.getOnlineWorkFlowText(Id);
				}
				try {
					String text = frame.readData(url);
					JSONObject json = new JSONObject(text);
					String code = json.getString("code");
					// Only code 0 counts as success. Any other number posts an empty runnable, so
					// nothing on screen changes.
					if (Integer.parseInt(code) == 0) {
						JSONArray data = json.getJSONArray("data");
						// When data is empty, setWebView is still posted and shows the intent's
						// title with empty content.
						if(data.length()>0){
							JSONObject entry = data.getJSONObject(0);
							// A flow entry only sets Content, so the title from the intent is kept
							// and PubTime stays empty.
							if(Id>0){
								Content = entry.getString("Content");
							}else{
								title = entry.getString("Title");
								Content = entry.getString("Content");
								PubTime = entry.getString("Pubtime");
							}
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								hideProgress();
								setWebView();
							}
						});

					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
							}
						});
					}
				} catch (JSONException | NumberFormatException e) {
					// JSON parse errors and a code that is no number are reported in a dialog on
					// the UI thread through the handler.
					handler.post(new Runnable() {

						@Override
						public void run() {
							showInfoDialog("数据加载出错");
						}
					});
				}
			}
		}.start();
	}
	
	private void initView() {
		wapweb = (WebView) findViewById(R.id.wsbs_info_content);
		wapweb.getSettings().setSavePassword(false);
		wapweb.loadData("", "text/html", null);
		wapweb.loadUrl("javascript:alert(wditObj.toString())");
		// 移除系统可能注入的、有安全隐患的接口
		wapweb.removeJavascriptInterface("searchBoxJavaBridge_");
		wapweb.removeJavascriptInterface("accessibility");
		wapweb.removeJavascriptInterface("accessibilityTraversal");
		
		// Only the collect button has behavior; the last and sound buttons do nothing.
		footBar = new FootToolBar(this, this.findViewById(R.id.commenFootBar),
				wapweb) {
			@Override
			public void onTouchCollectButton() {
				// If the record already exists it is deleted and the icon reset; otherwise a
				// NewsVO with an empty URL is stored and the icon marked.
				if (DBManager.getInstance(ZSFW_WSBS_Show_Activity.this)
						.checkstore(store_id, typename)) {
					mCommon.showToast("已移出收藏夹");
					DBManager.getInstance(ZSFW_WSBS_Show_Activity.this)
							.deleteStore(store_id, typename);
					setCollect();
				} else {
					NewsVO news = new NewsVO();
					news.setId(store_id);
					news.setTitle(title);
					news.setUrl("");
					news.setTypeName(typename);
					DBManager.getInstance(ZSFW_WSBS_Show_Activity.this)
							.add(news);
					mCommon.showToast("已加入收藏夹");
					setCollected();
				}
			}

			@Override
			public void onTouchLastButton() {

			}

			@Override
			public void onTouchSoundButton() {

			}
		};
		footBar.hiddenLastBtn();
		// The initial collect icon reflects whether a favorites record already exists.
		if (DBManager.getInstance(this).checkstore(store_id,typename)) {
			footBar.setCollected();
		} else {
			footBar.setCollect();
		}

		wapweb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch closes the font sub-bar; returning false lets the WebView still handle
				// the touch.
				footBar.hiddenFontSubBar();
				return false;
			}
		});
	}
	
	/**
	 * 设置WEBVIEW内容
	 */
	private void setWebView() {
		if (wapweb != null) {
			//html5页面模板
			String strHtml = FileUtility.getStringFromAssetFile(
					"html/WSBSShowModule.html",this);
			// 在webview内容，替换模版中%1$s的内容
			strHtml = strHtml.replace("%1$s", Content);
			wapweb.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
		}
		// The date row is shown only when a matter's Pubtime was loaded.
		if(!PubTime.equals("")){
			TextView pubtime = (TextView) findViewById(R.id.wsbs_info_pubtime);
			if(pubtime!=null){
				pubtime.setVisibility(View.VISIBLE);
				pubtime.setText("发布日期："+PubTime);
			}
		}
		TextView titleView = (TextView) findViewById(R.id.wsbs_info_title);
		if(titleView!=null){
			titleView.setText(title);
		}
		
	}
}
