/*
 * Shows a searchable list of applications, loaded ten at a time into an XListView. onCreateView
 * creates appList, a UI-thread Handler and the views, and wires the search button (onClick), the
 * Enter key, and pull-to-refresh and load-more; onActivityCreated then loads the first page with
 * an empty keyword. BindData fetches and parses one page on a worker thread, drops it if any id is
 * already listed, and posts to the UI thread to append it and set a fresh adapter. appList, urlMap
 * and lastPageLoaded are shared between that worker thread and the UI thread.
 */
package com.telvalix.shapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.adapter.AppListViewAdapter;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.entity.Application;
import com.telvalix.shapp.listener.SearchOnKeyListener;
import com.telvalix.shapp.util.GsonPaserUtil;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_App_Fragment extends Fragment implements View.OnClickListener,TextWatcher{

	/**
	 * Being static, one map is shared by every instance and outlives recreation; it is handed to
	 * the parser, the adapters and the key listener.
	 */
	private static HashMap<String,Application> urlMap = new HashMap<String,Application>();
	private View view;
	private Handler handler = null;
	/**
	 * Holds every row loaded so far for the current search, and its size gives the next start
	 * index; BindData's posted runnable appends to it and onClick clears it.
	 */
	private List<Application> appList;
	private AutoCompleteTextView actvWord;
	private Button btnSelectWord;//搜索关键字
	private FragmentManager fragmentManager;
	private XListView xListView;
	/**
	 * Set true when a page has fewer than 10 items. Once true, appending stops and pull-to-load is
	 * disabled. A new search (onClick or Enter) sets it back to false and turns load more back on.
	 */
	private boolean lastPageLoaded = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	appList = new ArrayList<Application>();
    	view = inflater.inflate(R.layout.zsfw_app, container, false);
		initView();
		handler = new Handler();
		fragmentManager = getFragmentManager();
		btnSelectWord = (Button) view.findViewById(R.id.btn_go);
		actvWord = (AutoCompleteTextView) view.findViewById(R.id.btn_seek);
    	try {
    		xListView = (XListView) view.findViewById(R.id.app_list);
		
			btnSelectWord.setOnClickListener(this);
			actvWord.addTextChangedListener(this);
		
			actvWord.setOnKeyListener(new SearchOnKeyListener(getActivity(), actvWord, xListView, appList, urlMap, fragmentManager, handler, getActivity()) {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// A new search by Enter starts this fragment's paging over too, as onClick does.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						lastPageLoaded = false;
					}
					return super.onKey(v, keyCode, event);
				}
			});
			xListView.setXListViewListener(xListViewListener);
			// Load-more starts enabled; a short page, an empty page or code 1 turns it off.
			xListView.setPullLoadEnable(true);
			AppListViewAdapter adapter = new AppListViewAdapter(getActivity(), appList, urlMap, fragmentManager, getActivity());
		
			xListView.setAdapter(adapter);
		}catch(Exception e){}
    	
    	return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	try {
    		// appList was just created empty, so this asks for the first page with no keyword.
    		BindData("",appList.size());
		}catch(Exception e){}
    }
    
    private void initView() { 
    	
 		new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {
 			@Override
 			public String getTitleText() {
 				return "应用广场";
 			}
 			
 			@Override
 			public boolean hasLeftButton() {
 				setBackFragment(ZSFW_App_Fragment.this.getFragmentManager(), new ZSFW_HomePage_Fragment(), SHAppConstant.TAG_ZSFW);
 				return true;
 			}
 			
 		};
     } 

	@Override
	public void onClick(View v) {
		String selectWord = actvWord.getText().toString();
		try {
			// Clearing the list and setting an empty adapter first removes the old results at
			// once, before the new search returns.
			appList.clear();
			xListView.setAdapter(new AppListViewAdapter(getActivity(), appList, urlMap, fragmentManager, getActivity()));
			lastPageLoaded = false;
			xListView.setPullLoadEnable(true);
			BindData(selectWord,appList.size());
		} catch (Exception e) {
		}
	}
	
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This asks for the last page again: with 25 rows the start index is 15, so
					// the request starts at item 16. With fewer than 10 rows the index goes
					// negative and BindData asks from 1. The duplicate check drops rows already
					// shown, and onLoadInfo runs right after the thread starts, so the header
					// stops before any reply.
					BindData(actvWord.getText().toString(),appList.size()-10);
					onLoadInfo();// 刷新
				}
			}, 1L);
		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Asks for the page after the rows already shown; the one-second delay keeps
					// the footer visible that long.
					BindData(actvWord.getText().toString(),appList.size());
					onLoadInfo();// 加载更多 
				}
			}, 1000);  
		}
	};
	
    public void BindData(final String keyword,final int startIndex) {
  	  new Thread(){
  		  @Override
  		public void run() {
  			
  			// The second parameter is a 1-based start, so startIndex 20 becomes "21" and any
  			// negative startIndex becomes "1"; pages hold 10 rows.
  			String value = frame.readData(startIndex<0?UrlUtility.getApplicationList("0", "1", String.valueOf(10),keyword):UrlUtility.getApplicationList("0", String.valueOf(startIndex+1), String.valueOf(10),keyword));
  		  List<Application> result = null;
  		  final List<Application> rows = new ArrayList<Application>();
  		  boolean repeated = false;
  		  try {
				result = GsonPaserUtil.paserApplication(value,urlMap);
				if (result != null && result.size()>0) {
					
					// If any returned id is already in appList, the whole page is skipped, so a
					// repeated page (a refresh asks the last one again) is never appended twice.
					for (Application application : result) {
						int appId = application.getId();
						for (Application oldApp : appList) {
							if (appId == oldApp.getId()) {
								repeated = true;
								break;
							} 
						}
						if (repeated) {
							break;
						}
					}

					// Once lastPageLoaded is true, later pages are dropped here even if rows come
					// back.
					if (!lastPageLoaded && !repeated) {
						rows.addAll(result);
						// A page of, for example, 7 rows counts as the last one.
						if (result.size()<10) {
							lastPageLoaded = true;
						}
					}
				} else {
					// An empty or null page turns load-more off.
					xListView.setPullLoadEnable(false);
				}
			} catch (Exception e) {
				LogUtil.log(e.getMessage());
			}
  		  
  		  try {
  			
  			  // Code 0 posts the append, code 1 turns load-more off, and any other code does
  			  // nothing. rows is built before this check, so it reaches appList only for code 0.
  			  int code = Integer.parseInt(new JSONObject(value).getString("code"));
  			  if (code != 0) {
  				if (code == 1) {
  					handler.post(new Runnable() {
  						@Override
  						public void run() {
  							xListView.setPullLoadEnable(false);
  						}
  					}); 
  					
  				}
  			 } else {
  				//显示XListView数据
  	  			handler.post(new Runnable() {
	  			  @Override
					public void run() {
	
	  				// A fragment that was left before the load ended has no activity to draw with.
	  				if (getActivity() == null) {
	  					return;
	  				}
	  				// The page joins appList here, and a new adapter over the same appList is set
	  				// after every successful load, so the list shows everything collected so far.
	  				appList.addAll(rows);
	  				AppListViewAdapter adapter = new AppListViewAdapter(getActivity(), appList, urlMap, fragmentManager, getActivity());
	  				if (lastPageLoaded) {
						xListView.setPullLoadEnable(false);
					}
	  				xListView.setAdapter(adapter);
					}
				});	
  				 
  			 }
  		  }
		  catch (JSONException | NumberFormatException e) {
			  handler.post(new Runnable() {
				  @Override
				  public void run() {
				  }
			  }); 
			  
		  }
  		  
  			handler.post(new Runnable() {
				  @Override
				  public void run() {

			  }
			  });
  		  }
  	  }.start();
    }
    
    public void onLoadInfo() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		// Stops both the header and footer animations and stamps the refresh time as yyyy-MM-dd
		// HH:mm:ss in the default time zone.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(sDateFormat.format(new Date()));
	}

	/**
	 * Typing alone starts no search; a new search starts from the button or from Enter.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
