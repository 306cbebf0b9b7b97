/*
 * Shows the steps for one matter as a grid; the matter's id and name come from the hosting
 * activity's intent. Each grid item can open a sub-list, an info screen or a web page.
 * onActivityCreated reads the extras, sets the name label and the title bar, then builds the grid.
 * Three fixed item names load a shared info list by type; its adapter is created on the first such
 * tap and only re-queried after that. The last tapped grid name is kept in a field and passed on
 * by later taps.
 */
package com.telvalix.shapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.activity.ZSFW_WSBS_Show_Activity;
import com.telvalix.shapp.adapter.WsbsFlowInfoListAdapter;
import com.telvalix.shapp.adapter.WsbsFlowItemListAdapter;
import com.telvalix.shapp.widget.CommonTitleView;

/*
 * 网上办事流程展示片段
 */
public class ZSFW_WSBS_FLOW_Fragment extends Fragment {
	private View view;
	private MainActivity parentActivity;
	private int MatterId = 0;
	private String MatterName;
	private Context context;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zsfw_wsbs_flow, container, false);
		// Returning true consumes every touch that reaches the root, so touches on empty areas are
		// not passed on to views beneath this page.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// Requires a MainActivity host; context and parentActivity are set here, before the
		// adapters that use them are built.
		parentActivity = (MainActivity)getActivity();
		// 0 is the default when the intent has no MatterId extra, and it is passed to the grid
		// adapter unchanged.
		MatterId = getActivity().getIntent().getIntExtra("MatterId", 0);
		MatterName = getActivity().getIntent().getStringExtra("MatterName");
		TextView item_title = (TextView) view.findViewById(R.id.wsbs_item_title);
		
		item_title.setText(MatterName);
		
		initView();
		loadFlowItem();
	}
	
	private void initView() {
		new CommonTitleView(getActivity(),view.findViewById(R.id.commonTitle)) {
			@Override
			public boolean hasLeftButton() {
				return true;
			}
			@Override
			public void onSelfLeftButtonClick() {
				// Back pops this fragment off the back stack instead of replacing it.
				getFragmentManager().popBackStack();
			}
			
			@Override
			public String getTitleText() {
				return "事项办理";
			}
			
		};
		// Looked up here because the info list callbacks show and hide it, and those callbacks are
		// only built after initView has run.
		info_tip = (LinearLayout) view.findViewById(R.id.wsbs_flow_bottom_infotip);
	}
	
	WsbsFlowItemListAdapter adapter;
	private LinearLayout info_tip;
	private String name;
	private void loadFlowItem() {
		GridView gridview = (GridView) view.findViewById(R.id.zsfw_wsbs_flowitem_gridview);
		adapter = new WsbsFlowItemListAdapter(context,MatterId) {
			
			@Override
			public void parentStartLoadInfo() {
				parentActivity.showProgress();
			}
			@Override
			public void parentLoadInfoFinish() {
				adapter.notifyDataSetChanged();
				parentActivity.hideProgress();
			}
			@Override
			public void parentLoadError() {
				parentActivity.hideProgress();
				parentActivity.showInfoDialog("数据加载出错");
			}
		};
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View convertView,
					int position, long id) {
				// The tapped position is marked and the grid is redrawn before the item's action
				// runs.
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				TextView item_name = (TextView) convertView.findViewById(R.id.flow_item_name);
				TextView item_url = (TextView) convertView.findViewById(R.id.flow_item_url);
				TextView sort = (TextView) convertView.findViewById(R.id.flow_item_sort);
				// Saved in the field so that gotoInfoShow and later list taps reuse the grid
				// item's name.
				name = item_name.getText().toString();
				String url = item_url.getText().toString();
				String sort_num = sort.getText().toString();
				// For example, tapping 便民问答 loads list type 2. An item outside the three names
				// with sort "1" opens the info screen for the whole matter, and any other sort
				// opens its url.
				if(name.equals("表格下载")){
					loadListDataByType(1);
				}else if(name.equals("便民问答")){
					loadListDataByType(2);
				}else if(name.equals("相关法规")){
					loadListDataByType(3);
				}else{
					if(sort_num.equals("1"))
						gotoInfoShow("",0);
					else
						gotoWebView(name,url);						
				}
			}
		});
	}
	public ListView listview;
    WsbsFlowInfoListAdapter infoAdapter;
	
	/**
	 * An id of 0 means the matter itself: MatterId is sent instead of Id, so a list entry whose id
	 * is 0 would also open the matter.
	 */
	private void gotoInfoShow(String title,int id){
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("name", name);
		if(id==0)
			intent.putExtra("MatterId", MatterId);
		else
			intent.putExtra("Id", id);
		
		intent.setClass(getActivity(), ZSFW_WSBS_Show_Activity.class);
		startActivityForResult(intent, 2000);
	}
	
	private void gotoWebView(String title,String url){
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.setClass(getActivity(), WebView_Activity.class);
		startActivityForResult(intent, 1000);
	}
	
	private void loadListDataByType(int ftype){
		// The list and its adapter are created once, on the first call; later calls only change
		// the query.
		if(listview == null){
			listview = (ListView) view.findViewById(R.id.zsfw_wsbs_flowinfo_list);
			infoAdapter = new WsbsFlowInfoListAdapter(context) {
				
				@Override
				public void parentStartLoadInfo() {
					// The bottom tip is hidden while loading, shown after success, and stays
					// hidden after an error.
					info_tip.setVisibility(View.GONE);
					parentActivity.showProgress();
				}
				@Override
				public void parentLoadInfoFinish() {
					infoAdapter.notifyDataSetChanged();
					parentActivity.hideProgress();
					info_tip.setVisibility(View.VISIBLE);
					
				}
				@Override
				public void parentLoadError() {
					parentActivity.hideProgress();
					info_tip.setVisibility(View.GONE);
					parentActivity.showInfoDialog("数据加载出错");
				}
			};
			listview.setAdapter(infoAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parentView, View convertView, int position,
						long id) {
					TextView tv_id = (TextView)convertView.findViewById(R.id.flow_list_id);
					TextView tv_url = (TextView)convertView.findViewById(R.id.info_url);
					TextView tv_type = (TextView)convertView.findViewById(R.id.item_type);
					TextView tv_name = (TextView)convertView.findViewById(R.id.flow_list_name);
					// Entries of type "1" open their url with the grid item's name as the title,
					// not the entry's own name.
					if(tv_type.getText().toString().equals("1"))
						gotoWebView(name,tv_url.getText().toString());
					else{
						String strid = tv_id.getText().toString();
						// The hidden id text must be an integer, or parseInt throws
						// NumberFormatException in this click handler.
						gotoInfoShow(tv_name.getText().toString(),Integer.parseInt(strid));
					}
						
				}
			});
		}
		
		// Runs on every call, first or not, and switches the shared list to the chosen type for
		// the same matter.
		infoAdapter.setWhere(MatterId, ftype);
	}
	public void showText(String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
