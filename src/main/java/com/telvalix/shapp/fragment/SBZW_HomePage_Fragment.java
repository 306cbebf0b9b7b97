package com.telvalix.shapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserSet_Activity;
import com.telvalix.shapp.activity.WebView_ButtonActivity;
import com.telvalix.shapp.adapter.SBZW_ListAdapter;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.XListView;

public class SBZW_HomePage_Fragment extends Fragment {
	public XListView listview;
	private View view;
	private CommonTitleView title_view;
	private MainActivity parentActivity;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sbzw_list, container,false );
		parentActivity = (MainActivity)getActivity();
		return view;
	}
	private void initView(final String title){
		title_view = new CommonTitleView(getActivity(),view.findViewById(R.id.commonTitle)){
			public String getTitleText() {
				return title;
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
			public int getRightButtonRes() {
				return R.drawable.btn_04_wd;
				
			}
			@Override
			public void onTouchRightButton() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WD_UserSet_Activity.class);
				startActivityForResult(intent, 2000);
			}
		};
		listview = (XListView)view.findViewById(R.id.sbzw_listview);
	}
	public void checkUpdateInfoTip(){
		title_view.checkUpdateInfoTip();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
			String title = ResUtil.getString(getActivity(), R.string.str_title_sbzw);
			initView(title);
			loadListData();
		}catch(Exception e){
			
		}
	}
	private void gotoWebView(String id,String title,String url){
		Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("typename", "申边政务");
        intent.setClass(getActivity(), WebView_ButtonActivity.class);
        startActivity(intent);
	}
	String urlContent = null;
	SBZW_ListAdapter adapter;
	private void loadListData(){
		adapter = new SBZW_ListAdapter(getActivity(),10,listview){
			@Override
			public void parentStartLoadInfo() {
				
			}
			@Override
			public void parentLoadError() {
				
			}
			@Override
			public void parentLoadInfoFinish() {
				adapter.notifyDataSetChanged();
				parentActivity.hideProgress();
			}	
		};
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				final TextView title = (TextView)view.findViewById(R.id.sbzw_list_title);
				try{
					//稿件ID
					String posid = title.getTag(R.id.tag_first).toString();
					UrlUtility.getWeiXinShowUrl(posid);
					String url = title.getTag(R.id.tag_second).toString();
					gotoWebView(posid, title.getText().toString(), url);
				}catch(Exception e){
					
				}
			}
		});
		listview.setAdapter(adapter);
	}
}
