/*
 * Shows a list in a fragment: it inflates the sbzw_list layout, keeps its host MainActivity, then
 * binds an XListView to an SBZW_ListAdapter built with 10 and that list. When the adapter reports
 * a finished load, the list refreshes and the host hides its progress indicator.
 */
package com.telvalix.shapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.adapter.SBZW_ListAdapter;
import com.telvalix.shapp.widget.XListView;

public class SBZW_HomePage_Test extends Fragment{
	private View view;
	private MainActivity parentActivity;
	
	public XListView listview;
	SBZW_ListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sbzw_list, container, false);
		// The cast requires the host activity to be a MainActivity.
		parentActivity = (MainActivity) getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//listview初始化
		listview = (XListView) view.findViewById(R.id.sbzw_listview);
		// The adapter is built once per fragment instance; later calls only reattach it.
		if (adapter == null) {
			adapter = new SBZW_ListAdapter(getActivity(),10,listview) {
				@Override
				public void parentStartLoadInfo() {
				}
				@Override
				public void parentLoadInfoFinish() {
					adapter.notifyDataSetChanged();
					// parentActivity was set in onCreateView, which runs before the adapter
					// exists.
					parentActivity.hideProgress();
				}
				@Override
				public void parentLoadError() {
				}
			};
		}
		listview.setAdapter(adapter);
	}
}
