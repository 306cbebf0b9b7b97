/*
 * Runs a hotline search screen: the user enters a keyword, the screen queries a remote service on
 * a background thread, and the matches appear in a list of titles and phone numbers. Tapping a row
 * that has a number opens a call confirmation dialog. onCreate sets the layout and title bar, then
 * onActivityCreated looks up the views and wires the Enter key and the search panel to the same
 * fetch-parse-post sequence. The worker thread writes keyword and mAddrList and posts to handler,
 * which builds AddrListAdapter on the UI thread and calls BindData to swap the search and result
 * panels.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvalix.shapp.util.Common;
import com.telvalix.shapp.util.JSONUtility;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.HotLineCallDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_HotLineSearch_Activity extends Activity {
	private Context mContext;
	private AddrListAdapter mAddrAdapter;
	private Common mCommon;
	private ListView resultView; // 查询结果控件
	private RelativeLayout startsearch;
	private EditText searchtext;
	public List<AddrEntity> mAddrList; // 数据源 每一项为大分类
	/**
	 * Created during activity construction on the main thread, so the no-argument Handler binds to
	 * the main Looper and every posted Runnable can touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Set from the edit box just before each worker thread starts; the thread reads it when it
	 * builds the query URL.
	 */
	private String keyword = ""; // 搜索关键字
	protected HotLineCallDialog infoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsfw_hotlinequeryresult);
		initView();
		// Must follow setContentView, because onActivityCreated finds every view by id in the
		// inflated layout.
		onActivityCreated();
	}

	/** 初始化View */
	private void initView() {
		new CommonTitleView(this, this.findViewById(R.id.rxcxTitle)) {

			@Override
			public boolean hasLeftButton() {
				return true;
			}

			@Override
			public void onSelfLeftButtonClick() {
				// Hands result code 500 back to the caller, along with the intent that started
				// this screen, before closing.
				setResult(500, getIntent());
				finish();
			}

			@Override
			public String getTitleText() {
				return "搜索";
			}
		};
	}

	/** 
	 * 获取地址列表项
	 */
	private List<AddrEntity> parseJsonList(JSONArray array) {
		// Returns null for a null array, and also returns null if any element throws
		// JSONException, so a partly built list is never returned. For example,
		// [{"Id":1,"Title":"A","Phone":"123","List":[{"Id":2}]}] yields one entity whose items
		// holds one child entity.
		if (array == null)
			return null;
		List<AddrEntity> list = new ArrayList<AddrEntity>();
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = array.getJSONObject(i);
				AddrEntity entity = new AddrEntity();
				entity.id = JSONUtility.getJSONInt(json, "Id");
				entity.imagePath = JSONUtility.getJSONString(json, "Img");
				entity.title = JSONUtility.getJSONString(json, "Title");
				entity.tel = JSONUtility.getJSONString(json, "Phone");

				// Recurses into a nested "List" only when it is present, so leaf entries keep
				// items as null.
				JSONArray items = JSONUtility.getJSONArray(json, "List");
				if (items != null) {
					entity.items = parseJsonList(items);
				}

				list.add(entity);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 服务条目定义
	 */
	class AddrEntity {
		int id; // 类目的ID
		String imagePath; // 类目图片URL
		String title; // 类目名称
		String tel; // 电话
		/**
		 * Filled only through the recursive parse; the result adapter reads title and tel of
		 * top-level entries only.
		 */
		List<AddrEntity> items; // 类目下的项
	}

	/** 
	 * 热线查询线程
	 */
	public void QueryData() {

		// Reads keyword when the thread runs, so the field must be assigned before QueryData is
		// called.
		new Thread() {
			public void run() {
				String result = frame.readData(UrlUtility.getHotlineQuery(ZSFW_HotLineSearch_Activity.this.keyword));

				try {
					JSONObject response = new JSONObject(result);
					int reCode = JSONUtility.getJSONInt(response, "code");
					// A nonzero code shows a failure toast. Code 0 with a missing or empty "data"
					// array does nothing at all: no toast and no panel change.
					if (reCode == 0) {
						// 返回对象有外层{"code":0,"data":[]}
						JSONArray entries = JSONUtility.getJSONArray(response, "data");
						if (entries != null && entries.length() > 0) {
							// mAddrList is written on the worker thread and read later inside the
							// posted Runnable. parseJsonList returns null on a malformed item,
							// which then fails like malformed JSON.
							mAddrList = parseJsonList(entries);
							if (mAddrList == null) throw new JSONException("data");

							// The adapter and ListView are changed only inside this posted
							// Runnable, so the work happens on the UI thread rather than on the
							// worker.
							handler.post(new Runnable() {
								public void run() {
									mAddrAdapter = new AddrListAdapter(mContext, mAddrList);
									resultView.setAdapter(mAddrAdapter);
									BindData();
								}
							});
						}
					} else {
						handler.post(new Runnable() {
							public void run() {
								mCommon.showToast(ResUtil.getString(mContext, R.string.str_zsfw_fwrx_huoqushibai));
							}
						});
					}
				} catch (JSONException e) {
					// Unparseable response text and malformed items (thrown above) end in the same
					// failure toast as a nonzero code.
					handler.post(new Runnable() {
						public void run() {
							mCommon.showToast(ResUtil.getString(mContext, R.string.str_zsfw_fwrx_huoqushibai));
						}
					});
				}
			}
		}.start();
	}

	/** 绑定数据源 */
	private void BindData() {
		// Hides the search panel and shows the result panel; the btn_search click listener
		// performs the reverse swap.
		RelativeLayout searchPanel = (RelativeLayout) findViewById(R.id.rl_search);
		searchPanel.setVisibility(View.GONE);
		RelativeLayout resultPanel = (RelativeLayout) findViewById(R.id.rl_searchresult);
		resultPanel.setVisibility(View.VISIBLE);
	}

	class AddrListAdapter extends BaseListAdapter {

		AddrListAdapter(Context context, List<AddrEntity> addrlist) {
			super(context, addrlist);
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored as the tag. Each bind resets the
		 * background, both texts and the call icon, so a recycled row never shows the previous
		 * entry's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AddrEntity entity = (AddrEntity) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zsfw_hotlinequeryresultlist, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				viewHolder.tvTel = (TextView) convertView.findViewById(R.id.phone);
				viewHolder.ivCall = (ImageView) convertView.findViewById(R.id.imgcall);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			convertView.setBackgroundResource(R.drawable.zsfw_rightlist_selector);

			viewHolder.tvTitle.setText(entity.title); // 显示分类标题
			viewHolder.tvTel.setText(entity.tel); // 电话
			viewHolder.ivCall.setBackgroundResource(R.drawable.btn_zsfw_call);
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;// 标题
			TextView tvTel; // 电话号码
			ImageView ivCall;
		}
	}

	/**
	 * Supplies list size, items and position-based ids over any list. Subclasses provide the row
	 * views by overriding getView.
	 */
	class BaseListAdapter extends BaseAdapter {

		protected List<?> mData;
		protected LayoutInflater mInflater;

		BaseListAdapter(Context context, List<?> items) {
			this.mInflater = LayoutInflater.from(context);
			this.mData = items;
		}

		public int getCount() {
			// Assumes mData is non-null; the query path throws before building an adapter when
			// parsing returns null.
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		void setData(List<AddrEntity> items) {
			mData = items;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	public void showInfoDialog(String msg, String phoneNum) {

		// The dialog is created only once, with the first phone number. Later calls update its
		// message and number through setMessage.
		if (infoDialog == null) {
			infoDialog = new HotLineCallDialog(mContext, phoneNum);
		}
		infoDialog.setMessage(msg, phoneNum);
		// The dialog is shown on every call, after its message and number have been refreshed.
		infoDialog.show();

	}

	public void onActivityCreated() {
		mContext = this;
		mCommon = new Common(this);
		resultView = (ListView) findViewById(R.id.fwrx_list_searchresult);

		// 搜索选择返回按钮
		ImageButton btn_search = (ImageButton) findViewById(R.id.btn_zsfw_search2);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示选择界面
				RelativeLayout searchPanel = (RelativeLayout) findViewById(R.id.rl_search);
				searchPanel.setVisibility(View.VISIBLE);
				RelativeLayout resultPanel = (RelativeLayout) findViewById(R.id.rl_searchresult);
				resultPanel.setVisibility(View.GONE);
			}
		});

		// Fetched once and captured by both search listeners, so each can hide the keyboard right
		// after starting a query.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 绑定编辑框按键事件
		searchtext = (EditText) findViewById(R.id.searchtext);
		searchtext.setOnKeyListener(new View.OnKeyListener() { // 输入完后按键盘上的回车键进行搜索

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of Enter starts a search, so one key press produces one
				// query, not one for down and one for up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { // 修改回车键功能
					ZSFW_HotLineSearch_Activity.this.keyword = searchtext.getText().toString();
					// 加载列表
					new Thread() {
						public void run() {
							String result = frame.readData(UrlUtility.getHotlineQuery(ZSFW_HotLineSearch_Activity.this.keyword));

							try {
								JSONObject response = new JSONObject(result);
								int reCode = JSONUtility.getJSONInt(response, "code");
								if (reCode == 0) {
									// 返回对象有外层{"code":0,"data":[]}
									JSONArray entries = JSONUtility.getJSONArray(response, "data");
									if (entries != null && entries.length() > 0) {
										mAddrList = parseJsonList(entries);
										if (mAddrList == null) throw new JSONException("data");

										handler.post(new Runnable() {
											public void run() {
												mAddrAdapter = new AddrListAdapter(mContext, mAddrList);
												resultView.setAdapter(mAddrAdapter);
												BindData();
											}
										});
									}
								} else {
									handler.post(new Runnable() {
										public void run() {
											mCommon.showToast(ResUtil.getString(mContext, R.string.str_zsfw_fwrx_huoqushibai));
										}
									});
								}
							} catch (JSONException e) {
								handler.post(new Runnable() {
									public void run() {
										mCommon.showToast(ResUtil.getString(mContext, R.string.str_zsfw_fwrx_huoqushibai));
									}
								});
							}
						}
					}.start();
					// 隐藏键盘
					imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
				}
				// Returning false leaves the key event unconsumed, so the EditText's default
				// handling still runs.
				return false;
			}
		});

		// 点击搜索按钮 进行查询
		startsearch = (RelativeLayout) findViewById(R.id.startsearch);
		startsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Takes a snapshot of the box text on the UI thread before the worker starts,
				// exactly as the Enter key path does.
				ZSFW_HotLineSearch_Activity.this.keyword = searchtext.getText().toString();
				// 加载列表
				new Thread() {
					public void run() {
						String result = frame.readData(UrlUtility.getHotlineQuery(ZSFW_HotLineSearch_Activity.this.keyword));

						try {
							JSONObject response = new JSONObject(result);
							int reCode = JSONUtility.getJSONInt(response, "code");
							if (reCode == 0) {
								// 返回对象有外层{"code":0,"data":[]}
								JSONArray entries = JSONUtility.getJSONArray(response, "data");
								if (entries != null && entries.length() > 0) {
									mAddrList = parseJsonList(entries);
									if (mAddrList == null) throw new JSONException("data");

									handler.post(new Runnable() {
										public void run() {
											mAddrAdapter = new AddrListAdapter(mContext, mAddrList);
											resultView.setAdapter(mAddrAdapter);
											BindData();
										}
									});
								}
							} else {
								handler.post(new Runnable() {
									public void run() {
										mCommon.showToast(ResUtil.getString(mContext, R.string.str_zsfw_fwrx_huoqushibai));
									}
								});
							}
						} catch (JSONException e) {
							handler.post(new Runnable() {
								public void run() {
									mCommon.showToast(ResUtil.getString(mContext, R.string.str_zsfw_fwrx_huoqushibai));
								}
							});
						}
					}
				}.start();
				// 隐藏键盘
				imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
			}
		});

		// 绑定列表事件
		this.resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取选中项对应的电话号
				TextView phoneView = (TextView) view.findViewById(R.id.phone);
				String tel = phoneView.getText().toString();// 电话号
				// An empty number shows a "no phone" toast instead of the dialog.
				if (!tel.equals("")) {
					// 弹出确认 打电话框
					String alertInfo = ResUtil.getString(mContext, R.string.str_zsfw_fwrx_bodadianhua) + tel + " ？";
					showInfoDialog(alertInfo, tel);

				} else {
					Toast.makeText(mContext, R.string.str_zsfw_fwrx_meidianhua, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
