/*
 * Gives pages in WebView_Activity a JavaScript bridge to open other activities, show dialogs and
 * toasts, toggle the title bar, save favourites, store login state and pass a position back to the
 * page. Methods that cast mContext need it to be a WebView_Activity. Methods that touch views post
 * their work through webView.post, while the navigation methods call the activity directly.
 * SetPosition stores coordinates that GetPosition later hands to the page's Position function.
 */
package com.telvalix.shapp.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.MapActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.activity.ZSFW_BLDCX;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.NewsVO;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.widget.HotLineCallDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JsCallAndroidInterface2 {
	Context mContext;
	private WebView webView;
	private View titleView;
	
	/**
	 * Built on the first showInfoDialog call and reused later, with each call updating its message
	 * and phone list.
	 */
	protected HotLineCallDialog infoDialog;
	
	public JsCallAndroidInterface2(Context context, WebView webview, View titleView) {
		this.mContext = context;
		this.webView = webview;
		this.titleView = titleView;
		this.longitude = 0;
		this.latitude = 0;
	}

	@JavascriptInterface
	public void showToast(final String message){
		// Casts mContext to WebView_Activity on the UI thread; any other context type throws
		// there.
		webView.post(new Runnable() {
			@Override
			public void run() {
				((WebView_Activity)mContext).showInfoDialog(message);
			}
		});
	}
	
	@JavascriptInterface
	public void gotoStateSearch(){
		// Both this and the next method go through gotoWeb with a fixed title and a page under
		// SHAppConstant.HOST_HALL.
		gotoWeb("状态查询",SHAppConstant.HOST_HALL + "StateSearch.jsp");
	}
	
	@JavascriptInterface
	public void gotoResultFeedbackQuery(){
		gotoWeb("结果反馈",SHAppConstant.HOST_HALL + "ResultFeedbackQuery.jsp");
	}
	
	@JavascriptInterface
	public void gotoHandleSearch(){
		// The current page returns RESULT_OK with its own intent and is finished before ZSFW_BLDCX
		// is started with request code 2000.
		WebView_Activity activity = (WebView_Activity)mContext;
		activity.setResult(Activity.RESULT_OK, activity.getIntent());
		activity.finish();
		Intent intent = new Intent();
		intent.setClass(mContext,ZSFW_BLDCX.class);
		activity.startActivityForResult(intent,2000);
	}
	@JavascriptInterface
	public void gotoMatterInfo(String title, String url){
		if(url.toLowerCase().indexOf("http") != 0 ){
			url = UrlUtility.getMatterInfoUrl(url);
		}
		// Unlike gotoWeb, the current page is not finished, so the new one opens on top of it.
		WebView_Activity activity = (WebView_Activity)mContext;
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url",url);
		intent.setClass(activity,WebView_Activity.class);
		activity.startActivityForResult(intent,1000);
	}
	
	@JavascriptInterface
	public void showInfoDialog(final String msg, final String phonelist){
		webView.post(new Runnable() {
			@Override
			public void run() {
				// phonelist reaches the constructor only on the first call; later calls pass it
				// through setMessage.
				if(infoDialog == null){
					infoDialog = new HotLineCallDialog(mContext,phonelist);
				}
				infoDialog.setMessage(msg,phonelist);
				infoDialog.show();
			}
		});
	}
	
	@JavascriptInterface
	public void showMap(String unitname,String tel,String mapURL){
		// Builds a map Setting with exactly one marker; since the list always holds one entry, the
		// starting zoom of 12 is always raised to 14 and the map centres on that entry's address.
		WebView_Activity activity = (WebView_Activity)mContext;
		List<MapActivity.ContactEntity> entries = new ArrayList<MapActivity.ContactEntity>();
		entries.add(new MapActivity.ContactEntity(unitname,mapURL,tel,0));
		MapActivity.Setting setting = new MapActivity.Setting();
		setting.fMapZoom = 12.0f;
		setting.title = activity.getString(R.string.zsfw_bmdtsearch_title);
		for (MapActivity.ContactEntity entry : entries) {
			setting.markers.add(entry);
		}
		if(entries.size() > 0){
			setting.centerAddress = entries.get(0).address;
		}
		if(entries.size() == 1){
			setting.fMapZoom = 14.0f;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("setting", setting);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, MapActivity.class);
		activity.startActivityForResult(intent,2000);
	}
	@JavascriptInterface
	public void gotoWeb(String title,String url){
		WebView_Activity activity = (WebView_Activity)mContext;
		activity.setResult(Activity.RESULT_OK, activity.getIntent());
		activity.finish();
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url",url);
		intent.setClass(activity,WebView_Activity.class);
		activity.startActivityForResult(intent,1000);
	}
	/**
	 * 用户登录、退出操作：参数：userid代表用户ID、letter则代表已登录用户接收的消息数
	 * @param userid
	 * @param letter
	 */
	@JavascriptInterface
	public void userlogined(int userid,int letter){
		SPUtil util = SPUtil.getInstance(mContext.getApplicationContext());
		util.setloginuser(userid);//登录用户ID
		util.setletters(userid,letter);//对应登录用户的消息记录
	}
	
	@JavascriptInterface
	public void HideHeader(final boolean hide) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				// titleView may be null here, so the call then does nothing.
				if(titleView != null){
					if (hide) {
						titleView.setVisibility(View.GONE);
					} else {
						titleView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void Collection(final String title, final String url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
			    DBManager dbManager = DBManager.getInstance(mContext);
				// Duplicates are found by title alone, so the same title with a different url
				// counts as already saved.
				boolean stored = dbManager.checkstorebytitle(title);
				if (!stored) {// 如果该标题已收藏，则不重复存数据
					NewsVO vo = new NewsVO();
					// Each favourite gets a fresh random UUID as its id and is tagged with type
					// name "WebView".
					vo.setId(UUID.randomUUID().toString());
					vo.setTitle(title);
					vo.setUrl(url);
					vo.setTypeName("WebView");
					DBManager.getInstance(mContext).add(vo);
					Toast.makeText(mContext, "已加入收藏夹", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(mContext, "该标题已经加入收藏夹",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@JavascriptInterface
	public void LoadUrl(final String url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void GoToHome() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				// Sets the shared static ishome flag before MainActivity is started with code 5000
				// as an extra.
				SHAppConstant.ishome = true;
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("code", 5000);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Both are 0 until SetPosition runs; the bridge thread writes them and GetPosition's runnable
	 * reads them on the UI thread.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;

	@JavascriptInterface
	public void SetPosition(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@JavascriptInterface
	public void GetPosition() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				// %s writes each double in its String.valueOf form, so 121.47 and 31.23 give
				// "javascript:Position(121.47,31.23)"; the page must define Position.
				String url = String.format("javascript:Position(%s,%s)",
						longitude, latitude);
				webView.loadUrl(url);
			}
		});
	}
	@JavascriptInterface
	public void showMsg(final String msg) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
