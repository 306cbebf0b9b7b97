/*
 * Lists the service categories for the pid read from the hosting activity's intent (default 1),
 * under the title from that intent. onActivityCreated builds the list adapter with that pid and
 * gives it callbacks. Through these, the adapter drives the host's progress indicator, error page
 * and info dialog. Taps on items open a web page, the toilet guide, or a new activity for a child
 * category.
 */
package com.telvalix.shapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.activity.ZSFW_Toilet_Activity;
import com.telvalix.shapp.activity.ZSFW_WDFW_Activity;
import com.telvalix.shapp.adapter.ZSFWWdfwListAdapter;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.widget.CommonTitleView;

/*
 * 服务分类列表片段，点击条目打开子分类、网页或公厕指南
 */
public class ZSFW_WDFW_Fragment extends Fragment {
	private View view;
	private String title;
	Resources res;
	private MainActivity parentActivity;
	private ZSFWWdfwListAdapter adapter;
	int pid = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		res = getResources();
		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here.
		parentActivity = (MainActivity)getActivity();
		view = inflater.inflate(R.layout.zsfw_wdfw_page, container, false);
		title = getActivity().getIntent().getStringExtra("title");
		pid = getActivity().getIntent().getIntExtra("pid", 1);
		initView();
		return view;
	}

	private void initView() {
		new CommonTitleView(getActivity(),view.findViewById(R.id.commonTitle)) {
			@Override
			public String getTitleText() {
				return title;
			}

			@Override
			public boolean hasLeftButton() {
				setBackFragment(getFragmentManager(), new ZSFW_HomePage_Fragment(), SHAppConstant.TAG_ZSFW);
				return true;
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BindGridView();
	}

	
	private void BindGridView() {
		final Context context = getActivity();
		ListView listview = (ListView) view.findViewById(R.id.zsfw_wdfw_info_list);
		adapter = new ZSFWWdfwListAdapter(context,pid) {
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
				// On a load error the host shows its error page with the category title and the
				// data-error string, then hides the progress indicator.
				parentActivity.gotoErrorWeb(title, ResUtil.getString(context, R.string.date_error),SHAppConstant.POSITION_ZSFW);
				parentActivity.hideProgress();
			}

			@Override
			public void showToast(String msg) {
				parentActivity.showInfoDialog(msg);
			}

			@Override
			public void gotoWebView(String type,String item_name, String item_icon,String url) {
				DBManager dbManager = new DBManager(getActivity());
				// Records the opened item in the local database before the web page starts,
				// storing the type, name, icon and url as given with a final 0.
				dbManager.addCheckNum(type,item_name,item_icon, url, 0);
				Intent intent = new Intent();
				intent.putExtra("title", item_name);
				intent.putExtra("url", url);
				intent.setClass(getActivity(), WebView_Activity.class);
				startActivityForResult(intent, 1000);
			}

			@Override
			public void replaceFragment(String title,int pid) {
				// The toilet guide is matched by its exact title and opens its own activity. It is
				// recorded after launch with the fixed type "3", the fixed icon value and an empty
				// url.
				if("公厕指南".equals(title)){
					Intent intent = new Intent();
					intent.setClass(context, ZSFW_Toilet_Activity.class);
					startActivityForResult(intent, 2000);
					DBManager dbManager = new DBManager(context);
					
					dbManager.addCheckNum("3", title, "2130837549", "", 0);
				}
				else{
					Intent intent = new Intent();
					intent.putExtra("title", title);
					intent.putExtra("pid", pid);
					intent.setClass(context, ZSFW_WDFW_Activity.class);
					startActivityForResult(intent, 2000);
				}
				
			}
		};
		listview.setAdapter(adapter);
	}
}
