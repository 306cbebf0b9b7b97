/*
 * Loads a filtered list of online work items page by page and shows each item's id and title.
 * setWhere or a pull to refresh clears the rows and starts a fetch from the first item, while a
 * pull to load more fetches the page after the rows already held. Each fetch runs on its own
 * thread and hands its result to the UI thread through the handler, where only the newest fetch
 * may change the list. The empty parent methods are hooks a subclass overrides to show progress,
 * empty and error states.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.OnlineWorkEntity;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsbsListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater = null;
	private List<OnlineWorkEntity> list;
	private Handler handler = null;
	private XListView listview;
	private int item_pid = 0;
	private int item_id = 0;
	private String key = "";
	private Boolean ishot = false;
	/**
	 * Set when a page came back shorter than pagesize, so no more pages are asked for.
	 */
	private Boolean isloaded = false;
	private int pagesize;
	/**
	 * Counts the fetches started; an answer reaches the list only while its fetch is the last one.
	 */
	private int lastLoad = 0;
	/**
	 * Both callbacks wait one second on the handler before acting, and onLoadInfo then stops the
	 * pull indicators right after the fetch starts, not when its answer arrives.
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initListInfo();
					onLoadInfo();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Unlike refresh, the rows are kept, so BindData asks for the items after
					// them.
					parentStartLoadInfo();
					BindData();
					onLoadInfo();
				}
			}, 1000);
		}

	};

	public void parentStartLoadInfo() {

	}

	public void parentLoadInfoFinish() {

	}

	public void parentLoadEmpty() {

	}

	public void parentLoadError() {

	}

	/**
	 * The Handler is tied to the calling thread's Looper, so the adapter must be built on the UI
	 * thread for posted results to reach the views there.
	 */
	public WsbsListAdapter(Context context, int pagesize, XListView listview) {
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.pagesize = pagesize;
		this.listview = listview;
		listview.setXListViewListener(xListViewListener);
		this.list = new ArrayList<OnlineWorkEntity>();
		this.handler = new Handler();
	}

	public void setWhere(int item_pid, int item_id, String key, Boolean ishot) {
		this.item_pid = item_pid;
		this.item_id = item_id;
		this.key = key;
		this.ishot = ishot;
		listview.setPullLoadEnable(true);
		initListInfo();
	}

	public int getCount() {
		return this.list.size();
	}

	/**
	 * Returns the position itself, boxed, not the OnlineWorkEntity at it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zsfw_wsbs_list_cell, null);
			holder.id = (TextView) convertView.findViewById(R.id.work_id);
			holder.title = (TextView) convertView.findViewById(R.id.work_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.id.setText("" + list.get(position).id);
		holder.title.setText(list.get(position).title);
		return convertView;
	}

	class ViewHolder {
		public TextView id;
		public TextView title;
	}

	/**
	 * The rows are cleared first so that BindData, which takes getCount() as its offset, starts
	 * again at item 1.
	 */
	public void initListInfo() {
		this.list.clear();
		notifyDataSetChanged();
		listview.setPullLoadEnable(true);
		parentStartLoadInfo();
		BindData();
	}

	public void onLoadInfo() {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(dateformat.format(new Date()));
	}

	/**
	 * This fetches the next page on a new thread. A fetch started later (a new filter, a refresh or
	 * another load more) supersedes it, and its answer is dropped.
	 */
	public void BindData() {
		// Taken on the calling thread before the thread starts, so a fetch started afterwards
		// always holds a larger number.
		final int load = ++lastLoad;
		new Thread() {
			public void run() {
				// The start index is one-based: with pagesize 10 and 20 rows held, this asks for
				// items 21 to 30.
				String url = UrlUtility.getWorkInfoUrl(item_pid, item_id, key, getCount() + 1, pagesize);
				// The hot list is built from item_pid only and ignores item_id and key.
				if (ishot) {
					url = UrlUtility.getWorkHotInfoUrl(item_pid, getCount() + 1, pagesize);
				}
				try {
					String res = frame.readData(url);
					JSONObject json = new JSONObject(res);
					String code = json.getString("code");
					// A code of 0 means success, any other number ends loading as empty, and a
					// non-numeric code falls into the catch below.
					if (Integer.parseInt(code) == 0) {
						JSONArray dataJsonArray = json.getJSONArray("data");
						final List<OnlineWorkEntity> rows = new ArrayList<OnlineWorkEntity>();
						for (int i = 0; i < dataJsonArray.length(); i++) {
							OnlineWorkEntity entity = new OnlineWorkEntity();
							JSONObject jo = dataJsonArray.getJSONObject(i);
							entity.id = (jo.getInt("Id"));
							entity.title = (jo.getString("Title"));
							rows.add(entity);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (load != lastLoad) {
									return;
								}
								// The page joins the list on the UI thread, just before the list is told.
								list.addAll(rows);
								// With pagesize 10, a page of 7 rows sets isloaded, and pull to
								// load more is turned off below.
								isloaded = rows.size() < pagesize;
								parentLoadInfoFinish();
								// True only when nothing was held before and this page is empty
								// too.
								if (list.size() == 0) {
									listview.setPullLoadEnable(false);
									parentLoadEmpty();
								}
								if (isloaded) {
									listview.setPullLoadEnable(false);
								}
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (load != lastLoad) {
									return;
								}
								parentLoadInfoFinish();
								parentLoadEmpty();
								listview.setPullLoadEnable(false);
							}
						});
					}
				} catch (JSONException | NumberFormatException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (load != lastLoad) {
								return;
							}
							parentLoadInfoFinish();
							parentLoadError();
							listview.setPullLoadEnable(false);
						}
					});
				}
			}
		}.start();
	}

}
