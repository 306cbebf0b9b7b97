/*
 * Shows a ViewPager with three fixed pages: a category grid with its item list, a hot list, and a
 * search page. A fourth search-results page is added when a search runs and removed when the
 * search tab is tapped again. onActivityCreated runs the setup steps in order: initView creates
 * the pages, initData attaches them and starts loading, initOnClicked wires the tabs, and
 * searchListener wires the search box; each step relies on views found by the one before. Each
 * list lazily creates one WsbsListAdapter and reuses it, so later loads only call setWhere with
 * new filters. currentViewPosition and preViewPosition are shared by both listeners and
 * setShowItemTab, and together decide when a tap on the first tab opens or closes the category
 * panel. Tapping any list row stores its id and name in the activity intent and pushes the flow
 * fragment.
 */
package com.telvalix.shapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.adapter.ViewPagerAdapter;
import com.telvalix.shapp.adapter.WsbsItemListAdapter;
import com.telvalix.shapp.adapter.WsbsListAdapter;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.ViewUtil;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.XListView;

import java.util.ArrayList;

@SuppressLint("RtlHardcoded")
public class ZSFW_WSBS_Fragment extends Fragment {
	private View view;
	private Context context;
	private MainActivity parentActivity;
	private ViewPager viewPager;
	private View listLayout;
	private View hotLayout;
	private View queryLayout;
	private View queryListLayout;
	private ArrayList<View> views;
	private ViewPagerAdapter vpAdapter;
	
	private ImageView btn_clear;
	private EditText etSearch;
	    
	/**
	 * Written only by tab taps and by each TopTabOnClickListener constructor, never by swiping;
	 * initItemTab and setShowItemTab read it.
	 */
	int currentViewPosition = 0; //viewPager中的页面编号
	/**
	 * Updated by setSelectTab on both taps and swipes, so it holds the last tab shown; it equals
	 * currentViewPosition 0 only when tab 0 is tapped while already selected.
	 */
	int preViewPosition = 0; //由层切换时 之前的viewPager Tab
	/**
	 * Taken from the host intent, defaulting to 9; it picks the title text and is the first
	 * argument of every setWhere call.
	 */
	int item_pid = 9;
	
	WsbsListAdapter listAdapter;
	WsbsListAdapter hotAdapter;
	WsbsListAdapter queryAdapter;
	WsbsItemListAdapter itemAdapter;
	public XListView wsbsListView1;
	public XListView wsbsListView2;
	public XListView wsbsListView3;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.zsfw_wsbs, container, false);
        return view;
    }
		
	@SuppressLint("InflateParams")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = (MainActivity) getActivity();
		context = getActivity();
		// Must be read before initView and initData, because the title and the category adapter
		// both use item_pid.
		item_pid = this.getActivity().getIntent().getIntExtra("item_pid", 9);
		
		
		initView();//初始化视图
		initData();
		initOnClicked();
		
		searchListener();//搜索
	}
	
	private void initView(){
		new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {
			@Override
			public String getTitleText() {
				// For example, item_pid 10 gives the first title, 0 the second, and the default 9
				// or any other value falls to the last.
				if(item_pid==10){
					return ResUtil.getString(ZSFW_WSBS_Fragment.this.context, R.string.zsfw_home_wybs_grbs);
				}else if(item_pid==0){
					return ResUtil.getString(ZSFW_WSBS_Fragment.this.context, R.string.zsfw_home_wybs_spsx);
				}else{
					return ResUtil.getString(ZSFW_WSBS_Fragment.this.context, R.string.zsfw_home_wybs_frbs);
				}
			}
			
			@Override
			public boolean hasLeftButton() {
			    // Registers the home-page fragment as the back target whenever the title view asks
			    // for the left button, then reports that the button is shown.
			    setBackFragment(ZSFW_WSBS_Fragment.this.getFragmentManager(),
			            new ZSFW_HomePage_Fragment(),
			            SHAppConstant.TAG_ZSFW);
			    return true;
			}
		};
    	LayoutInflater inflater = LayoutInflater.from(context);
    	// These pages are inflated without a parent; they are attached to the pager later through
    	// the views list.
    	listLayout = inflater.inflate(R.layout.zsfw_wsbs_list, null);
    	hotLayout = inflater.inflate(R.layout.zsfw_wsbs_hotlist, null);
    	queryLayout = inflater.inflate(R.layout.zsfw_wsbs_query, null);
    	queryListLayout = inflater.inflate(R.layout.zsfw_wsbs_query_list, null);
		//获取ViewPager实例
		viewPager = (ViewPager)  view.findViewById(R.id.zsfw_wsbs_viewpager);
		// The adapter holds this same list, so adding or removing pages here only shows after
		// notifyDataSetChanged.
		views = new ArrayList<View>();
		vpAdapter = new ViewPagerAdapter(views);
		
		wsbsListView1 = (XListView) listLayout.findViewById(R.id.zsfw_wsbs_list1);
		wsbsListView2 = (XListView) hotLayout.findViewById(R.id.zsfw_wsbs_list2);
		// This list lives in the results page, which is part of the pager only after a search.
		wsbsListView3 = (XListView) queryListLayout.findViewById(R.id.zsfw_wsbs_list3);
	}

	private void searchListener(){
		//清空搜索框
		btn_clear = (ImageView) queryLayout.findViewById(R.id.ivDeleteText);
		etSearch = (EditText) queryLayout.findViewById(R.id.txt_wsbs_search);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
			
		});
		etSearch.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Hides the clear button when the box is empty, including right after the
					// clear button empties it.
					if(s.length() == 0){
						btn_clear.setVisibility(View.GONE);
					}else{
						btn_clear.setVisibility(View.VISIBLE); // 需要显示清空按钮
					}
				}
		});	
		
    	//搜索事件
		LinearLayout btn_wsbs_search = (LinearLayout) queryLayout.findViewById(R.id.btn_wsbs_search);
		btn_wsbs_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The results page is index 3; the size check stops repeated searches from adding
				// it twice.
				if(views.size() < 4){
					views.add(queryListLayout);
				}
				vpAdapter.notifyDataSetChanged();
				// The raw text is passed as the keyword; an empty box still runs a query with an
				// empty keyword.
				loadListDataByQuery(etSearch.getText().toString());
			}
		});
	}
	
    private void initData() {
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The adapter is set while views is still empty; the three pages are added right after and
		// the adapter, which shares this list, is told.
		viewPager.setAdapter(vpAdapter);
		// Adding pages in this order fixes indexes 0, 1 and 2, which the tab listeners and
		// setSelectTab rely on.
		views.add(listLayout);
		views.add(hotLayout);
		views.add(queryLayout);
		vpAdapter.notifyDataSetChanged();
		//默认显示第一个Tab
		viewPager.setCurrentItem(0);
		//加载数据
		loadItemDataByType(item_pid);
		// Both positions are still 0 here, so this opens or closes the category panel according to
		// the tab text's starting tag.
		setShowItemTab();
    }    
	private void loadItemDataByType(int pid){
		GridView gridView = (GridView) listLayout.findViewById(R.id.zsfw_wsbs_item_gridview);
		// The adapter is built only once; a later call does nothing beyond the grid lookup, even
		// with a different pid.
		if(itemAdapter==null){
			itemAdapter = new WsbsItemListAdapter(context, pid) {
				@Override
				public void parentStartLoadInfo() {
					parentActivity.showProgress();
				}
				
				@Override
				public void parentLoadInfoFinish() {
					itemAdapter.notifyDataSetChanged();
					// The progress shown by parentStartLoadInfo stays up until the list adapter's
					// finish callback hides it.
					loadListDataByType(0);//加载全部事项
				}
				
				@Override
				public void parentLoadError() {
					// The error path hides the progress itself because no list load follows.
					itemAdapter.notifyDataSetChanged();
					parentActivity.hideProgress();
					parentActivity.showInfoDialog("数据加载出错");
				}
			};
			gridView.setAdapter(itemAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The fragment's root must be named explicitly, because the click's own view
					// parameter shadows the field.
					TextView wsbs_tab_text1 = (TextView) ZSFW_WSBS_Fragment.this.view.findViewById(R.id.wsbs_tab_text1);
					View item_layout = listLayout.findViewById(R.id.zsfw_wsbs_item_layout);
					ViewUtil.setViewRightDrawable(context, wsbs_tab_text1, R.drawable.btn_down_arrow);
					ViewUtil.hideToTop(item_layout,300);// 隐藏事项列表
					ViewUtil.showFromBottom(wsbsListView1,300); //显示办事列表
					// Keeps the tag in step with the collapsed panel, so the next tap on tab 0 in
					// setShowItemTab opens it again.
					wsbs_tab_text1.setTag("btn_down");
					
					itemAdapter.setSeclection(position);
					itemAdapter.notifyDataSetChanged();

					//该事项分类 下的办事列表
					TextView item_id = (TextView) view.findViewById(R.id.item_id);
					loadListDataByType(Integer.parseInt(item_id.getText().toString()));
				}
			});
		}
	}
	// 加载服务列表    ======1=======
	@SuppressLint("InflateParams")
	private void loadListDataByType(int item_id){
		if(listAdapter==null){
			// Progress is shown only when the adapter is first created; later category changes go
			// straight to setWhere.
			parentActivity.showProgress();
			listAdapter = new WsbsListAdapter(context, 10, wsbsListView1) {
				@Override
				public void parentLoadInfoFinish() {
					listAdapter.notifyDataSetChanged();
					parentActivity.hideProgress();
				}
				@Override
				public void parentLoadError() {
					parentActivity.showInfoDialog("数据加载出错");
				}
				@Override
				public void parentStartLoadInfo() {
					
				}
				@Override
				public void parentLoadEmpty() {
					
				}
			};
			
			wsbsListView1.setAdapter(listAdapter);
			wsbsListView1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					TextView id_txt = (TextView) view.findViewById(R.id.work_id);
					TextView name_txt = (TextView) view.findViewById(R.id.work_name);
					int matterId = Integer.parseInt(id_txt.getText().toString());
					gotoWSBS_FLOW_Fragment(matterId, name_txt.getText().toString());
				}
			});
			
		}
		// The filter sets the category to the given id and leaves the keyword empty; for example,
		// picking a category with id 5 calls setWhere(item_pid, 5, "", false).
		listAdapter.setWhere(item_pid, item_id, "", false);
	}
	
	//跳转到办事流程（事项id）
	private void gotoWSBS_FLOW_Fragment(int matterId, String matterName){
		//用于办事大厅的事项id设置
		this.getActivity().getIntent().putExtra("MatterId", matterId);
		this.getActivity().getIntent().putExtra("MatterName", matterName);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
				R.anim.push_right_in, R.anim.push_right_out,
				R.anim.push_right_in, R.anim.push_left_out);
		// The flow fragment is added over this one rather than replacing it, and the back-stack
		// entry lets back return here.
		transaction.add(R.id.tabcontent, new ZSFW_WSBS_FLOW_Fragment(), SHAppConstant.TAG_ZSFW);
		transaction.addToBackStack(SHAppConstant.TAG_ZSFW);
		transaction.commit();
	}

	// 加载热门事项列表   ======2=======
	private void loadListDataByHot(){
		if(hotAdapter==null){
			parentActivity.showProgress();
			hotAdapter = new WsbsListAdapter(context, 10, wsbsListView2) {
				@Override
				public void parentLoadInfoFinish() {
					hotAdapter.notifyDataSetChanged();
					parentActivity.hideProgress();
				}
				@Override
				public void parentLoadError() {
					parentActivity.showInfoDialog("数据加载出错");
				}
				@Override
				public void parentStartLoadInfo() {
					
				}
				@Override
				public void parentLoadEmpty() {
					
				}
			};
			wsbsListView2.setAdapter(hotAdapter);
			wsbsListView2.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					TextView id_txt = (TextView) view.findViewById(R.id.work_id);
					TextView name_txt = (TextView) view.findViewById(R.id.work_name);
					int matterId = Integer.parseInt(id_txt.getText().toString());
					gotoWSBS_FLOW_Fragment(matterId, name_txt.getText().toString());
				}
			});
		}
		// Unlike the other two lists, this one passes true as the last argument, with category 0
		// and no keyword.
		hotAdapter.setWhere(item_pid, 0, "", true);
	}
	// 加载搜索服务列表    ======3=======
	private void loadListDataByQuery(String keyword){
		if(queryAdapter==null){
			parentActivity.showProgress();
			
			queryAdapter = new WsbsListAdapter(context, 10, wsbsListView3) {
				@Override
				public void parentLoadInfoFinish() {
					queryAdapter.notifyDataSetChanged();
					parentActivity.hideProgress();
					// After results load, the pager moves to index 3, which the search click has
					// just added.
					viewPager.setCurrentItem(3);
				}
				
				@Override
				public void parentLoadError() {
					parentActivity.showInfoDialog("数据加载出错");
				}
				@Override
				public void parentStartLoadInfo() {
					
				}
				@Override
				public void parentLoadEmpty() {
					
				}
			};
			wsbsListView3.setAdapter(queryAdapter);
			wsbsListView3.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					TextView id_txt = (TextView) view.findViewById(R.id.work_id);
					TextView name_txt = (TextView) view.findViewById(R.id.work_name);
					int matterId = Integer.parseInt(id_txt.getText().toString());
					gotoWSBS_FLOW_Fragment(matterId, name_txt.getText().toString());
				}
			});
		}
		// Category 0 and the typed keyword; the adapter is reused across searches, so only the
		// filter changes.
		queryAdapter.setWhere(item_pid, 0, keyword, false);
	}
	
	
	
	
	public void showText(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void initOnClicked(){
		// 事项分类菜单
		RelativeLayout tab_type = (RelativeLayout) view.findViewById(R.id.wsbs_tab_type);
		// Each tab is wired only if it exists in the inflated layout.
		if(tab_type!=null){
			// Creating each listener also writes currentViewPosition, so after this method it
			// holds 2 when all three tabs exist.
			tab_type.setOnClickListener(new TopTabOnClickListener(0));
		}
		
		// 办事热点菜单
		RelativeLayout  tab_hot= (RelativeLayout) view.findViewById(R.id.wsbs_tab_hot);
		if(tab_hot!=null){
			tab_hot.setOnClickListener(new TopTabOnClickListener(1));
		}
		// 办事查询菜单
		RelativeLayout  tab_query= (RelativeLayout) view.findViewById(R.id.wsbs_tab_query);
		if(tab_query!=null){
			tab_query.setOnClickListener(new TopTabOnClickListener(2));
		}
	}
	public void initItemTab(){//当前不是item的tab时 取消 事项分类选中状态
		// When another tab is current, the category panel is closed at once, with no animation,
		// and its arrow is reset.
		if(currentViewPosition!=0){
			TextView wsbs_tab_text1 = (TextView) view.findViewById(R.id.wsbs_tab_text1);
			View item_layout = listLayout.findViewById(R.id.zsfw_wsbs_item_layout);
			ViewUtil.setViewRightDrawable(context, wsbs_tab_text1, R.drawable.btn_down_arrow);
			item_layout.setVisibility(View.GONE);
		}
		switch (currentViewPosition) {
		case 1:

			break;
		case 2:

			break;

		default:
			break;
		}
	}
	public void setShowItemTab(){//展开/收起事项分类列表，切换到搜索页时移除搜索结果页
		// Trace: from tab 1 (pre 1), tapping tab 0 gives current 0 and pre 1, so nothing toggles;
		// setSelectTab then sets pre to 0, and a second tap on tab 0 opens or closes the panel.
		if(currentViewPosition ==0 && preViewPosition == currentViewPosition){
			TextView wsbs_tab_text1 = (TextView) view.findViewById(R.id.wsbs_tab_text1);
			View item_layout = listLayout.findViewById(R.id.zsfw_wsbs_item_layout);
			
			// The tab text must already carry a tag here; a missing tag makes getTag() return null
			// and toString throw.
			String tag = wsbs_tab_text1.getTag().toString();
			// The "btn_down" state means the panel is closed, so this branch opens the grid and
			// slides the list away.
			if(tag.equals("btn_down")){
				ViewUtil.setViewRightDrawable(context, wsbs_tab_text1, R.drawable.btn_up_arrow);
				
				if(wsbsListView1!=null){
					ViewUtil.hideToBottom(wsbsListView1, 500);
				}
				ViewUtil.showFromTop(item_layout,500); //显示全部事项列表
				wsbs_tab_text1.setTag("btn_up");
			}else{
				ViewUtil.setViewRightDrawable(context, wsbs_tab_text1, R.drawable.btn_down_arrow);
				ViewUtil.hideToTop(item_layout,300);// 隐藏事项列表
				
				if(wsbsListView1!=null){
					ViewUtil.showFromBottom(wsbsListView1,300); //显示办事列表
				}
				wsbs_tab_text1.setTag("btn_down");
			}
		}else if(currentViewPosition == 2){//切换到搜索页时 删除搜索结果页([搜索结果] 层)
			// Tapping the search tab drops the results page; the next search adds it back.
			if(views.size()>3){
				views.remove(queryListLayout);
			}
			vpAdapter.notifyDataSetChanged();
		}
		
		
	}
	/**
	 * 设置当前tab为选中状态
	 * @param index：索引
	 * @param byClick：true:点击Tab切换
	 * 			false:从本ViewPager中滑动切换
	 */
	public void setSelectTab(int index, boolean byClick){
		// The hot list loads lazily the first time any tab is selected, by tap or swipe.
		if(hotAdapter == null){
			loadListDataByHot();
		}
		// This must run after setShowItemTab in the tap path; otherwise pre would already equal
		// current and every return to tab 0 would toggle the panel.
		preViewPosition = index;//设置当前的tab索引
		TextView tab_text1 = (TextView) view.findViewById(R.id.wsbs_tab_text1);
		View tab_line1 = view.findViewById(R.id.wsbs_tab_line1);
		
		TextView tab_text2 = (TextView) view.findViewById(R.id.wsbs_tab_text2);
		View tab_line2 = view.findViewById(R.id.wsbs_tab_line2);
		
		TextView tab_text3 = (TextView) view.findViewById(R.id.wsbs_tab_text3);
		View tab_line3 = view.findViewById(R.id.wsbs_tab_line3);
		
		// All three tabs are reset first, so an index outside 0–2 leaves no tab highlighted.
		setViewStyle(tab_text1, tab_line1,false);
		setViewStyle(tab_text2, tab_line2,false);
		setViewStyle(tab_text3, tab_line3,false);
		if(index==0){
			setViewStyle(tab_text1, tab_line1,true);
		}else if(index==1){
			setViewStyle(tab_text2, tab_line2,true);
		}else if(index==2){
			setViewStyle(tab_text3, tab_line3,true);
		}
		
	}
		
	/**
	 * 为TextView设置右侧图标
	 * @param textView
	 * @param drawableID
	 */  
	@SuppressLint("ResourceAsColor") 
	public void setViewRightDrawable(TextView textView, int drawableID){
	    Drawable drawable = getResources().getDrawable(drawableID);
	    // The drawable is placed at the right end of the text, with no drawables on the other
	    // sides.
	    drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}
	
	/**
	 * 设置相应的控件选中样式
	 * @param textView
	 * @param lineView
	 * @param selected true:变成选择状态
	 */
	public void setViewStyle(TextView textView, View lineView , boolean selected){
		if(selected){
			// A selected tab uses the same highlight color for its text and its underline.
			textView.setTextColor(ResUtil.getColor(context, R.color.wsbstitle_line));
			lineView.setBackgroundColor(ResUtil.getColor(context, R.color.wsbstitle_line));
		}else{
			textView.setTextColor(getResources().getColor(R.color.black));
			lineView.setBackgroundColor(getResources().getColor(R.color.wsbstitlebs));
		}
	}
	public class TopTabOnClickListener implements OnClickListener {
	    private int position = 0;
	    public TopTabOnClickListener(int position) {
	        super();
	        this.position = position;
	        // Assigning here, and not only in onClick, is what gives initOnClicked its side effect
	        // on currentViewPosition.
	        currentViewPosition = position;//设置当前的tab索引
	    }

	    @Override
		public void onClick(View view) {
	    	// The order matters: the position is set first, then the panel is closed or toggled,
	    	// then setSelectTab updates preViewPosition, and finally the pager moves.
	    	currentViewPosition = position;//设置当前的tab索引
	    	//记录 是否需要 有关显示分类事项的处理
	    	initItemTab();
	    	setShowItemTab();
	    	setSelectTab(position, true);
	        viewPager.setCurrentItem(position);
	    }
	}
	// 切换tab
	public class MyOnPageChangeListener implements OnPageChangeListener {
 
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
 
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
 
		@Override
		public void onPageSelected(int position) {
			//此处滑动停止时只处理（搜索列表）页滑动可不重新载入数据
			//此时滑动到其他两个页面，不是搜索列表时，才需要更新数据及样式
			if(position<3){
				setSelectTab(position, false);
			}
		}
 
	}
}
