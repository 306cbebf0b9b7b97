/*
 * Shows the app-square grid of services. BindData fetches a JSON list on a background thread and
 * parses it into ServiceInfoVo entries. The handler then posts those entries into both a full list
 * and the list the adapter displays. The radio tabs rebuild the displayed list from the full one
 * by type, and tapping a cell whose URL starts with "http" opens it in WebView_Activity.
 */
package com.telvalix.shapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserSet_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.adapter.ZSFWHomeGridViewListAdapter;
import com.telvalix.shapp.entity.ServiceInfoVo;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YYGC_HomePage_Fragment extends Fragment {
	/**
	 * list is the adapter's own backing list, passed by reference, and list_all keeps every loaded
	 * entry. The adapter sees changes to either only after notifyDataSetChanged.
	 */
	private List<ServiceInfoVo> list, list_all;
	private View view;
	private MainActivity parentActivity;
	private ZSFWHomeGridViewListAdapter adapter;
	private String Cur_Type = "全部";
	/**
	 * Created in onCreateView on the UI thread; BindData's worker posts its results through it.
	 */
	private Handler handler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yygc_homepage, container, false);
		// Consumes every touch on the root view so it does not pass to views underneath.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The handler and both lists must exist before BindGridView, which hands list to the
		// adapter and starts BindData.
		handler = new Handler();
		list = new ArrayList<ServiceInfoVo>();
		list_all = new ArrayList<ServiceInfoVo>();
		parentActivity = (MainActivity) getActivity();
		initView("应用广场");
		BindGridView();
		return view;
	}

	private void initView(final String title) {

		new CommonTitleView(getActivity(),
				view.findViewById(R.id.commonTitle)) {

			@Override
			public String getTitleText() {
				return title;
			}

			@Override
			public void onTouchRightButton() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WD_UserSet_Activity.class);
				// The right button opens the user settings screen with request code 2000.
				startActivityForResult(intent, 2000);
			}

			@Override
			public int getRightButtonRes() {
				return R.drawable.btn_04_wd;
			}

			@Override
			public boolean hasLeftButton() {
				return false;
			}

			@Override
			public boolean hasRightButton() {
				return true;
			}

		};
	}

	private void BindGridView() {
		GridView gridview = (GridView) view
				.findViewById(R.id.wd_yygc_gridview);
		adapter = new ZSFWHomeGridViewListAdapter(getActivity(), list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {
				final String title = ((TextView) itemView
						.findViewById(R.id.gridview_item_cell_appname))
						.getText().toString();
				final TextView urlView = (TextView) itemView
						.findViewById(R.id.gridview_item_cell_url);
				String url = urlView.getText().toString().toLowerCase();
				ServiceInfoVo item = (ServiceInfoVo) parent.getAdapter().getItem(
						position);

				// Cells whose URL does not start with "http" do nothing when tapped.
				if (null != url && url.indexOf("http") == 0) {
					String tempurl = "";
					if (url.indexOf("?") > 0) {
						tempurl = url + "&type=" + item.getType();
					} else {
						tempurl = url + "?type=" + item.getType();
					}

					Intent intent = new Intent();
					intent.putExtra("title", title);
					intent.putExtra("url", urlView.getText().toString());
					intent.setClass(getActivity(), WebView_Activity.class);
					startActivityForResult(intent, 1000);
				}
			}
		});

		BindData();

		RadioGroup tab = (RadioGroup) view.findViewById(R.id.rdoBtn_yygc_tab);
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The displayed list is emptied and refilled from list_all. "全部" matches every
				// entry, and an unknown checkedId keeps that default; choosing "区县" keeps only
				// entries whose type equals "区县". New objects are added, so list holds separate
				// copies of each kept entry.
				list.clear();
				String type = "全部";
				switch (checkedId) {
					case R.id.Btn_Tab_all:
						type = "全部";
						break;
					case R.id.Btn_Tab_qx:
						type = "区县";
						break;
					case R.id.Btn_Tab_bm:
						type = "部门";
						break;
					case R.id.Btn_Tab_fw:
						type = "服务";
						break;
				}

				for (ServiceInfoVo entity : list_all) {
					if (type.equals(entity.getType()) || "全部".equals(type)) {
						ServiceInfoVo copy = new ServiceInfoVo();
						copy.setId(entity.getId());
						copy.setTitle(entity.getTitle());
						copy.setImg(entity.getImg());
						copy.setUrl(entity.getUrl());
						copy.setType(entity.getType());
						list.add(copy);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void BindData() {
		new Thread() {
			public void run() {

				final String url = UrlUtility.getApplyList("");

				try {
					String data = frame.readData(url);
					// Any failure here or below, such as malformed JSON or a missing field, is
					// swallowed, and the grid stays as it was.
					Log.println(Log.ASSERT, "data-->", data);

					JSONObject obj = new JSONObject(data);
					// The code arrives as a string and is parsed to an int; only 0 leads to
					// parsing, and other values leave the lists untouched.
					int returncode = Integer.parseInt(obj.getString("code"));
					if (returncode == 0) {
						JSONArray objJsonArray = obj.getJSONArray("data");
						// Rows are collected on the worker thread so that the adapter's list is
						// changed only inside the posted runnable on the UI thread.
						final List<ServiceInfoVo> rows = new ArrayList<ServiceInfoVo>();
						for (int i = 0; i < objJsonArray.length(); i++) {
							JSONObject item = objJsonArray.getJSONObject(i);
							ServiceInfoVo entity = new ServiceInfoVo();
							entity.setId(item.getString("Id"));
							entity.setTitle(item.getString("Title"));
							entity.setImg(item.getString("Img"));
							System.out.print(entity.getImg());
							entity.setUrl(item.getString("Url"));
							entity.setType(item.getString("Type"));
							rows.add(entity);
						}

						handler.post(new Runnable() {

							@Override
							public void run() {
								// Rows are appended, not substituted, so running BindData again
								// adds every entry a second time.
								list_all.addAll(rows);
								list.addAll(rows);
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
