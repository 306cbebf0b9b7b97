/*
 * Shows a two-pane hotline directory: categories on the left and the titled phone numbers of the
 * chosen category on the right. onActivityCreated starts bindData, which reads the hotline JSON on
 * a worker thread, turns it into a tree of AddrEntity through parseJsonList, and posts back to the
 * UI thread to fill both lists with category 0 preselected. Tapping a category swaps the right
 * list's data through getAddrList, and tapping a number opens a call dialog for it. mCategoryList
 * is the state shared by the worker thread, the click handlers and getAddrList. The search button
 * hands over to the result fragment through MainActivity.
 */
package com.telvalix.shapp.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.Common;
import com.telvalix.shapp.util.JSONUtility;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.HotLineCallDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_HotLineSearche_Fragment extends Fragment {

	/**
	 * Shared by every instance of the fragment; the options keep loaded icons in the disk cache
	 * only, not in memory.
	 */
	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true).build();
	/**
	 * Returned by getAddrList for a bad index or a category without items, so callers can call
	 * size() with no null check; one instance is shared by all fragments of this class.
	 */
	private static ArrayList<AddrEntity> emptyAddrList = new ArrayList<AddrEntity>();

	private View mView;
	private Context mContext;
	private Common mCommon;
	private ListView mCategoryView;
	private ListView mAddrView;
	private CategoryListAdapter mCategoryAdapter;
	private AddrListAdapter mAddrAdapter;
	/**
	 * Starts empty so getAddrList sees size 0 before bindData replaces it; each entry is a
	 * category whose items are its phone entries.
	 */
	public List<AddrEntity> mCategoryList = new ArrayList<AddrEntity>();
	/**
	 * Phone entries of the selected category, set by the default selection in bindData and again
	 * on each category click.
	 */
	public List<AddrEntity> mAddrList;

	private ImageButton mSearchButton;// 查询按钮

	/**
	 * Bound to the looper of the thread that constructs the fragment; bindData posts all of its UI
	 * updates through it.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.zsfw_hotlinequery, container, false);
		initView();
		return mView;
	}

	/**
	 * Only the title bar is built here; the lists and buttons are wired in onActivityCreated once
	 * mContext is set. hasLeftButton registers the home fragment under the ZSFW tag as the back
	 * target before reporting a back button.
	 */
	private void initView() {

		new CommonTitleView(this.getActivity(), mView.findViewById(R.id.rxcxTitle)) {

			@Override
			public String getTitleText() {
				return "服务热线";
			}

			@Override
			public boolean hasLeftButton() {
				setBackFragment(ZSFW_HotLineSearche_Fragment.this.getFragmentManager(), new ZSFW_HomePage_Fragment(), SHAppConstant.TAG_ZSFW);
				return true;
			}
		};
	}

	protected HotLineCallDialog infoDialog;

	// 显示拨打电话提示框
	public void showInfoDialog(String message, final String cellphone) {
		// The dialog is built once, with the first number passed in; later calls only change its
		// text and number through setMessage.
		if (infoDialog == null) {
			infoDialog = new HotLineCallDialog(mContext, cellphone);
		}
		infoDialog.setMessage(message, cellphone);// 提示框说明内容
		infoDialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mContext and mCommon must be set before bindData runs, because its posted runnables use
		// both.
		mContext = getActivity();
		mCommon = new Common(mContext);

		// 初始化分类列表
		bindData();

		// 搜索
		mSearchButton = (ImageButton) mView.findViewById(R.id.btn_zsfw_search);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the host activity to be MainActivity.
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.replaceFragment(SHAppConstant.POSITION_ZSFW, new ZSFW_HotLineSearcheResult_Fragment());
			}
		});

		// 事件
		mCategoryView = (ListView) mView.findViewById(R.id.categoryList);
		mCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectCategory(position);// 选中效果
				// A category with no phone entries yields the shared empty list, so the toast
				// shows and the right pane is cleared below.
				mAddrList = getAddrList(position);

				if (mAddrList.size() > 0) {

				} else {
					Toast.makeText(mContext, R.string.str_zsfw_fwrx_meidianhua,
							Toast.LENGTH_SHORT).show();
				}

				// 第一个分类没有电话时适配器尚未创建
				if (mAddrAdapter == null) {
					mAddrAdapter = new AddrListAdapter(mContext, mAddrList);
				}
				mAddrAdapter.setData(mAddrList);
				// Setting the adapter again makes the ListView re-read the count and rows of the
				// list just passed to setData.
				mAddrView.setAdapter(mAddrAdapter);
			}
		});

		// 拨打电话
		mAddrView = (ListView) mView.findViewById(R.id.addressList);
		mAddrView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectCategoryDetail(position);// 选中效果
				// The number comes from the tapped row's text view, i.e. whatever AddrListAdapter
				// bound into it, not from mAddrList.
				TextView phone = (TextView) view.findViewById(R.id.phone);
				String phoneStr = phone.getText().toString();
				// An empty number shows the no-phone toast instead of opening the dialog.
				if (!phoneStr.equals("")) {
					String message = getString(R.string.str_zsfw_fwrx_bodadianhua)
							+ phoneStr + " ？";
					showInfoDialog(message, phoneStr);
				} else {
					Toast.makeText(mContext, R.string.str_zsfw_fwrx_meidianhua,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 点击列表项
	 * 
	 * @param position
	 *            点击项位置
	 */
	public void selectCategory(int position) {
		// getChildCount counts only the rows currently laid out, and child index i is compared
		// with the adapter position, so the two agree while the first visible row is row 0. The
		// tapped row shows the selected icon and every other laid-out row the normal one.
		final int size = mCategoryView.getChildCount();
		for (int i = 0; i < size; i++) {
			View item = mCategoryView.getChildAt(i);
			ImageView img = (ImageView) item.findViewById(R.id.img);
			ImageView imgSel = (ImageView) item.findViewById(R.id.imgsel);
			if (i == position) {
				img.setVisibility(View.GONE);
				imgSel.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.VISIBLE);
				imgSel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 点击列表项
	 * 
	 * @param position
	 *            点击项位置
	 */
	public void selectCategoryDetail(int position) {
		final int size = mAddrView.getChildCount();
		for (int i = 0; i < size; i++) {
			View item = mAddrView.getChildAt(i);
			ImageView imagecall = (ImageView) item.findViewById(R.id.imgcall);
			// The tapped row gets the nocall drawable and every other laid-out row the call
			// drawable; AddrListAdapter.getView puts the call drawable back whenever a row is
			// bound.
			if (i == position) {
				imagecall.setBackgroundResource(R.drawable.btn_zsfw_nocall);
			} else {
				imagecall.setBackgroundResource(R.drawable.btn_zsfw_call);
			}
		}
	}

	/**
	 * Recursively turns an array of objects with Id, Img, Title, Phone and an optional nested List
	 * into AddrEntity nodes, the nested array becoming items. Null input returns null and an empty
	 * array an empty list. A JSONException in this array's loop drops the whole list and returns
	 * null, while one inside a nested List only leaves that entry's items null, since the
	 * recursive call catches its own exception.
	 */
	private List<AddrEntity> parseJsonList(JSONArray array) {
		List<AddrEntity> list = null;
		if (array == null)
			return null;

		list = new ArrayList<AddrEntity>();
		JSONObject obj = null;
		JSONArray subarray = null;
		AddrEntity addrEntity = null;
		try {
			for (int i = 0; i < array.length(); i++) {
				obj = array.getJSONObject(i);
				addrEntity = new AddrEntity();
				addrEntity.id = JSONUtility.getJSONInt(obj, "Id");
				addrEntity.imagePath = JSONUtility.getJSONString(obj, "Img");
				addrEntity.title = JSONUtility.getJSONString(obj, "Title");
				addrEntity.tel = JSONUtility.getJSONString(obj, "Phone");
				subarray = JSONUtility.getJSONArray(obj, "List");
				if (subarray != null) {
					addrEntity.items = parseJsonList(subarray);
				}
				list.add(addrEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	private void bindData() {
		new Thread() {
			public void run() {
				// The blocking read runs on this worker thread, never on the UI thread.
				String response = frame.readData(UrlUtility
						.getHotline(168));
				try {
					// 创建JSONObject
					final JSONObject obj = new JSONObject(response);
					// 取得response中的code
					int code = JSONUtility.getJSONInt(obj, "code");
					// Only code 0 with a non-empty data array fills the lists; any other code, an
					// absent or empty array, or malformed JSON each post the same failure toast.
					if (code == 0) {
						JSONArray array = JSONUtility.getJSONArray(obj, "data");
						if (array != null && array.length() > 0) {
							// Replaces the list reference on the worker thread; the UI only reads
							// it inside the posted Runnable, after this assignment. If
							// parseJsonList hits a JSONException, this becomes null and fails
							// like malformed JSON.
							mCategoryList = parseJsonList(array);
							if (mCategoryList == null) throw new JSONException("data");
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mCategoryAdapter = new CategoryListAdapter(
											mContext, mCategoryList);
									mCategoryView
											.setAdapter(mCategoryAdapter);

									// 默认选中第一个数据源
									mAddrList = getAddrList(0);
									if (mAddrList.size() > 0) {
										mAddrAdapter = new AddrListAdapter(
												mContext, mAddrList);
										mAddrView.setAdapter(mAddrAdapter);
									} 
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mCommon.showToast(mContext.getString(R.string.str_zsfw_fwrx_huoqushibai));
								}
							});
						}
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mCommon.showToast(mContext.getString(R.string.str_zsfw_fwrx_huoqushibai));
							}
						});
					}
				} catch (JSONException e1) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCommon.showToast(mContext.getString(R.string.str_zsfw_fwrx_huoqushibai));
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Maps a category position to its phone entries; for example index -1, or 5 in a list of 3,
	 * returns the shared empty list, as does a category whose items are null.
	 */
	private List<AddrEntity> getAddrList(int index) {
		
		if (index >= 0 && index < mCategoryList.size()) {
			List<AddrEntity> list = mCategoryList.get(index).items;
			if (list == null) {
				return emptyAddrList;
			}
			return list;
		} else {
			return emptyAddrList;
		}
	}

	/**
	 * A node of the parsed tree: top-level nodes are categories, whose imagePath and id build
	 * their icon URLs, and their items are phone entries, whose title and tel fill the detail
	 * rows.
	 */
	class AddrEntity {
		int id;
		String imagePath;
		String title;
		String tel;
		List<AddrEntity> items;
	}


	/**
	 * getCount and getItem read mData directly, so a list passed to setData shows once the
	 * ListView re-reads the adapter; getItemId returns the position itself.
	 */
	class BaseListAdapter extends BaseAdapter {
		protected LayoutInflater mInflater;
		protected List<?> mData;

		BaseListAdapter(Context context, List<?> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		void setData(List<AddrEntity> data) {
			mData = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	};

	// 适配器
	class CategoryListAdapter extends BaseListAdapter {
		CategoryListAdapter(Context context, List<AddrEntity> data) {
			super(context, data);
		}

		/**
		 * After an icon loads, sizes the icon's view to the default placeholder stored in its tag.
		 * It does nothing when loading produced no bitmap or the placeholder has no measured size
		 * yet, i.e. width or height 0.
		 */
		SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					View defaultView = (View) view.getTag();
					int width = defaultView.getWidth();
					int height = defaultView.getHeight();
					if (width > 0 && height > 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								defaultView.getWidth(), defaultView.getHeight());
						view.setLayoutParams(params);
					}
				}
			}
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			AddrEntity entity = (AddrEntity) getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.zsfw_hotlinequerylist, parent, false);
				holder = new ViewHolder();
				holder.ivDefault = (ImageView) convertView
						.findViewById(R.id.default_img);
				holder.ivNormal = (ImageView) convertView.findViewById(R.id.img);
				holder.ivSelected = (ImageView) convertView
						.findViewById(R.id.imgsel);
				// These tags link each icon to the placeholder whose size mImageLoadingListener
				// copies.
				holder.ivNormal.setTag(holder.ivDefault);
				holder.ivSelected.setTag(holder.ivDefault);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Images are loaded on every bind, so a recycled convertView gets the icons of the
			// entity it now shows.
			String path = entity.imagePath;
			imageLoader.displayImage(path, holder.ivNormal, displayOptions,
					mImageLoadingListener);
			// Derives the selected-state icon URL from the normal one. For example,
			// ".../a.png" with id 5 becomes ".../a_5.png". A path without ".png" is used as it
			// is.
			int index = path.lastIndexOf(".png");
			if (index >= 0) {
				String preFix = path.substring(0, index);
				path = preFix + "_" + entity.id + ".png";
			}
			imageLoader.displayImage(path, holder.ivSelected,
					displayOptions, mImageLoadingListener);

			// Only row 0 is switched to its selected icon here; other positions keep the
			// visibility their row view already has, and selectCategory changes it on clicks.
			if (position == 0) {
				holder.ivNormal.setVisibility(View.GONE);
				holder.ivSelected.setVisibility(View.VISIBLE);
			}

			convertView.setBackgroundResource(R.drawable.zsfw_leftlist_selector);
			return convertView;
		}

		class ViewHolder {
			ImageView ivNormal;
			ImageView ivSelected;
			ImageView ivDefault;
		}
	};

	// 适配器
	class AddrListAdapter extends BaseListAdapter {
		AddrListAdapter(Context context, List<AddrEntity> data) {
			super(context, data);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			AddrEntity entity = (AddrEntity) getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.zsfw_hotlinequerydetail, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.title);
				holder.tvTel = (TextView) convertView.findViewById(R.id.phone);
				holder.ivCall = (ImageView) convertView
						.findViewById(R.id.imgcall);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The selector background and all three row fields are set on every bind, so a
			// recycled row shows only the entry at this position.
			convertView
					.setBackgroundResource(R.drawable.zsfw_rightlist_selector);
			holder.tvTitle.setText(entity.title);
			holder.tvTel.setText(entity.tel);
			// Resets the icon so a recycled row does not keep the nocall drawable that
			// selectCategoryDetail set.
			holder.ivCall.setBackgroundResource(R.drawable.btn_zsfw_call);
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvTel;
			ImageView ivCall;
		}
	};
}
