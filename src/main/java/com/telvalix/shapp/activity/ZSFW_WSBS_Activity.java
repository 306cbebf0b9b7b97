/*
 * Lists service matters for one category group in a ViewPager with three tab pages (category
 * browse, hot list, search) and a fourth results page that joins the pager only after a search.
 * item_pid from the intent picks the title and is passed to every list query. Startup loads the
 * category grid, whose finish callback loads the type-0 list; the hot list loads on the first tab
 * selection; a search adds the results page and runs the query. Each list adapter is created once
 * and reused, with setWhere changing the filter, and picking any row opens ZSFW_WSBS_FLOW_Activity
 * with that matter's id and name. currentViewPosition and preViewPosition, shared by the tab
 * listeners, decide when the category panel toggles.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvalix.shapp.adapter.ViewPagerAdapter;
import com.telvalix.shapp.adapter.WsbsItemListAdapter;
import com.telvalix.shapp.adapter.WsbsListAdapter;
import com.telvalix.shapp.util.FileUtility;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.ViewUtil;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.CustomProgress;
import com.telvalix.shapp.widget.XListView;

import java.util.ArrayList;

public class ZSFW_WSBS_Activity extends Activity
{
	/**
	 * currentViewPosition is the tab last clicked and preViewPosition the tab last styled by
	 * setSelectTab; setShowItemTab toggles the category panel only when both are 0.
	 */
	int currentViewPosition = 0;
	int preViewPosition = 0;
	private ViewPager viewPager;
	private LinearLayout item_layout;
	private ArrayList<View> views;
	private ViewPagerAdapter vpAdapter;
	private View view1, view2, view3,view4;
	/**
	 * Default 9 is also used when the intent has no "item_pid"; 10 and 0 pick their own titles,
	 * and any other value, such as 9, gets the frbs title.
	 */
	int item_pid = 9;
	public XListView wsbsListView1;
	public XListView wsbsListView2;
	public XListView wsbsListView3;
	WsbsItemListAdapter adapter;
	WsbsListAdapter typeListAdapter;
	WsbsListAdapter hotListAdapter;
	WsbsListAdapter queryListAdapter;
	private EditText etSearch;
	private ImageView btn_clear;
	private WebView wapweb;
	String queryKey;

	String title;

	protected CustomProgress progressDialog;
	protected CustomDialog infoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsfw_wsbs);
		item_pid = this.getIntent().getIntExtra("item_pid", 9);
		if(item_pid == 10){
			title = this.getString(R.string.zsfw_home_wybs_grbs);
		}else if(item_pid == 0){
			title = this.getString(R.string.zsfw_home_wybs_spsx);
		}else{
			title = this.getString(R.string.zsfw_home_wybs_frbs);
		}
		// Order matters: initView creates the pages and vpAdapter that initData fills, and
		// searchListener looks up views inside view3. Building the three tab listeners in
		// initOnClicked leaves currentViewPosition at 2 until a tab is clicked, because each
		// constructor writes it.
		initView();
		initData();
		initOnClicked();
		searchListener();
	}

	/**
	 * The dialog is created only on the first call, so later message or cancelable values are
	 * ignored.
	 */
	public void showProgress(String message, boolean cancelable)
	{
		if (this.progressDialog == null)
		{
			this.progressDialog = new CustomProgress(this, message);
			this.progressDialog.setCancelable(cancelable);
		}
		this.progressDialog.show();
	}
	/**
	 * Exceptions from the resource lookup or from showing are swallowed.
	 */
	public void showProgress()
	{
		try
		{
			this.showProgress(this.getResources().getString(R.string.wsbs_msg_loading), false);
		}
		catch (Exception ex)
		{
		}
	}
	
	public void hideProgress()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.hide();
		}
	}
	
	/**
	 * Opens the error page rather than a normal page, with htmlString as "url", and finishes this
	 * activity.
	 */
	private void gotoWebView(String htmlString) {
		Intent i = new Intent();
		i.putExtra("title", title);
		i.putExtra("url",htmlString);
		i.setClass(this, ErrorTip_WebView_Activity.class);
		startActivity(i);
		this.finish();
	}

	private void initView()
	{
		new CommonTitleView(this, this.findViewById(R.id.commonTitle)) {

			@Override
			public String getTitleText()
			{
				return title;
			}
			@Override
			public boolean hasLeftButton()
			{
				return true;
			}
			@Override
			public void onSelfLeftButtonClick()
			{
				setResult(Activity.RESULT_OK, getIntent());
				ZSFW_WSBS_Activity.this.finish();
			}

		};
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// All four pages are inflated up front, but view4 enters the pager only after a search; it
		// holds both the results list and wapweb, which shows the no-results page.
		view1 = inflater.inflate(R.layout.zsfw_wsbs_list, null);
		view2 = inflater.inflate(R.layout.zsfw_wsbs_hotlist, null);
		view3 = inflater.inflate(R.layout.zsfw_wsbs_query, null);
		view4 = inflater.inflate(R.layout.zsfw_wsbs_query_list, null);
		viewPager = (ViewPager) findViewById(R.id.zsfw_wsbs_viewpager);
		views = new ArrayList<View>();
		vpAdapter = new ViewPagerAdapter(views);
		wsbsListView1 = (XListView) view1.findViewById(R.id.zsfw_wsbs_list1);
		wsbsListView2 = (XListView) view2.findViewById(R.id.zsfw_wsbs_list2);
		wsbsListView3 = (XListView) view4.findViewById(R.id.zsfw_wsbs_list3);
		wapweb =(WebView)view4.findViewById(R.id.zsfw_wsbs_wapweb);

	    // Disables password saving, and the calls below remove three system-added JavaScript
	    // bridge objects from this WebView.
	    wapweb.getSettings().setSavePassword(false);
	    wapweb.loadData("", "text/html", null);
		wapweb.loadUrl("javascript:alert(wditObj.toString())");

		// 删除不需要的系统隐藏接口
		wapweb.removeJavascriptInterface("searchBoxJavaBridge_");
		wapweb.removeJavascriptInterface("accessibility");
		wapweb.removeJavascriptInterface("accessibilityTraversal");
		// item_layout is the category panel on the first page, slid in and out by setShowItemTab
		// and hidden when a category is picked.
		item_layout = (LinearLayout)view1.findViewById(R.id.zsfw_wsbs_item_layout);
	}

	private void searchListener()
	{

		btn_clear = (ImageView) view3.findViewById(R.id.ivDeleteText);
		etSearch = (EditText) view3.findViewById(R.id.txt_wsbs_search);
		btn_clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				etSearch.setText("");
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The clear button is visible only while the box has text.
				if (s.length() == 0)
					btn_clear.setVisibility(View.GONE);
				else
					btn_clear.setVisibility(View.VISIBLE);
			}
		});
		
		LinearLayout btn_search = (LinearLayout) view3.findViewById(R.id.btn_wsbs_search);
		btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The size check keeps repeated searches from adding view4 twice; setShowItemTab
				// removes it again when the search tab is clicked.
				if(views.size()<4)views.add(view4);
				vpAdapter.notifyDataSetChanged();
				loadListDataByQuery(etSearch.getText().toString());
			}
		});

	}

	private void initData()
	{

		// 绑定适配器
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The pager gets its adapter while views is still empty; notifyDataSetChanged after the
		// three adds makes it show three pages.
		viewPager.setAdapter(vpAdapter);

		views.add(view1);
		views.add(view2);
		views.add(view3);
		vpAdapter.notifyDataSetChanged();
		
		viewPager.setCurrentItem(0);
		// Starts the load chain: categories first, then the type-0 list from their finish
		// callback.
		loadItemDataByType(item_pid);
		// With currentViewPosition and preViewPosition both still 0, this toggles the category
		// panel once at startup according to the trigger's tag.
		setShowItemTab();
	}
	
	
	/**
	* 按下栏目加载这个栏目下面的二级目录
	* */
	private void loadItemDataByType(int pid)
	{
		// When adapter already exists nothing below runs, so the pid argument only matters on the
		// first call.
		final GridView itemView = (GridView) view1.findViewById(R.id.zsfw_wsbs_item_gridview);
		
		if(adapter == null){
			adapter = new WsbsItemListAdapter(this, pid){
	
				@Override
				public void parentStartLoadInfo()
				{
					showProgress();
				}
	
				@Override
				public void parentLoadInfoFinish()
				{
					adapter.notifyDataSetChanged();
					// After the categories arrive, the list loads type 0; typeListAdapter's finish
					// callback hides the progress started here.
					loadListDataByType(0);
				}
	
				@Override
				public void parentLoadError()
				{
					// On a failed category load the progress is hidden and the screen is replaced
					// by the error page.
					adapter.notifyDataSetChanged();
					hideProgress();
					gotoWebView(getString(R.string.date_error));
				}
				
			};
			itemView.setAdapter(adapter);
			itemView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position,long id)
					{
						// Picking a category closes the panel, shows the list, and sets the tag to
						// "btn_down" so the next toggle in setShowItemTab opens the panel again.
						TextView trigger = (TextView)findViewById(R.id.wsbs_tab_text1);
						ViewUtil.setViewRightDrawable(ZSFW_WSBS_Activity.this,trigger, R.drawable.btn_down_arrow);
						item_layout.setVisibility(View.GONE);
						wsbsListView1.setVisibility(View.VISIBLE);
						trigger.setTag("btn_down");
						adapter.setSeclection(position);
						adapter.notifyDataSetChanged();
						TextView workId=(TextView)view.findViewById(R.id.item_id);
						// The category id comes from the row's item_id text, not from position or
						// id.
						loadListDataByType(Integer.parseInt(workId.getText().toString()));
					}
				});
		}
	}
	
	private void  loadListDataByType(int type)
	{
		// Only the first call builds the adapter and shows progress, which parentLoadInfoFinish
		// hides; later calls just change the filter through setWhere.
		if(typeListAdapter == null){
			
			showProgress();
			
			typeListAdapter = new WsbsListAdapter(this, 10, wsbsListView1) {
	
				@Override
				public void parentStartLoadInfo()
				{
				}
	
				@Override
				public void parentLoadInfoFinish()
				{
					typeListAdapter.notifyDataSetChanged();
					hideProgress();
					
				}
	
				@Override
				public void parentLoadError()
				{
					gotoWebView(getString(R.string.date_error));
				}

				@Override
				public void parentLoadEmpty() {
				}
	
			};
			wsbsListView1.setAdapter(typeListAdapter);
			wsbsListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position,long id)
				{
					// Each of the three lists reads the matter id and name from the row's work_id
					// and work_name views.
					TextView workId=(TextView)view.findViewById(R.id.work_id);
					TextView workName=(TextView)view.findViewById(R.id.work_name);
					gotoWSBS_FLOW_Fragment(Integer.parseInt(workId.getText().toString()),workName.getText().toString());
				}
			});
		}
		typeListAdapter.setWhere(item_pid, type, "",false);
	}

	
	
	
	/**
	* 跳转到手机办事页面
	* */
	private void gotoWSBS_FLOW_Fragment(int MatterId,String MatterName)
	{
		Intent i =  new Intent();
		i.putExtra("MatterId",MatterId);
		i.putExtra("MatterName",MatterName);
		i.setClass(this, ZSFW_WSBS_FLOW_Activity.class);
		// Started for a result with request code 3000.
		startActivityForResult(i,3000);
	}
	
	
	/**
	* 加载热门事项列表
	* */
	private void loadListDataByHot()
	{
		// First reached from setSelectTab, so the hot list is not fetched until a tab is clicked
		// or a page is selected.
		if(hotListAdapter == null){
			
			showProgress();
			
			hotListAdapter = new WsbsListAdapter(this, 10, wsbsListView2) {
				
				@Override
				public void parentStartLoadInfo()
				{
				}
	
				@Override
				public void parentLoadInfoFinish()
				{
					hotListAdapter.notifyDataSetChanged();
					hideProgress();
					
				}
	
				@Override
				public void parentLoadError()
				{
					gotoWebView(getString(R.string.date_error));
				}

				@Override
				public void parentLoadEmpty() {
				}
	
			};
			wsbsListView2.setAdapter(hotListAdapter);
			wsbsListView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position,long id)
				{
					TextView workId=(TextView)view.findViewById(R.id.work_id);
					TextView workName=(TextView)view.findViewById(R.id.work_name);
					gotoWSBS_FLOW_Fragment(Integer.parseInt(workId.getText().toString()),workName.getText().toString());
				}
			});
		}
		// Same call shape as the type list, but with type 0, an empty query and true as the last
		// argument.
		hotListAdapter.setWhere(item_pid, 0, "",true);
	}
	
	/**
	* 加载查询数据列表
	* */
	private void  loadListDataByQuery(String query)
	{
		if(queryListAdapter == null){
		
			showProgress();
			queryListAdapter = new WsbsListAdapter(this, 10, wsbsListView3) {
	
				@Override
				public void parentStartLoadInfo()
				{
				}
	
				@Override
				public void parentLoadInfoFinish()
				{
					queryListAdapter.notifyDataSetChanged();
					hideProgress();
					// Moves to page 3, the results page the search button added.
					viewPager.setCurrentItem(3);
				}
	
				@Override
				public void parentLoadError()
				{
					gotoWebView(getString(R.string.date_error));
				}
	
				@Override
				public void parentLoadEmpty()
				{
					// An empty result shows the no-results page built from queryKey.
					showEmptyQuery();
				}
	
			};
			wsbsListView3.setAdapter(queryListAdapter);
			wsbsListView3.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position,long id)
				{
					TextView workId=(TextView)view.findViewById(R.id.work_id);
					TextView workName=(TextView)view.findViewById(R.id.work_name);
					gotoWSBS_FLOW_Fragment(Integer.parseInt(workId.getText().toString()),workName.getText().toString());
				}
			});
		}
		// Clearing queryKey before showEmptyQuery resets the page to the visible list with wapweb
		// hidden; the query is then stored so an empty response can show it. For example,
		// searching "abc" with no hits shows the fail page containing abc.
		queryKey = "";
		showEmptyQuery();
		queryKey = query;
		queryListAdapter.setWhere(item_pid, 0, query,false);
	}
	
	
	public void showEmptyQuery()
	{
		if (wapweb != null)
		{
			// A null or empty key shows the list; otherwise the asset page is loaded with "%1$s"
			// replaced by the HTML-escaped key, so "a<b" is inserted as "a&lt;b".
			if (queryKey == null || queryKey.length() == 0)
			{
				wsbsListView3.setVisibility(View.VISIBLE);
				wapweb.setVisibility(View.GONE);
			}
			else
			{
				wsbsListView3.setVisibility(View.GONE);
				wapweb.setVisibility(View.VISIBLE);
				String htmlString = FileUtility.getStringFromAssetFile("html/SerchFail.htm", this);
				
				htmlString = htmlString.replace("%1$s", TextUtils.htmlEncode(queryKey));
				wapweb.loadDataWithBaseURL(null, htmlString, "text/html","utf-8", null);
			}

		}
	}
	public void showText(String key)
	{
		Toast.makeText(this, key, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 初始化头标点击事件
	 */
	public void initOnClicked(){
		RelativeLayout tab = (RelativeLayout)findViewById(R.id.wsbs_tab_type);
		// Null checks skip any tab the current layout lacks; the three listeners get indices 0, 1
		// and 2, matching the pager pages.
		if(tab != null){
			tab.setOnClickListener(new TopTabOnClickListener(0));
		}
		tab = (RelativeLayout)findViewById(R.id.wsbs_tab_hot);
		if(tab != null){
			tab.setOnClickListener(new TopTabOnClickListener(1));
		}
		tab = (RelativeLayout)findViewById(R.id.wsbs_tab_query);
		if(tab != null){
			tab.setOnClickListener(new TopTabOnClickListener(2));
		}
	}
	
	/**
	 * 不在分类页时收起分类栏目
	 */
	public void initItemTab(){
		// Any tab other than the category tab closes the category panel and resets its arrow to
		// down.
		if(this.currentViewPosition != 0){
			
			TextView trigger = (TextView)findViewById(R.id.wsbs_tab_text1);
			View layout = view1.findViewById(R.id.zsfw_wsbs_item_layout);
			ViewUtil.setViewRightDrawable(this,trigger, R.drawable.btn_down_arrow);
			layout.setVisibility(View.GONE);
		}

		switch(this.currentViewPosition){
		case 0:

			break;
		case 1:
			break;
		case 2:
			break;
		default:
			break;
		}
	}

	
	/**
	 * 控制DIV隐藏和显示
	 */
	
	public void setShowItemTab()
	{
		// The panel toggles only on a second click of the category tab, because setSelectTab
		// updates preViewPosition after this runs. Coming from tab 1, the first click on tab 0
		// finds pre 1, skips the toggle and then sets pre to 0. A "btn_down" tag means closed: the
		// panel opens in 500 ms; otherwise it closes in 300 ms.
		if(this.currentViewPosition == 0 && this.preViewPosition == this.currentViewPosition){
			TextView trigger = (TextView)findViewById(R.id.wsbs_tab_text1);
			if (trigger.getTag().toString().equals("btn_down"))
			{

				ViewUtil.setViewRightDrawable(this,trigger, R.drawable.btn_up_arrow);
				if (wsbsListView1 != null)
				{
					ViewUtil.hideToBottom(wsbsListView1, 500);
				}
				ViewUtil.showFromTop(item_layout, 500);
				trigger.setTag("btn_up");
			}
			else
			{
				ViewUtil.setViewRightDrawable(this, trigger, R.drawable.btn_down_arrow);
				ViewUtil.hideToTop(item_layout, 300);
				if (wsbsListView1 != null)
				{
					ViewUtil.showFromBottom(wsbsListView1, 300);
				}
				
				trigger.setTag("btn_down");
			}
			
		}else if(this.currentViewPosition == 2){
			
			// Clicking the search tab drops the results page, leaving three pages until the next
			// search.
			if(views.size()>3)views.remove(view4);
			vpAdapter.notifyDataSetChanged();
		}

	}
	
	
	/**
	 * 设置点击的样式
	 * @param index
	 */
	public void setSelectTab(int index,boolean sort)
	{
		// Every tab click and page change passes here, so the first one of either starts the hot
		// list load.
		if(hotListAdapter == null){
			loadListDataByHot();
		}
		
		// preViewPosition is written here, after setShowItemTab in the click handler, so that
		// method compares against the previously styled tab.
		this.preViewPosition = index;
		TextView tab_text1 = (TextView)findViewById(R.id.wsbs_tab_text1);
		View tab_line1 = findViewById(R.id.wsbs_tab_line1);
		TextView tab_text2 = (TextView)findViewById(R.id.wsbs_tab_text2);
		View tab_line2 = findViewById(R.id.wsbs_tab_line2);
		TextView tab_text3 = (TextView)findViewById(R.id.wsbs_tab_text3);
		View tab_line3 = findViewById(R.id.wsbs_tab_line3);
		// All three tabs are reset before one is highlighted, so an index outside 0 to 2 leaves
		// none selected.
		this.setViewStyle(tab_text1,tab_line1, false);
		this.setViewStyle(tab_text2,tab_line2, false);
		this.setViewStyle(tab_text3,tab_line3, false);
		if(index == 0){
			this.setViewStyle(tab_text1,tab_line1, true);
		}else if(index == 1){
			this.setViewStyle(tab_text2,tab_line2, true);
		}else if(index == 2){
			this.setViewStyle(tab_text3,tab_line3, true);
		}
	}
	
	public  void setViewRightDrawable(TextView textView, int drawableRes) {


        Drawable drawable = getResources().getDrawable(drawableRes);

 

        // The drawable goes at the right of textView, and any left, top or bottom compound
        // drawables are cleared.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);    

    }
	/**
	 * 设置文本和底栏的样式
	 * @param textView
	 * @param view
	 * @param selected
	 */
	public void setViewStyle(TextView textView,View view,boolean selected){
		// Selected tabs use wsbstitle_line for text and underline; unselected tabs get black text
		// and a wsbstitlebs underline.
		if(selected){
			textView.setTextColor(ResUtil.getColor(ZSFW_WSBS_Activity.this,R.color.wsbstitle_line));
			view.setBackgroundColor(ResUtil.getColor(ZSFW_WSBS_Activity.this,R.color.wsbstitle_line));
		}else{
			textView.setTextColor(getResources().getColor(R.color.black));
			view.setBackgroundColor(getResources().getColor(R.color.wsbstitlebs));
		}
	}
	
	public class TopTabOnClickListener implements View.OnClickListener{
		private int position = 0;
		public TopTabOnClickListener(int index){
			position = index;
			currentViewPosition = index;
		}
		@Override
		public void onClick(View view)
		{
			// Order: record the tab, close the panel if not the category tab, toggle the panel or
			// drop the results page, restyle the tabs and update preViewPosition, then move the
			// pager.
			currentViewPosition = position;
			initItemTab();
			setShowItemTab();
			setSelectTab(position,true);
			viewPager.setCurrentItem(position);
		}
		
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageSelected(int position)
		{
			// Page 3, the search results, has no tab, so selecting it keeps the current tab
			// styling; swiping does not update currentViewPosition.
			if(position < 3) setSelectTab(position,false);
		}
		
	}
}
