/*
 * Lists the user's saved items in an XListView fed by Wd_Store_ListAdapter and opens the tapped
 * one. onCreate builds the title bar and finds the list, then loadListData attaches the adapter
 * and a click listener. A click reads the item's id and title from the row's text views and its
 * url and type from tags on the title view. gotoWebView then picks the target screen by that type.
 * The back button returns result code 510.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvalix.shapp.adapter.Wd_Store_ListAdapter;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.XListView;

public class WD_Store_Activity extends Activity {
	public XListView listview;
	Wd_Store_ListAdapter adapter;
	protected CustomDialog infoDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_store_list);
		initView();
		loadListData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void showInfoDialog(String content){
		if(infoDialog==null){
			infoDialog = new CustomDialog(this);
		}
		infoDialog.setMessage("错误提示", content);
		infoDialog.show();
	}
	
	//初始化界面
	private void initView(){
		new CommonTitleView(this,this.findViewById(R.id.commonTitle)){
			@Override
			public void onSelfLeftButtonClick() {
				WD_Store_Activity.this.setResult(510, getIntent());
				finish();
			}
			@Override
			public String getTitleText() {
				return "我的收藏";
			}
			@Override
			public boolean hasLeftButton() {
				return true;
			}
		};
		this.listview = (XListView)findViewById(R.id.wd_store_list);
	}
	private void loadListData(){
		// The guard stops a second call from replacing the adapter and listener.
		if(adapter == null){
			adapter = new Wd_Store_ListAdapter(this,10,this.listview){
				@Override
				public void parentLoadInfoFinish() {
					// The adapter calls back here after loading, and the list redraws with the new
					// rows.
					adapter.notifyDataSetChanged();
				}
				@Override
				public void parentStartLoadInfo() {
				}
			};
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView wd_store_id = (TextView)view.findViewById(R.id.wd_store_id);
					TextView wd_store_title = (TextView)view.findViewById(R.id.wd_store_title);
					// url and type travel as tags tag_four and tag_five on the title view and are
					// cast to String, so a tag of another type throws here.
					String url = (String) wd_store_title.getTag(R.id.tag_four);
					String typename = (String) wd_store_title.getTag(R.id.tag_five);
					gotoWebView(wd_store_id.getText().toString(),wd_store_title.getText().toString(),url,typename);
				}
			});
		}
	}
	private void gotoWebView(String id,String title,String url,String typeName){
        // Any type other than the three matched names, including null, falls to the last branch.
        if(("申边政务").equals(typeName)){
			Intent intent = new Intent(); 
			intent.putExtra("id", id);
			intent.putExtra("title",title); 
			intent.putExtra("url",url); 
			intent.putExtra("typename",typeName); 
			intent.setClass(this,WebView_ButtonActivity.class); 
			startActivity(intent); 
        }else if(("办事规程").equals(typeName)){
			Intent intent = new Intent(); 
			// This branch and the last parse the id text as an int, so it must be numeric there.
			// They pass it under MatterId and Id respectively and wait for a result with request
			// code 2000.
			intent.putExtra("MatterId", Integer.parseInt(id)); 
			intent.putExtra("title", title);
			intent.putExtra("name", typeName);
			intent.setClass(this, ZSFW_WSBS_Show_Activity.class); 
			startActivityForResult(intent,2000); 
		}else if(("WebView").equals(typeName)){
			Intent intent = new Intent(); 
			intent.putExtra("id", id);
			intent.putExtra("title",title); 
			intent.putExtra("url",url); 
			intent.putExtra("typename",typeName); 
			intent.setClass(this,WebView_Activity.class); 
			startActivity(intent);
		}
		else{
			Intent intent = new Intent();
			intent.putExtra("Id", Integer.parseInt(id)); 
			intent.putExtra("title",title); 
			intent.putExtra("name",typeName); 
			intent.setClass(this, ZSFW_WSBS_Show_Activity.class);
			startActivityForResult(intent,2000); 
		}
	}
	
}
