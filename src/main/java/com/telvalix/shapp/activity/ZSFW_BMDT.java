/*
 * Shows a filterable list of department entries, with an area filter, two levels of type filter
 * and a search keyword. On creation it starts two lookups: the areas for the grid and the
 * first-level types for the first spinner. Whichever finishes second triggers the first,
 * unfiltered list load. The four filters live in String fields that the grid, the spinners and the
 * search box update; only a grid click or the search button reloads the list with all four. Every
 * loader's error callback opens a web view and finishes this activity, and list entries can open a
 * call dialog or the map.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvalix.shapp.adapter.BMDTItemListAdapter;
import com.telvalix.shapp.adapter.BMDTItemTypeAdapter;
import com.telvalix.shapp.adapter.BMDTListAdapter;
import com.telvalix.shapp.entity.MapInfoEntity;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomProgress;
import com.telvalix.shapp.widget.HotLineCallDialog;

import java.util.ArrayList;
import java.util.List;

import tool.AutoGetMoreListView;

public class ZSFW_BMDT extends Activity {

	private Context mContext = this;

	protected CustomProgress progressDialog = null;

	protected HotLineCallDialog infoDialog = null;

	private String keyword;

	private String Category;

	private String DeptType;

	private String AreaCode;

	BMDTItemTypeAdapter type1_adapter;

	BMDTItemTypeAdapter type2_adapter;

	BMDTItemListAdapter adapter_location;

	private boolean areasLoaded;
	private boolean typesLoaded;

	private RelativeLayout mShade;
	private GridView bmdt_location_gridview;

	private LinearLayout title_menu_list;
	private LinearLayout bmdt_location_linear;
	private LinearLayout bmdt_search_linear;
	private LinearLayout shadess_linear;

	private RelativeLayout mOpenLocation;
	private RelativeLayout mOpenCategory;

	private RelativeLayout title_bottom_line_left;
	private RelativeLayout title_bottom_line_right;

	private CommonTitleView mCommonTitleView;

	private Spinner zsfw_bmdt_type1_spinner;
	private Spinner zsfw_bmdt_type2_spinner;
	private AutoGetMoreListView mDataListView;

	private EditText mSearchText;
	private RelativeLayout mStartSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zsfw_bmdt);
		InitialView();

		// The flags must be false before either lookup starts, because each load callback checks
		// both flags to decide whether it is the second one to finish.
		areasLoaded = false;
		typesLoaded = false;

		showProgress();
		loadItemLocationData();
		bind_type1_adapter();

		// Empty strings mean no filter; the first list load passes literal empty strings rather
		// than reading these fields.
		keyword = "";
		Category = "";
		DeptType = "";
		AreaCode = "";
	}

	public void showProgress(String message, boolean cancelable) {
		// The dialog is built only once, so the message and cancelable flag from the first call
		// stay in effect and later arguments are ignored.
		if (progressDialog == null) {
			progressDialog = new CustomProgress(this, message);
			progressDialog.setCancelable(cancelable);
		}
		progressDialog.show();
	}

	public void showInfoDialog(String strMessage, String phone) {

		// The dialog is built with the first phone number it is given, and setMessage then
		// replaces both the message and the number on every call.
		if (infoDialog == null) {
			infoDialog = new HotLineCallDialog(this.mContext, phone);
		}
		infoDialog.setMessage(strMessage, phone);
		infoDialog.show();
	}

	public void showProgress() {
		// Any exception, such as a failed resource lookup, is swallowed, so the activity simply
		// runs without a progress dialog.
		try {
			showProgress(getResources().getString(R.string.wsbs_msg_loading),
					false);
		} catch (Exception ex) {

		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			// hide rather than dismiss keeps the single instance for reuse by the next
			// showProgress.
			progressDialog.hide();
		}
	}

	private void gotoWebView(String url) {
		Intent mIntent = new Intent();
		mIntent.putExtra("title", getString(R.string.zsfw_bmdt_title));
		mIntent.putExtra("url", url);
		mIntent.setClass(ZSFW_BMDT.this, ErrorTip_WebView_Activity.class);
		startActivity(mIntent);
		// Finishing here means Back from the error page does not return to this list.
		ZSFW_BMDT.this.finish();
	}

	BMDTListAdapter adapter_list;

	private void loadListDataByType(String AreaCode, String DeptType,
			String Category, String keyword) {

		// 加载数据
		if (adapter_list == null) {
			// Created on the first load only; after that each call just passes new filters through
			// setWhere on the same adapter.
			adapter_list = new BMDTListAdapter(ZSFW_BMDT.this, 10,
					mDataListView) {

				@Override
				public void parentStartLoadInfo() {

					// During the initial load the progress dialog from onCreate is already
					// showing, so this only shows it again for later reloads.
					if (areasLoaded && typesLoaded) {
						showProgress();
					}

				}

				@Override
				public void parentLoadInfoFinish() {
					adapter_list.notifyDataSetChanged();
					hideProgress();

					// Index 0 closes any open filter panel, so the menu and shade are gone once
					// results arrive.
					showFloat(0);
				}

				@Override
				public void parentLoadEmpty() {

				}

				@Override
				public void parentLoadError() {
					gotoWebView(getString(R.string.date_error));
				}

				@Override
				public void PhoneCall(String phoneno) {

					// The message is the localized prompt followed by the number and " ？", and the
					// dialog receives the number separately to place the call.
					String strMessage = getString(R.string.str_zsfw_fwrx_bodadianhua)
							+ phoneno + " ？";
					showInfoDialog(strMessage, phoneno);
				}

				@Override
				public void ShowMap(MapInfoEntity mapinfo) {
					List<MapActivity.ContactEntity> markers = new ArrayList<MapActivity.ContactEntity>();
					markers.add(new MapActivity.ContactEntity(
							mapinfo.Title, mapinfo.Address, mapinfo.Phone, 0));
					gotoMapView(markers);
				}
			};
			mDataListView.setAdapter(adapter_list);
		}

		adapter_list.setWhere(AreaCode, DeptType, Category, keyword);
	}

	private void gotoMapView(List<MapActivity.ContactEntity> array) {
		MapActivity.Setting mSetting = new MapActivity.Setting();
		// Zoom is 12 for several markers but 14 for exactly one; for example one entry gives zoom
		// 14 centered on its address, and three entries give zoom 12 centered on the first entry's
		// address.
		mSetting.fMapZoom = 12;
		mSetting.title = getString(R.string.zsfw_bmdt_title);
		for (MapActivity.ContactEntity marker : array) {
			mSetting.markers.add(marker);
		}
		// An empty list leaves centerAddress unset.
		if (array.size() > 0) {
			mSetting.centerAddress = array.get(0).address;
		}
		if (array.size() == 1) {
			mSetting.fMapZoom = 14;
		}
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("setting", mSetting);

		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		mIntent.setClass(ZSFW_BMDT.this, MapActivity.class);

		startActivityForResult(mIntent, 2000);
	}

	private void InitialView() {

		if (mCommonTitleView == null) {
			mCommonTitleView = new CommonTitleView(ZSFW_BMDT.this,
					findViewById(R.id.commonTitle)) {

				@Override
				public int getRightButtonRes() {
					return R.drawable.search_map;
				}

				@Override
				public void onSelfLeftButtonClick() {
					// Hands the launching intent back unchanged with RESULT_OK.
					setResult(RESULT_OK, getIntent());
					finish();
				}

				@Override
				public void onTouchRightButton() {
					// Before the first list load creates adapter_list, tapping the map button does
					// nothing.
					if (adapter_list != null) {

						List<MapActivity.ContactEntity> markers = new ArrayList<MapActivity.ContactEntity>();
						// Every entry currently held by the list adapter becomes one marker, each
						// with a final argument of 0.
						for (MapInfoEntity entry : adapter_list.getList()) {

							markers.add(new MapActivity.ContactEntity(
									entry.Title, entry.Address, entry.Phone, 0));
						}
						gotoMapView(markers);
					}
				}

				@Override
				public boolean hasRightButton() {
					return true;
				}

				@Override
				public boolean hasRightText() {
					return true;
				}

				@Override
				public boolean hasLeftButton() {
					return true;
				}

				@Override
				public String getTitleText() {
					return getString(R.string.zsfw_bmdt_title);
				}

				@Override
				public String getRightText() {
					return getString(R.string.zsfw_bmdt_map);
				}

				@Override
				public Boolean getHiddenShade() {

					return true;
				}
			};
		}

		// 打开地址界面
		mOpenLocation = (RelativeLayout) this.findViewById(R.id.openlocation);

		mOpenLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Index 1 opens the area panel, or closes it if it is already open.
				showFloat(1);

			}
		});

		// 打开分类界面
		mOpenCategory = (RelativeLayout) this.findViewById(R.id.opencategory);
		mOpenCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFloat(2);
			}
		});

		mShade = (RelativeLayout) this.findViewById(R.id.shade);

		title_bottom_line_left = (RelativeLayout) this
				.findViewById(R.id.title_bottom_line_left);
		title_bottom_line_right = (RelativeLayout) this
				.findViewById(R.id.title_bottom_line_right);

		bmdt_location_gridview = (GridView) this
				.findViewById(R.id.bmdt_location_gridview);

		bmdt_search_linear = (LinearLayout) this
				.findViewById(R.id.bmdt_search_linear);
		shadess_linear = (LinearLayout) this.findViewById(R.id.shadess);

		bmdt_location_linear = (LinearLayout) this
				.findViewById(R.id.bmdt_location_linear);

		zsfw_bmdt_type1_spinner = (Spinner) this
				.findViewById(R.id.zsfw_bmdt_type1_spinner);
		zsfw_bmdt_type2_spinner = (Spinner) this
				.findViewById(R.id.zsfw_bmdt_type2_spinner);

		zsfw_bmdt_type1_spinner
				.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		zsfw_bmdt_type2_spinner
				.setOnItemSelectedListener(new OnItemSelectedListenerImpl2());

		title_menu_list = (LinearLayout) this.findViewById(R.id.title_menu_list);
		
		mDataListView = (AutoGetMoreListView) this.findViewById(R.id.listdata);
		mDataListView.setHorizontalScrollBarEnabled(false);
		mDataListView.setDividerHeight(0);
		mDataListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The menu container is found just above, so this check only matters if the layout
				// lacks that view.
				if (title_menu_list == null)
					return false;
				// While a filter panel is open, a touch on the list closes it and consumes the
				// event, so the list does not scroll or react to that touch.
				if (title_menu_list.getVisibility() == View.VISIBLE) {
					showFloat(0);
					return true;
				}
				return false;
			}
		});

		mSearchText = (EditText) this.findViewById(R.id.searchtext);

		mStartSearch = (RelativeLayout) this.findViewById(R.id.startsearch);

		mStartSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mSearchText != null) {
					// The keyword is read only when searching, so text typed without pressing
					// search has no effect on area-triggered reloads.
					keyword = mSearchText.getText().toString();
				}

				showFloat(0);

				// The search uses the current area, department type and category together, not the
				// keyword alone.
				loadListDataByType(AreaCode, DeptType, Category, keyword);
			}
		});
	}

	/**
	 * Handles the first-level type spinner by storing the choice and loading the matching
	 * second-level types.
	 */
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			String key = parent.getItemAtPosition(position).toString();
			DeptType = key;

			if (areasLoaded && typesLoaded) {
				// The progress dialog shown here is hidden when the second-level types finish
				// loading.
				showProgress();
			}

			bind_type2_adapter(key);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Stores the second-level type; this listener does not reload the list, so the choice applies
	 * at the next search or area click.
	 */
	private class OnItemSelectedListenerImpl2 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			String key = parent.getItemAtPosition(position).toString();
			Category = key;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	private void bind_type1_adapter() {
		if (type1_adapter == null) {
			type1_adapter = new BMDTItemTypeAdapter() {

				@Override
				public void parentLoadInfoFinish() {

					// A fresh ArrayAdapter is built from the loaded list on each finish, replacing
					// the spinner's previous one.
					ArrayAdapter<String> newadapter = new ArrayAdapter<String>(
							ZSFW_BMDT.this, R.layout.array_item,
							type1_adapter.getList());
					zsfw_bmdt_type1_spinner.setAdapter(newadapter);

					// Setting typesLoaded here and areasLoaded in the area callback lets whichever
					// load finishes last trigger the first, unfiltered list load. Both callbacks test both
					// flags, so the order of completion does not matter.
					typesLoaded = true;

					if (areasLoaded && typesLoaded) {
						loadListDataByType("", "", "", "");
					}
				}

				@Override
				public void parentLoadError() {
					// The error path hides the loading dialog before leaving the activity.
					hideProgress();
					gotoWebView(getString(R.string.date_error));
				}
			};
		}
		// The first argument 3 and the empty key are passed unchanged to the type adapter.
		type1_adapter.setWhere(3, "");
	}

	private void bind_type2_adapter(String key) {

		if (type2_adapter == null) {
			// One adapter is reused for every first-level selection, and its finish callback reads
			// whatever getList holds at that time.
			type2_adapter = new BMDTItemTypeAdapter() {

				@Override
				public void parentLoadInfoFinish() {
					// Closes the progress dialog that the first spinner's listener may have shown.
					hideProgress();

					ArrayAdapter<String> newadapter2 = new ArrayAdapter<String>(
							ZSFW_BMDT.this, R.layout.array_item,
							type2_adapter.getList());
					zsfw_bmdt_type2_spinner.setAdapter(newadapter2);

				}

				@Override
				public void parentLoadError() {
					gotoWebView(getString(R.string.date_error));
				}
			};
		}
		// Requests second-level types with 4 and the first-level value the user chose.
		type2_adapter.setWhere(4, key);
	}

	private void loadItemLocationData() {

		adapter_location = new BMDTItemListAdapter(this) {

			@Override
			public void parentStartLoadInfo() {
			}

			@Override
			public void parentLoadInfoFinish() {
				adapter_location.notifyDataSetChanged();

				// Mirrors typesLoaded in the type callback, so the list loads only after both
				// lookups have finished.
				areasLoaded = true;
				if (areasLoaded && typesLoaded) {
					loadListDataByType("", "", "", "");
				}
			}

			@Override
			public void parentLoadError() {

				hideProgress();

				gotoWebView(getString(R.string.date_error));
			}
		};

		bmdt_location_gridview.setAdapter(adapter_location);
		bmdt_location_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The area code is the text of the item_id view inside the tapped grid cell, not
				// the cell's position.
				TextView tv = (TextView) view.findViewById(R.id.item_id);
				AreaCode = tv.getText().toString();

				showFloat(0);

				// Marks the tapped position in the grid adapter.
				adapter_location.setSeclection(position);

				loadListDataByType(AreaCode, DeptType, Category, keyword);

			}
		});

	}

	private void showFloat(int index) { // 0:关闭, 1:地区, 2:分类

		// openPanel records which panel is visible before any change: 1 for areas, 2 for
		// categories, 0 for none.
		int openPanel = 0;

		if (bmdt_location_linear.getVisibility() == View.VISIBLE) {
			openPanel = 1;
		} else if (bmdt_search_linear.getVisibility() == View.VISIBLE) {
			openPanel = 2;
		}

		// Choosing the panel that is already open closes it. The recursive showFloat(0) then finds
		// both panels GONE, so openPanel is 0 and the recursion stops after one level.
		if (openPanel > 0 && (openPanel == index)) {

			bmdt_location_linear.setVisibility(View.GONE);
			bmdt_search_linear.setVisibility(View.GONE);

			showFloat(0);
		} else {
			// Any other request goes this way, including opening a panel while the other one is
			// open; for example, index 2 with areas open gives openPanel 1, so both panels are
			// hidden and then the category panel is shown.
			if (index == 0) {
				showMenu(false);
			} else {
				showMenu(true);
			}

			// Both panels and both tab underlines are reset first so that at most one panel ends
			// up visible and highlighted.
			bmdt_location_linear.setVisibility(View.GONE);
			bmdt_search_linear.setVisibility(View.GONE);
			title_bottom_line_left.setBackgroundColor(Color.parseColor("#A1A9AB"));
			title_bottom_line_right.setBackgroundColor(Color.parseColor("#A1A9AB"));

			// The category panel is the only one shown with zero padding on the shade container.
			shadess_linear.setPadding(2, 2, 0, 0);
			switch (index) {
			case 1:
				bmdt_location_linear.setVisibility(View.VISIBLE);
				title_bottom_line_left.setBackgroundColor(Color.parseColor("#e4f0f4"));
				break;
			case 2:
				shadess_linear.setPadding(0, 0, 0, 0);
				bmdt_search_linear.setVisibility(View.VISIBLE);
				title_bottom_line_right.setBackgroundColor(Color.parseColor("#e4f0f4"));
				break;
			}

		}

	}

	private void showMenu(Boolean show) {

		// The menu container and the shade are always shown or hidden together.
		if (show) {
			title_menu_list.setVisibility(View.VISIBLE);
			mShade.setVisibility(View.VISIBLE);
		} else {
			title_menu_list.setVisibility(View.GONE);
			mShade.setVisibility(View.GONE);
		}
	}

}
