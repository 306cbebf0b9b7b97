package com.telvalix.shapp.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.telvalix.shapp.activity.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of mailbox entries: each map holds "image" (a drawable id) and "title".
 */
public class ZJHDGridViewListAdapter extends SimpleAdapter {

	public ZJHDGridViewListAdapter(Context context, List<Map<String, Object>> items) {
		// Keys and view ids pair by index: "image" fills the ImageView and "title" fills the text
		// cell.
		super(context, items, R.layout.common_gridview_cell, new String[] { "image", "title" },
				new int[] { R.id.gridview_item_Image, R.id.gridview_item_cell });
	}
}
