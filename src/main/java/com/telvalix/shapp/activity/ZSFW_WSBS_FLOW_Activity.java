/*
 * Shows the process steps of one matter and routes the user onward from them. MatterId and
 * MatterName come from the launching intent, and a grid of flow items is filled by
 * WsbsFlowItemListAdapter. Tapping one of three named items loads a list of related entries of
 * type 1, 2 or 3 into the list view below the grid. Any other item opens the detail activity or a
 * web view. Both adapters report through callbacks that drive one shared progress dialog, and on a
 * load error they replace this screen with an error web page.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvalix.shapp.adapter.WsbsFlowInfoListAdapter;
import com.telvalix.shapp.adapter.WsbsFlowItemListAdapter;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomProgress;

public class ZSFW_WSBS_FLOW_Activity extends Activity {
	private String MatterName;
	/**
	 * Label text of the last tapped grid item; gotoInfoShow forwards it as the "name" extra.
	 */
	private String name;
	/**
	 * Created on the first showProgress call and then reused, so the message and cancelable flag
	 * of that first call stay in effect.
	 */
	protected CustomProgress progressDialog;
	WsbsFlowItemListAdapter adapter;
	WsbsFlowInfoListAdapter infoAdapter;
	public ListView listview;
	/**
	 * Stays 0 when the intent has no "MatterId" extra; it is passed to both adapters and to the
	 * detail activity.
	 */
	private int MatterId = 0;
	/**
	 * Hidden while the info list loads and shown again once loading finishes.
	 */
	private LinearLayout info_tip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zsfw_wsbs_flow);
		// Runs after setContentView because it looks up views, and before any list load because
		// the list callbacks use info_tip.
		initView();
		Intent intent=this.getIntent();
		MatterId = intent.getIntExtra("MatterId", 0);
		MatterName = intent.getStringExtra("MatterName");
		TextView matter_name = (TextView) findViewById(R.id.wsbs_item_title);
		if (matter_name != null) {
			matter_name.setText(MatterName);
		}
		// Called only after MatterId is read, because the grid adapter is built with it.
		loadFlowItem();
	}
	
	// 加载提示对话框
	public void showProgress(String message, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new CustomProgress(this, message);
			progressDialog.setCancelable(cancelable);
		}
		progressDialog.show();
	}

	/**
	 * Uses the loading text and a non-cancelable dialog; any exception is swallowed so a failed
	 * dialog does not break the caller.
	 */
	public void showProgress() {
		try {
			showProgress(getResources().getString(R.string.wsbs_msg_loading),false);
		} catch (Exception ex) {
		}
	}

	/**
	 * hide rather than dismiss keeps the instance so showProgress can reuse it.
	 */
	public void hideProgress() {
		if (progressDialog != null)
			progressDialog.hide();
	}
	
	/**
	 * Error path: opens the error page with the given URL and finishes this activity, so going
	 * back skips it.
	 */
	private void gotoWebView(String url){
		Intent intent = new Intent();
		intent.putExtra("title", "事项办理");
		intent.putExtra("url", url);
		intent.setClass(ZSFW_WSBS_FLOW_Activity.this,
				ErrorTip_WebView_Activity.class);
		startActivity(intent);
		this.finish();
	}

	private void initView(){
		new CommonTitleView(this, findViewById(R.id.commonTitle)) {

			@Override
			public boolean hasLeftButton() {
				return true;
			}

			@Override
			public void onSelfLeftButtonClick() {
				// Hands the original intent back as the result with RESULT_OK before closing.
				ZSFW_WSBS_FLOW_Activity.this.setResult(Activity.RESULT_OK,
						ZSFW_WSBS_FLOW_Activity.this.getIntent());
				ZSFW_WSBS_FLOW_Activity.this.finish();
			}

			@Override
			public String getTitleText() {
				return "事项办理";
			}
		};
		info_tip = (LinearLayout) findViewById(R.id.wsbs_flow_bottom_infotip);
	}
	
	/**
	 * Builds the grid adapter with overridden load callbacks, then routes each tap by the tapped
	 * cell's label and sort text.
	 */
	private void loadFlowItem(){
		GridView flowItem_gridview = (GridView) findViewById(R.id.zsfw_wsbs_flowitem_gridview);
		adapter = new WsbsFlowItemListAdapter(this,MatterId){
			public void parentStartLoadInfo(){
				ZSFW_WSBS_FLOW_Activity.this.showProgress();
			}

			public void parentLoadInfoFinish(){
				ZSFW_WSBS_FLOW_Activity.this.adapter
						.notifyDataSetChanged();
				ZSFW_WSBS_FLOW_Activity.this.hideProgress();
			}

			public void parentLoadError(){
				ZSFW_WSBS_FLOW_Activity.this.hideProgress();
				// The date_error string resource is used as the error page URL.
				gotoWebView(getString(R.string.date_error));
			}
		};
		flowItem_gridview.setAdapter(adapter);
		flowItem_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped cell as selected, then redraws the grid so the mark shows.
				ZSFW_WSBS_FLOW_Activity.this.adapter.setSeclection(position);
				ZSFW_WSBS_FLOW_Activity.this.adapter.notifyDataSetChanged();
				// Name, URL and sort are read from the text views inside the tapped cell, not from
				// the adapter data.
				TextView name_textview = (TextView) view.findViewById(R.id.flow_item_name);
				TextView url_textview = (TextView) view.findViewById(R.id.flow_item_url);
				TextView sort_textview = (TextView) view.findViewById(R.id.flow_item_sort);
				name=name_textview.getText().toString();
				String url=url_textview.getText().toString();
				String sort=sort_textview.getText().toString();
				// Routing depends on exact label text; for example, tapping "便民问答" calls
				// loadListDataByType(2).
				if(name.equals("表格下载")){
					loadListDataByType(1);
				}else if(name.equals("便民问答")){
					loadListDataByType(2);
				}else if(name.equals("相关法规")){
					loadListDataByType(3);
				}else{
					// Sort "1" opens the detail screen with Id 0, so the matter itself is shown by
					// MatterId.
					if(sort.equals("1")){
						gotoInfoShow("",0);
					}else{
						gotoWebView(name,url);
					}
				}
			}
		});
	}
	
	/**
	 * With Id 0 only "MatterId" is sent; otherwise only "Id" is sent. For example, Id 57 sends
	 * "Id"=57, and the detail screen then loads the flow entry.
	 */
	private void gotoInfoShow(String title,int Id){
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("name", name);
		if(Id==0){
			intent.putExtra("MatterId", MatterId);
		}else{
			intent.putExtra("Id", Id);
		}
		intent.setClass(ZSFW_WSBS_FLOW_Activity.this,
				ZSFW_WSBS_Show_Activity.class);
		startActivityForResult(intent,2000);
	}
	
	/**
	 * Unlike the one-argument overload, this keeps the activity open and starts WebView_Activity
	 * for result code 1000.
	 */
	private void gotoWebView(String title,String url){
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.setClass(ZSFW_WSBS_FLOW_Activity.this,
				WebView_Activity.class);
		startActivityForResult(intent,1000);
	}
	
	private void downloadFile(String url){
		// An empty URL is ignored and nothing is launched.
		if(url.length()!=0){
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(url)); 
			startActivity(intent); 
		}
	}
	
	/**
	 * The list view, its adapter and its click listener are set up only on the first call; later
	 * calls reuse them and only change the filter.
	 */
	private void loadListDataByType(int type){
		if(listview == null){
			listview=(ListView)findViewById(R.id.zsfw_wsbs_flowinfo_list);
			infoAdapter=new WsbsFlowInfoListAdapter(this){
				public void parentStartLoadInfo(){
					info_tip.setVisibility(View.GONE);
					ZSFW_WSBS_FLOW_Activity.this.showProgress();
				}

				public void parentLoadInfoFinish(){
					ZSFW_WSBS_FLOW_Activity.this.infoAdapter
							.notifyDataSetChanged();
					ZSFW_WSBS_FLOW_Activity.this.hideProgress();
					info_tip.setVisibility(View.VISIBLE);
				}

				public void parentLoadError(){
					ZSFW_WSBS_FLOW_Activity.this.hideProgress();
					info_tip.setVisibility(View.GONE);
					gotoWebView(getString(R.string.date_error));
				}
			};

			listview.setAdapter(infoAdapter);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView info_id = (TextView) view.findViewById(R.id.flow_list_id);
					TextView info_url=(TextView)view.findViewById(R.id.info_url);
					TextView info_type=(TextView)view.findViewById(R.id.item_type);
					TextView info_title=(TextView)view.findViewById(R.id.flow_list_name);
					// Entries of type "1" are opened as files through ACTION_VIEW; any other type
					// opens the detail screen by its numeric id.
					if(info_type.getText().toString().equals("1")){
						downloadFile(info_url.getText().toString());
					}else{
						String idString = info_id.getText().toString();
						gotoInfoShow(info_title.getText().toString(), Integer.parseInt(idString));
					}
				}
			});
		}
		// Runs on every call, including the first, and switches the list to this matter and type.
		infoAdapter.setWhere(MatterId, type);
	}
	
	public void showText(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
