/*
 * Shows a list of places filtered by two sets of options, each held in a grid inside a drop-down
 * menu under the title bar. onCreate fetches both option sets through two BLDCXItemListAdapter
 * instances, and whichever finishes last starts the first list load. Tapping a grid item records
 * which grid it came from in item_type and passes that item's id text to the list adapter as the
 * keyword. showFloat and showMenu keep the menu, the shade, the two panels and the two tab
 * underlines in step. Any load error replaces this screen with an error page.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvalix.shapp.activity.MapActivity.ContactEntity;
import com.telvalix.shapp.activity.MapActivity.Setting;
import com.telvalix.shapp.adapter.BLDCXItemListAdapter;
import com.telvalix.shapp.adapter.BLDCXListAdapter;
import com.telvalix.shapp.entity.MapInfoEntity;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomProgress;
import com.telvalix.shapp.widget.HotLineCallDialog;

import java.util.ArrayList;
import java.util.List;

import tool.AutoGetMoreListView;

public class ZSFW_BLDCX extends Activity {
	private Context mContext = this;

	private CommonTitleView mCommonTitleView;
	BLDCXItemListAdapter adapter_location;// 区县配置信息
	BLDCXItemListAdapter adapter_category;// 行业配置信息
	BLDCXListAdapter adapter_list;// 列表配置数据
	private AutoGetMoreListView mDataListView;

	private RelativeLayout mOpenLocation;
	private RelativeLayout mOpenCategory;
	private RelativeLayout mShade;

	private RelativeLayout title_bottom_line_left;
	private RelativeLayout title_bottom_line_right;
	private LinearLayout title_menu_list;
	private GridView bldcx_location_gridview;
	private GridView bldcx_category_gridview;

	private LinearLayout bmdt_location_linear;
	private LinearLayout bmdt_category_linear;

	private String item_type = "1";// 1区县代码 2行业代码
	/**
	 * Each flag is set when its option set finishes loading. The first list load waits until both
	 * are true, and the list adapter shows its progress dialog only then.
	 */
	private boolean locationLoaded;
	private boolean categoryLoaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zsfw_bldcx);

		// InitialView must run before the loaders, because their callbacks and setAdapter calls
		// use the grids and the list view it looks up.
		InitialView();

		// 加载配置等
		locationLoaded = false;
		categoryLoaded = false;
		// The progress dialog stays up through both option loads. The list adapter's finish
		// callback hides it, and so does either loader's error callback.
		showProgress();
		loadItemLocationData();
		loadItemCategoryData();

	}

	/**
	 * Created lazily on the first showProgress call and reused afterwards, so any message or
	 * cancel flag passed on a later call is ignored.
	 */
	protected CustomProgress progressDialog = null;
	protected HotLineCallDialog infoDialog = null;

	public void showProgress(String msg, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new CustomProgress(this, msg);
			progressDialog.setCancelable(cancelable);
		}
		progressDialog.show();
	}

	/**
	 * The dialog is built once with the first phone number. Every later call updates both the
	 * message and the number through setMessage before showing it.
	 */
	public void showInfoDialog(String msg, String phone) {
		if (infoDialog == null) {
			infoDialog = new HotLineCallDialog(mContext, phone);

		}
		infoDialog.setMessage(msg, phone);
		infoDialog.show();
	}

	public void showProgress() {
		// Any exception thrown while reading the string or showing the dialog is swallowed, so
		// callers never see a failure here.
		try {
			showProgress(getResources().getString(R.string.wsbs_msg_loading),
					false);
		} catch (Exception e) {
		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			// Calling hide rather than dismiss keeps the dialog instance for the next
			// showProgress.
			progressDialog.hide();
		}
	}

	/**
	 * Passes msg as the "url" extra to the error page and then finishes this activity, so a failed
	 * load leaves this screen for good.
	 */
	private void gotoWebView(String msg) {
		Intent intent = new Intent();
		intent.putExtra("title", getString(R.string.zsfw_bmdtsearch_title));
		intent.putExtra("url", msg);
		intent.setClass(this, ErrorTip_WebView_Activity.class);
		startActivity(intent);
		finish();
	}

	// 加载列表数据
	private void loadListDataByType(String keyword) {
		// The adapter is built only on the first call. Later calls just change the filter through
		// setWhere.
		if (adapter_list == null) {
			adapter_list = new BLDCXListAdapter(ZSFW_BLDCX.this, 10,
					mDataListView) {
				@Override
				public void parentStartLoadInfo() {
					// During list loads, progress is shown only after both option sets have
					// arrived, since a grid tap can come before the other set is loaded.
					if (locationLoaded && categoryLoaded)
						showProgress();
				}

				@Override
				public void parentLoadInfoFinish() {
					adapter_list.notifyDataSetChanged();
					hideProgress();
					// Closing the menu after each load leaves the new results uncovered.
					showFloat(0);
				}

				@Override
				public void parentLoadError() {
					gotoWebView(getString(R.string.date_error));
				}

				@Override
				public void parentLoadEmpty() {
				}

				@Override
				public void PhoneCall(String phone) {
					String msg = getString(R.string.str_zsfw_fwrx_bodadianhua);
					// The prompt is the resource text followed by the number and a full-width
					// question mark, for example the text plus "12345 ？".
					msg += phone + " ？";
					showInfoDialog(msg, phone);				
				}

				@Override
				public void ShowMap(MapInfoEntity map) {
					List<ContactEntity> markers = new ArrayList<ContactEntity>();
					markers.add(new ContactEntity(map.Title, map.Address,
							map.Phone, 0));
					gotoMapView(markers);
				}

			};
			mDataListView.setAdapter(adapter_list);
		}
		// item_type records which grid the keyword came from. The first load passes "0" with the
		// default type.
		adapter_list.setWhere(item_type, keyword);
	}

	private void gotoMapView(List<ContactEntity> markers) {
		Setting setting = new Setting();
		// Zoom 12 is used for several markers, and a single marker raises it to 14. With three
		// list entries the map centers on the first entry's address at zoom 12. With one entry it
		// uses zoom 14. An empty list sets no center and keeps zoom 12.
		setting.fMapZoom = 12;
		setting.title = getString(R.string.zsfw_bmdtsearch_title);

		for (ContactEntity marker : markers) {
			setting.markers.add(marker);
		}
		if (markers.size() > 0) {
			setting.centerAddress = markers.get(0).address;
		}
		if (markers.size() == 1) {
			setting.fMapZoom = 14;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("setting", setting);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, MapActivity.class);
		// The map screen is started for a result with request code 2000.
		startActivityForResult(intent, 2000);
	}

	private void InitialView() {
		if (mCommonTitleView == null) {
			mCommonTitleView = new CommonTitleView(ZSFW_BLDCX.this,
					findViewById(R.id.commonTitle)) {
				@Override
				public String getTitleText() {
					return getString(R.string.zsfw_bmdtsearch_title);
				}

				@Override
				public boolean hasLeftButton() {
					return true;
				}

				@Override
				public boolean hasRightText() {
					return true;
				}

				@Override
				public boolean hasRightButton() {
					return true;
				}

				@Override
				public int getRightButtonRes() {
					return R.drawable.search_map;
				}

				@Override
				public String getRightText() {
					return getString(R.string.zsfw_bmdt_map);
				}

				@Override
				public Boolean getHiddenShade() {
					return true;
				}

				@Override
				public void onSelfLeftButtonClick() {
					// Returns RESULT_OK along with the intent this activity was started with.
					setResult(RESULT_OK, getIntent());
					finish();
				}

				@Override
				public void onTouchRightButton() {
					// Until the list adapter exists, the map button does nothing. After that,
					// every loaded list entry becomes one marker.
					if (adapter_list != null) {
						List<ContactEntity> markers = new ArrayList<ContactEntity>();
						for (MapInfoEntity map : adapter_list.getList()) {
							markers.add(new ContactEntity(map.Title,
									map.Address, map.Phone, 0));
						}
						gotoMapView(markers);
					}
				}
			};
		}

		mOpenLocation = (RelativeLayout) findViewById(R.id.openlocation);
		mOpenLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFloat(1);
			}
		});
		mOpenCategory = (RelativeLayout) findViewById(R.id.opencategory);
		mOpenCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFloat(2);
			}
		});
		mShade = (RelativeLayout) findViewById(R.id.shade);
		title_bottom_line_left = (RelativeLayout) findViewById(R.id.title_bottom_line_left);
		title_bottom_line_right = (RelativeLayout) findViewById(R.id.title_bottom_line_right);

		bldcx_location_gridview = (GridView) findViewById(R.id.bldcx_location_gridview);
		bldcx_category_gridview = (GridView) findViewById(R.id.bldcx_category_gridview);
		title_menu_list = (LinearLayout) findViewById(R.id.title_menu_list);
		bmdt_location_linear = (LinearLayout) findViewById(R.id.bmdt_location_linear);
		bmdt_category_linear = (LinearLayout) findViewById(R.id.bmdt_category_linear);

		mDataListView = (AutoGetMoreListView) findViewById(R.id.listdata);
		mDataListView.setHorizontalScrollBarEnabled(false);
		mDataListView.setDividerHeight(0);

		// While the menu is open, the first touch on the list only closes it and is consumed, so
		// it never reaches the list.
		mDataListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ZSFW_BLDCX.this.title_menu_list == null) {
					return false;
				} else if (ZSFW_BLDCX.this.title_menu_list.getVisibility() == View.VISIBLE) {
					showFloat(0);
					return true;
				}
				return false;
			}
		});
	}

	// 区域
	private void loadItemLocationData() {
		// Type "1" matches the code item_type takes when this grid is tapped.
		adapter_location = new BLDCXItemListAdapter(this, "1") {
			@Override
			public void parentStartLoadInfo() {
			}

			@Override
			public void parentLoadInfoFinish() {
				// Whichever of the two option loaders finishes second starts the first list load
				// with keyword "0".
				locationLoaded = true;
				adapter_location.notifyDataSetChanged();
				if (locationLoaded && categoryLoaded)
					loadListDataByType("0");
			}

			@Override
			public void parentLoadError() {
				// Progress is hidden before going to the error page, because that call also
				// finishes this activity.
				hideProgress();
				gotoWebView(getString(R.string.date_error));
			}
		};
		bldcx_location_gridview.setAdapter(adapter_location);
		bldcx_location_gridview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The keyword is the text of the item_id view inside the tapped cell, not
						// the grid position.
						TextView text_id = (TextView) view
								.findViewById(R.id.item_id);
						item_type = "1";
						bldcx_category_gridview
								.setVisibility(android.view.View.GONE);
						bldcx_category_gridview
								.setVisibility(android.view.View.VISIBLE);
						loadListDataByType(text_id.getText().toString());
					}
				});

	}

	// 行业
	private void loadItemCategoryData() {
		adapter_category = new BLDCXItemListAdapter(this, "2") {
			@Override
			public void parentStartLoadInfo() {

			}

			@Override
			public void parentLoadInfoFinish() {
				// This is the same gate as in the location loader: only the second of the two
				// finishes starts the list.
				categoryLoaded = true;
				adapter_category.notifyDataSetChanged();
				if (locationLoaded && categoryLoaded)
					loadListDataByType("0");
			}

			@Override
			public void parentLoadError() {
				hideProgress();
				gotoWebView(getString(R.string.date_error));
			}
		};
		bldcx_category_gridview.setAdapter(adapter_category);
		bldcx_category_gridview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView text_id = (TextView) view
								.findViewById(R.id.item_id);
						item_type = "2";
						bldcx_location_gridview
								.setVisibility(android.view.View.GONE);
						bldcx_location_gridview
								.setVisibility(android.view.View.VISIBLE);
						loadListDataByType(text_id.getText().toString());
					}
				});
	}

	// 菜单显示控制
	private void showFloat(int panel) {
		// index records which panel is open now: 1 for location, 2 for category, 0 for none.
		int index = 0;
		if (bmdt_location_linear.getVisibility() == View.VISIBLE) {
			index = 1;
		} else if (bmdt_category_linear.getVisibility() == View.VISIBLE) {
			index = 2;
		} else {
			index = 0;
		}

		// Tapping the tab of the panel that is already open collapses both panels and recurses
		// with 0 to hide the menu and shade. For example, with location open, tapping location
		// gives index 1 == panel 1, so everything closes. Tapping category instead gives index 1
		// != 2, so the menu stays and only the category panel shows.
		if (index > 0 && index == panel) {
			bmdt_location_linear.setVisibility(android.view.View.GONE);
			bmdt_category_linear.setVisibility(android.view.View.GONE);
			showFloat(0);
		} else {
			if (panel == 0)
				showMenu(false);
			else {
				showMenu(true);
				// Both panels are hidden first so that only the chosen one becomes visible below.
				bmdt_location_linear.setVisibility(android.view.View.GONE);
				bmdt_category_linear.setVisibility(android.view.View.GONE);
			}
			// Both underlines are reset to the first color, then the chosen tab's underline gets
			// the second color. Panel 0 leaves both reset.
			title_bottom_line_left.setBackgroundColor(Color
					.parseColor("#A1A9AB"));
			title_bottom_line_right.setBackgroundColor(Color
					.parseColor("#A1A9AB"));
			switch (panel) {
			case 1:
				bmdt_location_linear.setVisibility(android.view.View.VISIBLE);
				title_bottom_line_left.setBackgroundColor(Color
						.parseColor("#e4f0f4"));
				break;
			case 2:
				bmdt_category_linear.setVisibility(android.view.View.VISIBLE);
				title_bottom_line_right.setBackgroundColor(Color
						.parseColor("#e4f0f4"));
				break;
			}
		}
	}

	// 控制菜单
	private void showMenu(Boolean show) {
		// Hiding also collapses both panels, so a reopened menu shows no panel until showFloat
		// picks one.
		if (show) {
			title_menu_list.setVisibility(android.view.View.VISIBLE);
			mShade.setVisibility(android.view.View.VISIBLE);
		} else {
			title_menu_list.setVisibility(android.view.View.GONE);
			mShade.setVisibility(android.view.View.GONE);
			bmdt_location_linear.setVisibility(android.view.View.GONE);
			bmdt_category_linear.setVisibility(android.view.View.GONE);
		}
	}
}
