/*
 * Fills a grid with service entries for one parent menu id, which is sent to the server as the
 * type. The constructor starts a load at once. The list is cleared and the parentStartLoadInfo
 * hook runs, then a worker thread fetches and parses the JSON. The parsed rows are appended on the
 * Handler's thread and parentLoadInfoFinish runs, or parentLoadError runs on any exception. The
 * hooks here are empty and meant for subclasses. Nothing in this class calls notifyDataSetChanged.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.ImageUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表项适配器，用于绑定加载Jsondata
 */
public class ApplyListAdapter extends BaseAdapter {
	private List<ServiceInfoVo> list;
	private LayoutInflater mInflater = null;
	private String type = "";// 用于获取是哪个类型的父菜单数据

	Context context;



	class ViewHolder {
		public ImageView img;
		public TextView appname;
		public TextView imgtype;
		public TextView url;
		public TextView appid;
	}

	private Handler handler = null;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;

	public ApplyListAdapter(Context _context, String parent_id) {
		this.context = _context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list = new ArrayList<ServiceInfoVo>();
		// Created in the constructor, so results are posted to that thread's Looper.
		this.handler = new Handler();
		this.type = parent_id;
		initListInfo();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.common_gridview_cell_img, null);
			holder.appid = (TextView) convertView.findViewById(R.id.gridview_item_cell_appid);
			holder.imgtype = (TextView) convertView.findViewById(R.id.gridview_item_cell_imgtype);
			holder.url = (TextView) convertView.findViewById(R.id.gridview_item_cell_url);
			holder.img = (ImageView) convertView.findViewById(R.id.gridview_item_cell_img);
			holder.appname = (TextView) convertView.findViewById(R.id.gridview_item_cell_appname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置选中效果
		if (selectedPosition == position) {
			holder.appname.setSelected(true);
		} else {
			convertView.setBackgroundColor(0);
			holder.appname.setSelected(false);
		}
		
		// 适配器增加图片
		String img = this.list.get(position).getImg();
		holder.appid.setText(list.get(position).getId());
		holder.appname.setText(list.get(position).getTitle());
		holder.imgtype.setText("" + list.get(position).getImgtype());
		holder.url.setText(list.get(position).getUrl());

		if (img.indexOf("http://") >= 0) {
			// The URL is kept in the view's tag, next to the image request.
			holder.img.setTag(img);
			ImageUtil.getImgByImageLoader(img, holder.img);
		} else {
			if (this.isNum(img)) {
				int resId = Integer.parseInt(img);
				holder.img.setImageResource(resId);
			}
		}

		return convertView;
	}

	/**
	 * Only stores the position; the highlight appears on the next getView.
	 */
	public void setSeclection(int position) {
		selectedPosition = position;
	}

	public boolean isNum(String str) {
		// Accepts an optional sign and digits, e.g. "-12"; "1.5" and "" do not match.
		return str.matches("^[-+]?[0-9]+$");
	}

	public void initListInfo() {
		// Old entries are dropped at once, while new ones arrive later from the worker thread.
		list.clear();
		parentStartLoadInfo();
		BindData();
	}

	public void parentStartLoadInfo() {
	}

	public void BindData() {
		// Items are parsed on the worker thread and added to list on the handler's thread, just
		// before parentLoadInfoFinish.
		new Thread() {
			public void run() {
				String url = UrlUtility.getApplyList(type);

				try {
					// A null or malformed response, or a non-numeric code, is caught below and
					// reported through parentLoadError.
					String json = frame.readData(url);
					JSONObject jsonobj = new JSONObject(json);
					int code = Integer.parseInt(jsonobj.getString("code"));
					// A nonzero code calls neither parentLoadInfoFinish nor parentLoadError.
					if (code == 0) {// success
						JSONArray jsonArr = jsonobj.getJSONArray("data");
						final List<ServiceInfoVo> rows = new ArrayList<ServiceInfoVo>();
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonItem = jsonArr.getJSONObject(i);
							ServiceInfoVo info = new ServiceInfoVo();
							// A missing key in any item throws, so the whole batch is dropped and
							// no rows are added.
							info.setId(jsonItem.getString("Id"));
							info.setTitle(jsonItem.getString("Title"));
							info.setImg(jsonItem.getString("Img"));
							info.setUrl(jsonItem.getString("Url"));
							rows.add(info);
						}

						handler.post(new Runnable() {
							public void run() {
								list.addAll(rows);
								parentLoadInfoFinish();
							}
						});
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							parentLoadError();
						}
					});
				}
			}
		}.start();
	}

	public void parentLoadInfoFinish() {
	}

	public void parentLoadError() {
	}

	public void replaceFragment(String appId, int type) {
	}

	public void gotoWebView(String title, String url, String appId, String logoImg) {
	}

	public void showToast(String message) {
	}

}
