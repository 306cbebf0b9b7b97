/*
 * Shows a hotline search screen: the user types a keyword, a worker thread fetches and parses the
 * JSON result, and the main thread fills a list of title and phone rows and swaps the search panel
 * for the result panel. onCreateView inflates the layout and sets up the title bar.
 * onActivityCreated must run before any query, because it sets mContext, common and resultView,
 * which every posted callback uses. Three entry points run the same query flow: QueryData, the
 * Enter key in the search box and the start-search view. Tapping a row that has a phone number
 * opens a reusable HotLineCallDialog with that number, and the search button brings back the
 * search panel.
 */
package com.telvalix.shapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.constant.SHAppConstant;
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

public class ZSFW_HotLineSearcheResult_Fragment extends Fragment {
	/**
	 * Written by the worker threads when a result parses and read by the posted Runnable that
	 * builds the adapter, so the adapter holds this same list object.
	 */
	public List<AddrEntity> mAddrList;
	private ListView resultView;
	private EditText searchtext;
	private RelativeLayout startsearch;
	private Common common;
	private View view;
	protected HotLineCallDialog infoDialog;
	private AddrListAdapter mAddrAdapter;
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper; the query
	 * threads use it to get back to the thread that owns the views.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Query term read by the worker threads. The Enter key and start-search handlers copy the
	 * search box into it just before starting a thread, while QueryData uses whatever value it
	 * already holds, which is empty at first.
	 */
	private String keyword = "";
	private Context mContext;
	/**
	 * One result row as parsed by parseJsonList from the keys Id, Img, Title and Phone; items
	 * holds the parsed nested List array when present and otherwise stays null. Each row on screen
	 * shows only title and tel.
	 */
	class AddrEntity {
		int id;
		String imagePath;
		String title;
		String tel;
		List<AddrEntity> items;
	}

	/**
	 * Holds the backing list and an inflater for subclasses; an item's id is simply its position,
	 * and subclasses override getView to build rows.
	 */
	class BaseListAdapter extends BaseAdapter {
		protected List<?> mData;
		protected LayoutInflater mInflater;

		BaseListAdapter(Context context, List<?> datas) {
			mInflater = LayoutInflater.from(context);
			mData = datas;
		}

		/**
		 * Only swaps the reference; nothing here notifies an attached list view.
		 */
		void setData(List<AddrEntity> datas) {
			mData = datas;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return null;
		}

	}

	class AddrListAdapter extends BaseListAdapter {

		AddrListAdapter(Context context, List<AddrEntity> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because this adapter is only ever built with an AddrEntity list.
			AddrEntity addr = (AddrEntity) getItem(position);
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its three child views are cached in a
			// ViewHolder tag once, so reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zsfw_hotlinequeryresultlist, parent,false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				holder.tvTel = (TextView) convertView.findViewById(R.id.phone);
				holder.ivCall = (ImageView) convertView.findViewById(R.id.imgcall);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The background and call icon are set again on every bind, so a recycled row shows
			// them whatever it displayed before.
			convertView.setBackgroundResource(R.drawable.zsfw_rightlist_selector);

			holder.tvTitle.setText(addr.title);
			holder.tvTel.setText(addr.tel);
			holder.ivCall.setBackgroundResource(R.drawable.btn_zsfw_call);
			
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvTel;
			ImageView ivCall;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zsfw_hotlinequeryresult, container,
				false);
		initView();
		return view;
	}

	private void initView() {
		// Built only for its side effects, with no reference kept. The back target is set from
		// inside hasLeftButton, so it is registered whenever CommonTitleView asks whether to show
		// a left button.
		new CommonTitleView(getActivity(), view.findViewById(R.id.rxcxTitle)) {
	        public boolean hasLeftButton() {
	            setBackFragment(getFragmentManager(), new ZSFW_HotLineSearche_Fragment(), SHAppConstant.TAG_ZSFW);
	            return true;
	        }

	        public String getTitleText() {
	            return "搜索";
	        }
	    };
	}
	/**
	 * Turns a JSON array into entities, recursing into each object's List array. It returns null
	 * for a null array and for any JSONException, dropping entries already parsed; for example, an
	 * array of two where index 1 isn't an object yields null, not a one-item list. A failure
	 * inside a nested array only leaves that entity's items null, since the inner call catches its
	 * own exception.
	 */
	private List<AddrEntity> parseJsonList(JSONArray jsonArray) {
		if (jsonArray == null)
			return null;
		List<AddrEntity> lists = new ArrayList<AddrEntity>();

		try {
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject object = jsonArray.getJSONObject(index);
				AddrEntity entity = new AddrEntity();
				entity.id = JSONUtility.getJSONInt(object, "Id");
				entity.imagePath = JSONUtility.getJSONString(object, "Img");
				entity.title = JSONUtility.getJSONString(object, "Title");
				entity.tel = JSONUtility.getJSONString(object, "Phone");
				JSONArray itemArray = JSONUtility.getJSONArray(object, "List");
				if (itemArray != null)
					entity.items = parseJsonList(itemArray);
				lists.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return lists;
	}
	/**
	 * Runs the query for the current keyword on a new thread and posts the outcome back through
	 * handler. Code 0 with a non-empty data array fills the list and shows the result panel, while
	 * a non-zero code or unparsable JSON shows a failure toast. Code 0 with an empty or absent
	 * data array changes nothing on screen.
	 */
	public void QueryData() {
		new Thread() {

			@Override
			public void run() {
				String data = frame.readData(UrlUtility.getHotlineQuery(keyword));
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (JSONUtility.getJSONInt(jsonObject, "code") == 0) {
						JSONArray jsonArray = JSONUtility.getJSONArray(
								jsonObject, "data");
						if (jsonArray != null && jsonArray.length() > 0) {
							// Assigned on the worker thread and read inside the posted Runnable.
							// The field is overwritten by whichever search finishes last. A null
							// list (a malformed item) fails like malformed JSON.
							mAddrList = parseJsonList(jsonArray);
							if (mAddrList == null) throw new JSONException("data");
							handler.post(new Runnable() {

								@Override
								public void run() {
									// A new adapter is built for each result instead of updating
									// the old one, so the list shows exactly the latest mAddrList.
									mAddrAdapter = new AddrListAdapter(
											mContext, mAddrList);
									resultView.setAdapter(mAddrAdapter);
									BindData();
								}
							});

						}
					} else {
						handler.post(new Runnable() {
						public void run() {

								// 提示网络错误
								common.showToast(ResUtil.getString(mContext,R.string.str_zsfw_fwrx_huoqushibai));
							}
						});
					}
				} catch (JSONException e) {
					// 提示网络错误
					handler.post(new Runnable() {
					public void run() {

							common.showToast(ResUtil.getString(mContext,R.string.str_zsfw_fwrx_huoqushibai));

						}
					});

				}
			}
		}.start();
	}
	/**
	 * Hides the search panel and shows the result panel; the search button's listener does the
	 * reverse.
	 */
	private void BindData() {
		RelativeLayout rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		RelativeLayout rl_searchresult = (RelativeLayout) view
				.findViewById(R.id.rl_searchresult);
		rl_search.setVisibility(View.GONE);
		rl_searchresult.setVisibility(View.VISIBLE);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here rather than in onCreateView. Every toast, adapter and dialog uses mContext, so
		// a query should start only after this runs.
		mContext = getActivity();
		common = new Common(mContext);
		resultView = (ListView) view.findViewById(R.id.fwrx_list_searchresult);
		ImageButton btnSearch = (ImageButton) view
				.findViewById(R.id.btn_zsfw_search2);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RelativeLayout rl_search = (RelativeLayout) view
						.findViewById(R.id.rl_search);
				RelativeLayout rl_searchresult = (RelativeLayout) view
						.findViewById(R.id.rl_searchresult);
				rl_search.setVisibility(View.VISIBLE);
				rl_searchresult.setVisibility(View.GONE);
			}
		});

		final InputMethodManager manager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchtext = (EditText) view.findViewById(R.id.searchtext);

		searchtext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Hardware Enter starts the same query as the start button, on ACTION_DOWN only, so
				// one press starts one query. Returning false lets the key event continue to the
				// EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 对硬件键盘中的回车键事件进行响应
					keyword = searchtext.getText().toString();
					new Thread() {
						public void run() {

							String data = frame
									.readData(UrlUtility.getHotlineQuery(keyword));
							try {
								JSONObject jsonObject = new JSONObject(data);
								if (JSONUtility.getJSONInt(jsonObject, "code") == 0) {
									JSONArray jsonArray = JSONUtility
											.getJSONArray(jsonObject, "data");
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										mAddrList = parseJsonList(jsonArray);
										if (mAddrList == null) throw new JSONException("data");

										handler.post(new Runnable() {
											public void run() {

												mAddrAdapter = new AddrListAdapter(
														mContext, mAddrList);
												resultView
														.setAdapter(mAddrAdapter);
												BindData();
											}
										});

									}
								} else {
									handler.post(new Runnable() {
										public void run() {
											common.showToast(ResUtil.getString(mContext,R.string.str_zsfw_fwrx_huoqushibai));
										}
									});
								}
							} catch (JSONException e) {
								// 提示网络错误
								handler.post(new Runnable() {
								public void run() {

										common.showToast(ResUtil.getString(mContext,R.string.str_zsfw_fwrx_huoqushibai));

									}
								});
							}
						}
					}.start();
					// The keyboard is hidden right after the thread starts, without waiting for
					// the result.
					manager.hideSoftInputFromWindow(
							searchtext.getWindowToken(), 0);
					return false;
				}
				return false;
			}

		});
		startsearch = (RelativeLayout) view.findViewById(R.id.startsearch);
		startsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as QueryData and the Enter key, with the keyword read from the box at
				// click time; an empty box is still sent.
				keyword = searchtext.getText().toString();
				new Thread() {
					public void run() {

						String data = frame
								.readData(UrlUtility.getHotlineQuery(keyword));
						try {
							JSONObject jsonObject = new JSONObject(data);
							if (JSONUtility.getJSONInt(jsonObject, "code") == 0) {
								JSONArray jsonArray = JSONUtility.getJSONArray(
										jsonObject, "data");
								if (jsonArray != null && jsonArray.length() > 0) {
									mAddrList = parseJsonList(jsonArray);
									if (mAddrList == null) throw new JSONException("data");

									handler.post(new Runnable() {
									public void run() {

											mAddrAdapter = new AddrListAdapter(
													mContext, mAddrList);
											resultView.setAdapter(mAddrAdapter);
											BindData();
										}
									});

								}
							} else {
								handler.post(new Runnable() {
								public void run() {

										common.showToast(ResUtil.getString(mContext,R.string.str_zsfw_fwrx_huoqushibai));
										
									}
								});
							}
						} catch (JSONException e) {
							// 提示网络错误
							handler.post(new Runnable() {
							public void run() {

									common.showToast(ResUtil.getString(mContext,R.string.str_zsfw_fwrx_huoqushibai));
									
								}
							});

						}
					}
				}.start();
				manager.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
			}
		});

		resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The number comes from the tapped row's phone TextView, which holds the tel bound
				// in getView, rather than from mAddrList.
				TextView textView = (TextView) view.findViewById(R.id.phone);
				String number = textView.getText().toString();
				if (!number.equals("")) {
					// For a number 12345, the message is the resource text followed by 12345, a
					// space and a full-width question mark.
					String msg = ResUtil.getString(mContext,R.string.str_zsfw_fwrx_bodadianhua) + number + " ？";
					showInfoDialog(msg,number);
				} else {
					// A row with an empty phone text opens no dialog and only shows this short
					// toast.
					Toast.makeText(mContext, R.string.str_zsfw_fwrx_meidianhua,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The dialog is created once and reused. Later calls replace its message and number.
	 */
	public void showInfoDialog(String msg, final String number) {

		// The constructor only receives the first call's number; setMessage hands over the current
		// one on every call.
		if (infoDialog == null) {
			infoDialog = new HotLineCallDialog(mContext,number);
		}
		infoDialog.setMessage(msg, number);
		infoDialog.show();

	}
}
