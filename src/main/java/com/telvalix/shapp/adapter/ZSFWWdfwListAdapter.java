/*
 * Shows services grouped under titles, one row per group, with each group's services in a nested
 * grid built from ZSFWHomeGridViewListAdapter. Construction starts the load at once: a background
 * thread fetches the list for PId, parses it into a map from group title to services, and the UI
 * thread swaps that map in. Tapping a grid cell reads the cell's hidden fields and either opens a
 * web page for http urls or hands the request id to a native screen. The empty methods are hooks
 * for a subclass.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.GsonPaserUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.ViewUtil;
import com.telvalix.shapp.util.frame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZSFWWdfwListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater = null;
	/**
	 * Keyed by group title, and rows follow the map's iteration order.
	 */
	private Map<String, List<ServiceInfoVo>> list;
	private Handler handler = null;
	private int PId = 0;

	public void parentStartLoadInfo() {

	}

	public void parentLoadInfoFinish() {

	}

	public void parentLoadError() {

	}

	public ZSFWWdfwListAdapter(Context context, int PId) {
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list = new HashMap<String, List<ServiceInfoVo>>();
		this.handler = new Handler();
		this.PId = PId;
		initListInfo();
	}

	public int getCount() {
		return this.list.size();
	}

	/**
	 * Walks the entries up to the given index, so each call is linear in the number of groups;
	 * with 3 groups, position 2 gives the third entry and 3 gives null.
	 */
	public Object getItem(int position) {
		int i = 0;
		for (Map.Entry<String, List<ServiceInfoVo>> entry : list.entrySet()) {
			if (i == position) {
				return entry;
			}
			i++;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zsfw_wdfw_gridview_cell, null);
			holder.title = (TextView) convertView.findViewById(R.id.zsfw_wdfw_title);
			holder.grid = (GridView) convertView.findViewById(R.id.zsfw_wdfw_gridview);
			holder.divider = convertView.findViewById(R.id.zsfw_wdfw_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row hides its divider, and with a single group the title is hidden.
		if (position == this.getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		}
		if (this.getCount() == 1) {
			holder.title.setVisibility(View.GONE);
		}
		Map.Entry<String, List<ServiceInfoVo>> group = (Map.Entry<String, List<ServiceInfoVo>>) this.getItem(position);
		holder.title.setText(group.getKey());
		// A new grid adapter is made on every bind, over the group's own list.
		ZSFWHomeGridViewListAdapter adapter = new ZSFWHomeGridViewListAdapter(context, group.getValue());
		holder.grid.setAdapter(adapter);
		holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView urlView = view.findViewById(R.id.gridview_item_cell_url);
				String lowerUrl = urlView.getText().toString().toLowerCase();
				TextView titleView = view.findViewById(R.id.gridview_item_cell_appname);
				String name = titleView.getText().toString();
				TextView requestidView = (TextView) view.findViewById(R.id.gridview_item_cell_requestid);
				int requestid = ViewUtil.strToInt(requestidView.getText().toString());
				if (lowerUrl == null || lowerUrl.indexOf("http") != 0) {
					// A positive request id, or the one service name checked here, opens a native
					// screen; anything else shows a message.
					if (requestid > 0 || "公厕指南".equals(name)) {
						replaceFragment(name, requestid);
					} else {
						showToast("无效的应用");
					}
					return;
				}
				// The original case is kept for the URL passed on, because lowerUrl was lowercased
				// only for the prefix check.
				String postUrl = urlView.getText().toString();
				TextView appIdView = view.findViewById(R.id.gridview_item_cell_appid);
				ImageView imgView = view.findViewById(R.id.gridview_item_cell_img);
				String appid = appIdView.getText().toString();
				// The tag is set only for http images, so this is null for icons given as resource
				// ids.
				String logourl = (String) imgView.getTag();
				gotoWebView(appid, name, logourl, postUrl);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView title;
		public GridView grid;
		public View divider;
	}

	public void replaceFragment(String title, int requestid) {

	}

	public void gotoWebView(String appid, String title, String logourl, String posturl) {

	}

	public void showToast(String msg) {

	}

	public void initListInfo() {
		list.clear();
		parentStartLoadInfo();
		BindData();
	}

	/**
	 * Every answer replaces the whole map when it arrives, and any exception from the read or the
	 * parse only calls parentLoadError and leaves the map untouched.
	 */
	public void BindData() {
		new Thread() {
			public void run() {
				String url = UrlUtility.getServiceList("" + PId);
				try {
					String res = frame.readData(url);
					// The field is replaced on the UI thread, and notifyDataSetChanged is never
					// called here, so a subclass must refresh the view in parentLoadInfoFinish.
					final Map<String, List<ServiceInfoVo>> rows = GsonPaserUtil.paserJsonByWdfw(res);
					handler.post(new Runnable() {
						@Override
						public void run() {
							list = rows;
							parentLoadInfoFinish();
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							parentLoadError();
						}
					});
				}
			}
		}.start();
	}

}
