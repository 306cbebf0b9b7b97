/*
 * Binds a list of services to grid cells that show an icon and a name. Each cell also carries the
 * service's id, image type, url and request id in text views, which the click handler in
 * ZSFWWdfwListAdapter reads back. The list object passed in is kept and refilled by setList, not
 * copied.
 */
package com.telvalix.shapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.ImageUtil;

import java.util.List;

public class ZSFWHomeGridViewListAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater mInflater = null;
	private List<ServiceInfoVo> list = null;
	/**
	 * -1 means no cell is selected.
	 */
	private int selectedPosition = -1;

	public ZSFWHomeGridViewListAdapter(Context context, List<ServiceInfoVo> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list = list;
	}

	public void setSeclection(int position) {
		selectedPosition = position;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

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
			holder.requestid = (TextView) convertView.findViewById(R.id.gridview_item_cell_requestid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the unselected branch clears the background, so a selected cell keeps the
		// background it already has.
		if (selectedPosition == position) {
			holder.appname.setSelected(true);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.appname.setSelected(false);
		}
		String imgres = list.get(position).getImg();
		holder.appid.setText(list.get(position).getId());
		holder.appname.setText(list.get(position).getTitle());
		holder.imgtype.setText("" + list.get(position).getImgtype());
		holder.url.setText(list.get(position).getUrl());
		holder.requestid.setText("" + list.get(position).getRequestid());
		// A url image is tagged with its address, which the click handler reads as the logo url; a
		// numeric string is taken as a drawable resource id; anything else leaves the ImageView as
		// it was.
		if (imgres.indexOf("http://") >= 0) {
			holder.img.setTag(imgres);
			ImageUtil.getImgByImageLoader(imgres, holder.img);
		} else if (isNum(imgres)) {
			int imgid = Integer.parseInt(imgres);
			holder.img.setImageResource(imgid);
		}
		return convertView;
	}

	public boolean isNum(String str) {
		// Accepts an optional sign followed by digits only: "+12" and "-3" pass, "12a" and ""
		// fail.
		return str.matches("^[-+]?[0-9]+$");
	}

	/**
	 * Empties and refills the list held since construction, so the list first given to the
	 * constructor changes too, then logs the new size at assert priority.
	 */
	public void setList(List<ServiceInfoVo> list) {
		this.list.clear();
		this.list.addAll(list);
		Log.println(Log.ASSERT, "setList-->", "size=" + list.size());
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView appid;
		public TextView imgtype;
		public TextView url;
		public ImageView img;
		public TextView appname;
		public TextView requestid;
	}

}
