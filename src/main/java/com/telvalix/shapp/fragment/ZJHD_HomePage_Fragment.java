/*
 * Builds a home screen with a title bar and two grids of links, each opened in WebView_Activity.
 * The first grid is a fixed list of six entries whose click position picks a hard-coded web
 * address. The second grid is filled by an ApplyListAdapter that loads its items from a server.
 * Its click handler reads the target URL from the tapped cell, adds a type parameter, and wraps it
 * in a login URL built from the stored token. onCreateView must run first, because it sets the
 * view, resources and parent activity that every binding method reads.
 */
package com.telvalix.shapp.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserSet_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.adapter.ApplyListAdapter;
import com.telvalix.shapp.adapter.ZJHDGridViewListAdapter;
import com.telvalix.shapp.application.CNSHApplication;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.FragmentUtility;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZJHD_HomePage_Fragment extends Fragment{
	
	/**
	 * Cast from getActivity(), so hosting this fragment in any other activity throws
	 * ClassCastException in onCreateView.
	 */
	private MainActivity parentActivity;
	/**
	 * Kept as a field so the anonymous title view can look up its title string later.
	 */
	Resources res;
	private View view;
	private Handler handler=null;
	
	private ZJHDGridViewListAdapter adapter;
	/**
	 * Each map holds an int drawable under "image" and a string under "title"; its index in the
	 * list equals its grid position.
	 */
	private List<Map<String, Object>> listItems;
	private ApplyListAdapter adapter_apply;
	private ApplyListAdapter adapter_zwdt;
	private CommonTitleView title_view;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// res and view must be assigned before initView and the grid bindings, which dereference
		// both.
		res = getResources();
				
		parentActivity = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.zjhd_homepage, container, false);
		handler=new Handler();
		initView();
	
		BindGridView();
		BindGridView2();	
				
		return view;
	}
	
	private void initView() {
		
		// The right button opens WD_UserSet_Activity with request code 2000, but onActivityResult
		// below only checks the result code.
		title_view=new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {
			
			@Override
			public void onTouchRightButton() {
				Intent intent = new Intent();  
				intent.setClass(ZJHD_HomePage_Fragment.this.getActivity(), WD_UserSet_Activity.class);
				ZJHD_HomePage_Fragment.this.startActivityForResult(intent, 2000);
			}
			
			@Override
			public String getTitleText() {
				return res.getString(R.string.str_title_zjhd);
			}
			
			@Override
			public int getRightButtonRes() {
				return R.drawable.btn_04_wd;
			}
			
			@Override
			public boolean hasRightButton() {
				return true;
			}
		};
		
	}
	/**
	 * title_view exists only after onCreateView has run, so a call made earlier does nothing.
	 */
	public void checkUpdateInfoTip(){
		if(title_view!=null){
			title_view.checkUpdateInfoTip();
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	// 添加功能列表数据、适配 并绑定 到 首页功能列表 中
	private void BindGridView() {		
		
		// This array and txtArray are parallel; the loop runs over imgResArray.length, so txtArray
		// needs at least as many entries.
		int[] imgResArray = new int[] {R.drawable.btn_zjhd_01, R.drawable.btn_zjhd_02,R.drawable.btn_zjhd_03,
	  		       R.drawable.btn_zjhd_04, R.drawable.btn_zjhd_05, R.drawable.btn_zjhd_06};		
		String[]txtArray=new String[]{"市委领导信箱", "市长信箱", "人民建议征集信箱", "投诉受理信箱", "市政府各委办局网上领导信箱","各区政府网上领导信箱"};
	
		listItems=new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < imgResArray.length; i++) {
			Map<String, Object> listItem=new HashMap<String,Object>();
			listItem.put("image",imgResArray[i]);
			listItem.put("title", txtArray[i]);
			listItems.add(listItem);
		}
		
		GridView grid = (GridView)view.findViewById(R.id.zjhd_homepage_gridview); 
		adapter=new ZJHDGridViewListAdapter(this.getActivity(),listItems);
		  
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {			
				// The title passed to the web page is the text shown in the tapped cell, not the
				// value stored in listItems.
				String titleStr=((TextView)view.findViewById(R.id.gridview_item_cell)).getText().toString();
				
				// Positions 2 and 3 open the same address; the default branch is reached only if
				// the adapter reports more than six items.
				switch (position) {
				case 0:
					gotoWebView(titleStr,"http://mxf.sh.gov.cn/wechat/homePageCity/leadMailbox");
					break;
				case 1:
					gotoWebView(titleStr,"http://mxf.sh.gov.cn/wechat/homePageCity/mayorMailbox");
					break;
				case 2:
					gotoWebView(titleStr,"http://mxf.sh.gov.cn/wechat/writeLetter/writeLetterAgreement");
					break;
				case 3:
					gotoWebView(titleStr,"http://mxf.sh.gov.cn/wechat/writeLetter/writeLetterAgreement");
					break;
				case 4:
					gotoWebView(titleStr,"http://mxf.sh.gov.cn/wechat/homePageCity/weiBanList");
					break;
				case 5:
					gotoWebView(titleStr,"http://mxf.sh.gov.cn/wechat/homePageCity/districtList");
					break;
				default:
					parentActivity.showInfoDialog("功能开发中....");
					break;
				}
			}			
		});			
	
		
	}
	
	private void BindGridView2() {		
		
		// 网格从服务器加载
		adapter_apply = new ApplyListAdapter(this.getActivity(),"12345"){
			public void parentStartLoadInfo(){
			}
			public void parentLoadInfoFinish(){
				adapter_apply.notifyDataSetChanged();
				parentActivity.hideProgress();
			}
		};
		GridView grid = (GridView)view.findViewById(R.id.zjhd_homepage_gridview2); 
		grid.setAdapter(adapter_apply);
		//加入选项监听 
		grid.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// Both the display name and the target URL come from text views inside the tapped
				// cell, so they must be filled by the adapter's item layout.
				String appnameStr=((TextView)view.findViewById(R.id.gridview_item_cell_appname)).getText().toString();
				String urlStr=((TextView)view.findViewById(R.id.gridview_item_cell_url)).getText().toString();	
				String token=CNSHApplication.getToken();
								
				// A URL without '?' gives -1 and takes the first branch, so "a/b" becomes
				// "a/b?type=12355", while "a/b?x=1" becomes "a/b?x=1&type=12355".
				if (urlStr.indexOf("?") <= 0){
					urlStr=urlStr+"?type=12355";
				}else{
					urlStr=urlStr+"&type=12355";
				};				
				gotoWebView(appnameStr, UrlUtility.getLoginUrl(token, urlStr));				
			}
		});
	
	}
	
	/**
	 * Same as BindGridView2 but loads the "zwdt" list, and passes the cell URL on without adding a
	 * type parameter.
	 */
	private void BindGridView3() {		
		
		adapter_zwdt = new ApplyListAdapter(this.getActivity(),"zwdt"){
			public void parentStartLoadInfo(){
			}
			public void parentLoadInfoFinish(){
				adapter_zwdt.notifyDataSetChanged();
				parentActivity.hideProgress();
			}
		};
		
		GridView grid3 = (GridView)view.findViewById(R.id.zjhd_homepage_gridview3); 
		grid3.setAdapter(adapter_zwdt);
		//加入选项监听
		grid3.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				String appnameStr=((TextView)view.findViewById(R.id.gridview_item_cell_appname)).getText().toString();
				String urlStr=((TextView)view.findViewById(R.id.gridview_item_cell_url)).getText().toString();	
				String token=CNSHApplication.getToken();		
								
				gotoWebView(appnameStr, UrlUtility.getLoginUrl(token, urlStr));
			}
		});
	
	}
	
	
	/**
	 * Fetches a fresh token on a new thread from the address given by UrlUtility.getTokenUrl, then
	 * opens the page.
	 */
	public void GetToken(final String titleStr, final String url){
		
		new Thread(){
			@Override
			public void run(){
				try{
					final String token_url=UrlUtility.getTokenUrl();
					Log.println(Log.ASSERT, "token_url-->", token_url);
					String token = frame.readData(token_url);
					Log.println(Log.ASSERT, "token-->", "token received");
					if(!"".equals(token)){//如果值不空，保存该Token
						CNSHApplication.setToken(token);
					}
					Log.println(Log.ASSERT, "token-->", url);
					// This runs on the background thread; the login URL takes the stored token, so
					// an empty response keeps the one stored before.
					gotoWebView(titleStr, UrlUtility.getLoginUrl(CNSHApplication.getToken(), url));
					
				}catch(Exception e){
					// Any exception, from either the token fetch or the page launch, ends in this
					// error dialog.
					parentActivity.showInfoDialog("服务出错！");
				}						
			}			
		}.start();
			
	}
	
	
	/**
	 * Passes the URL and title to the fragment in its arguments bundle, then hands a new
	 * transaction to FragmentUtility under the TAG_ZJHD tag.
	 */
	private void intoFragment(String titleText, String urlText,
			Fragment fragment) {
		Bundle bundle=new Bundle();
		bundle.putString("url", urlText);
		bundle.putString("title",titleText);
		fragment.setArguments(bundle);
		
		FragmentUtility.replaceFragmentByAddBack(
				(getFragmentManager().beginTransaction()), fragment, SHAppConstant.TAG_ZJHD);
	}


	/**
	 * Every page is opened with request code 1000, and the target activity receives it through the
	 * "title" and "url" extras.
	 */
	private void gotoWebView(String title,String url) {
		
		Intent intent = new Intent();    
			intent.putExtra("title", title);	      
			intent.putExtra("url", url);
	    intent.setClass(getActivity(), WebView_Activity.class);  
	    
	    startActivityForResult(intent, 1000);		
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any returning activity that sets result code 500 triggers the email reminder, whatever
		// its request code, and exceptions thrown by that call are ignored.
		if(resultCode==500){
			try{
				parentActivity.setEmailRemind();
			}catch(Exception e){}			
		}
	}
	 
	
}
