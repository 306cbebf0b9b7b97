/*
 * Shows the details of one application: logo, name, company, type and size, description, a paged
 * strip of screenshots with dot indicators, and labelled developer, update, version and
 * compatibility lines. onCreateView inflates the layout, finds the views, reads the url, appId and
 * logoImg arguments and wires the download button. onActivityCreated then calls BindData, which
 * fetches and parses the details on a worker thread and posts back through the UI-thread Handler
 * to fill the views with loadData. addPoint builds one dot per screenshot, and
 * GuidePageChangeListener keeps the highlighted dot in step with the pager's page.
 */
package com.telvalix.shapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.adapter.GuidePageAdapter;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.entity.AppDetailsVo;
import com.telvalix.shapp.util.GsonPaserUtil;
import com.telvalix.shapp.util.ImageUtil;
import com.telvalix.shapp.util.LogUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_App_Details_Fragment extends Fragment{

	/**
	 * Inflated root; later lookups, including the ones in BindData's posted runnable, search under
	 * it.
	 */
	private View view;
	private String url;
	/**
	 * Read from the "appId" argument and sent to UrlUtility.getAppDetails by BindData.
	 */
	private String appId;
	/**
	 * Passed along with the reply text to the details parser.
	 */
	private String logoImg;
	private FragmentManager fragmentManager;
	private ImageView downView;
	private ImageView logoImageView;
	private TextView nameView;
	private TextView companyView;
	private TextView typeView;
	private TextView descView;
	private ViewPager viewPager;
	private TextView developView;
	private TextView updateView;
	private TextView versionView;
	private TextView platformView;
	private TextView warningView;
	private ViewGroup group;
    private ImageView imageView;
    /**
     * One dot per screenshot, indexed the same as the pager pages, so onPageSelected can use the
     * page position directly as an index.
     */
    private ImageView[] imageViews;
	/**
	 * Made in onCreateView on the UI thread, so the runnables BindData posts from its worker
	 * thread run there; BindData needs it set first.
	 */
	private Handler handler = null;
	/**
	 * Stays null until a load parses successfully; it is written on the worker thread and then
	 * read by the runnable that thread posts.
	 */
	private AppDetailsVo appDetailsVo;
	private SpannableString span;
	private LinearLayout topLayout;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.zsfw_app_details, container, false);
		// Must be found before initView, which looks up the name, company and type views inside
		// this layout rather than in the whole root.
		topLayout = (LinearLayout)view.findViewById(R.id.top_page);
		fragmentManager = getFragmentManager();
		initView();
		// The caller must set an arguments bundle, because without one getArguments returns null
		// and this line throws; a missing key only leaves the field null.
		url = getArguments().getString("url");
		appId = getArguments().getString("appId");
		logoImg = getArguments().getString("logoImg");
		
		downView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Fragment fragment = new ZSFW_WebView_Fragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", "应用广场");
				fragment.setArguments(bundle);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Adding the web page on top with add keeps this details fragment underneath, and
				// the back stack entry lets Back return to it.
				transaction.add(R.id.tabcontent, fragment,SHAppConstant.TAG_WEB);

				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		
		handler = new Handler();
		// On first creation appDetailsVo is still null and nothing is filled; if this same
		// instance builds its view again after a load, the kept data is drawn at once.
		loadData(appDetailsVo);
		
		// Returning true consumes every touch on the root, so touches do not pass through to views
		// lying under this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    	
    	return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Loading starts here, after onCreateView has created the handler and found the views that
    	// the posted runnable fills.
    	BindData();
    }
    
    private void initView() { 

    	downView = (ImageView)view.findViewById(R.id.app_down);
    	logoImageView = (ImageView)view.findViewById(R.id.img);
    	nameView = (TextView)topLayout.findViewById(R.id.app_name);
    	companyView = (TextView)topLayout.findViewById(R.id.app_com);
    	typeView = (TextView)topLayout.findViewById(R.id.app_type);
    	
    	descView = (TextView)view.findViewById(R.id.app_desc);

    	viewPager = (ViewPager)view.findViewById(R.id.img_pager);
    	group = (ViewGroup)view.findViewById(R.id.viewGroup);
    	
    	developView = (TextView)view.findViewById(R.id.app_develop);
    	updateView = (TextView)view.findViewById(R.id.app_update);
    	versionView = (TextView)view.findViewById(R.id.app_version);
    	platformView = (TextView)view.findViewById(R.id.app_platform);
    	warningView = (TextView)view.findViewById(R.id.app_warning);
    	
    	new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {
			@Override
			public String getTitleText() {
				return "应用广场";
			} 
			
			@Override
			public boolean hasLeftButton() {
				// The left title button leads back to the application list fragment under
				// TAG_ZSFW.
				setBackFragment(ZSFW_App_Details_Fragment.this.getFragmentManager(), new ZSFW_App_Fragment(), SHAppConstant.TAG_ZSFW);
				return true;
			}
			
		};
     } 
    
    public void BindData() {
  	  new Thread(){
  		  @Override
  		public void run() {
  			// The read runs on this worker thread, off the UI thread; all view work is posted
  			// through handler.
  			String value = frame.readData(UrlUtility.getAppDetails(appId));
  		  try {
  			
  			  // "code" must be a numeric string; only 0 leads to parsing the details. Any other
  			  // value, or JSON that cannot be read, leaves the details unfilled.
  			  int code = Integer.parseInt(new JSONObject(value).getString("code"));
  			  if (code != 0) {
  				handler.post(new Runnable() {
	  			  @Override
					public void run() {
					}
			}); 
  			 } else {
  				try {
					// A parse failure is only logged and appDetailsVo keeps its earlier value,
					// which is null on a first load, so the check below decides whether anything
					// is drawn.
					appDetailsVo = GsonPaserUtil.paserApplicationDetails(value, logoImg);
				} catch (Exception e) {
					LogUtil.log(e.getMessage());
				}
  				// The id must be non-null because loadData calls length() on it.
  				if (appDetailsVo != null && appDetailsVo.getAppId() != null) {
  					handler.post(new Runnable() {
  						@Override
  						public void run() {
  							// A fragment that was left before the load ended has no activity to draw with.
  							if (getActivity() == null) {
  								return;
  							}
  							// The views are looked up again from the current root before they are
  							// filled.
  							downView = (ImageView)view.findViewById(R.id.app_down);
  							logoImageView = (ImageView)view.findViewById(R.id.img);
  							nameView = (TextView)topLayout.findViewById(R.id.app_name);
  							companyView = (TextView)topLayout.findViewById(R.id.app_com);
  							typeView = (TextView)topLayout.findViewById(R.id.app_type);

  							descView = (TextView)view.findViewById(R.id.app_desc);

  							viewPager = (ViewPager)view.findViewById(R.id.img_pager);
  							group = (ViewGroup)view.findViewById(R.id.viewGroup);

  							developView = (TextView)view.findViewById(R.id.app_develop);
  							updateView = (TextView)view.findViewById(R.id.app_update);
  							versionView = (TextView)view.findViewById(R.id.app_version);
  							platformView = (TextView)view.findViewById(R.id.app_platform);
  							warningView = (TextView)view.findViewById(R.id.app_warning);
  							loadData(appDetailsVo);
  						}
  					});

  				}else {
  					handler.post(new Runnable() {
  						@Override
  						public void run() {
  						}
  					});
  				}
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
    
    private void initData() {
    	appDetailsVo = new AppDetailsVo();
    	appDetailsVo.setAppId("10");
    	appDetailsVo.setName("中国上海");
    	appDetailsVo.setAppDesc("\t\t此应用主要用于浏览中国上海门户网站中的内容，实现同中国上海门户网站的信息统一，实现同步阅读；包括上海要闻，信息公开，上海概览，生活服务，政民互动，新华社专区，同时支持图文分享，用户中心、网上办事、在线咨询投诉等");
    	appDetailsVo.setType("新闻");
    	appDetailsVo.setSize("20.5MB");
    	appDetailsVo.setDeveloper("2013中国上海");
    	appDetailsVo.setUpdateTime("2015年4月5日");
    	appDetailsVo.setVersion("V2.5");
    	appDetailsVo.setPlatform("需要Android4.0以上版本");
    	appDetailsVo.setWarning("此版本适合4岁以上儿童");
    	appDetailsVo.setLogoUrl("http://192.168.1.42/IntellQA//images/myservice/btn_jtcx_lcskb.png");
    	appDetailsVo.setCompany("中国上海市人民政府");
    	List<String> imgList = new ArrayList<String>();
    	imgList.add("http://192.168.1.42/IntellQA//images/myservice/btn_jtcx_kslygslsslk.png");
    	imgList.add("http://192.168.1.42/IntellQA//images/myservice/btn_jtcx_dtklssxx.png");
    	imgList.add("http://192.168.1.42/IntellQA//images/myservice/btn_jtcx_hpcsgcx.png");
    	appDetailsVo.setImgList(imgList);
    }
    
    /**
     * 加载数据
     */
    private void loadData(AppDetailsVo appDetailsVo) {
    	// An empty id skips filling; a null getAppId would throw here, which BindData's check
    	// keeps out.
    	if (appDetailsVo != null && appDetailsVo.getAppId().length()>0) {
			ImageUtil.getImgByImageLoader(appDetailsVo.getLogoUrl(), logoImageView);
			nameView.setText(appDetailsVo.getName());
			companyView.setText(appDetailsVo.getCompany());
			// Type and size share one line, so a type of News and a size of 20.5MB give News |
			// 20.5MB.
			typeView.setText(appDetailsVo.getType()+" | "+appDetailsVo.getSize());
			
			descView.setText(appDetailsVo.getAppDesc());
			addPoint(appDetailsVo.getImgList());
			
			span = new SpannableString("开发商："+appDetailsVo.getDeveloper());
			// The span length is taken from the same label literal, so R.style.app_text ends
			// exactly where the value begins and the value keeps the view's own style. With
			// INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span and text at its end
			// does not. The next three blocks follow the same pattern.
			int devSize = "开发商：".length();
			span.setSpan(new TextAppearanceSpan(getActivity(), R.style.app_text), 0, devSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			developView.setText(span);
			
			span = new SpannableString("更新日期："+appDetailsVo.getUpdateTime());
			int updSize = "更新日期：".length();
			span.setSpan(new TextAppearanceSpan(getActivity(), R.style.app_text), 0, updSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			updateView.setText(span);
			
			span = new SpannableString("版本："+appDetailsVo.getVersion());
			int verSize = "版本：".length();
			span.setSpan(new TextAppearanceSpan(getActivity(), R.style.app_text), 0, verSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			versionView.setText(span);
			
			span = new SpannableString("兼容性："+appDetailsVo.getPlatform());
			int pfoSize = "兼容性：".length();
			span.setSpan(new TextAppearanceSpan(getActivity(), R.style.app_text), 0, pfoSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			platformView.setText(span);
			
			warningView.setText(appDetailsVo.getWarning());
		}
    }
    
    private void addPoint(List<String> imgList) {
    	// The array has exactly imgList.size() slots; an empty list gives no dots, and a null list
    	// throws here.
    	imageViews = new ImageView[imgList.size()];
        for (int i = 0; i < imgList.size(); i++) {
        	LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            marginParams.setMargins(10, 0, 0, 0);
            imageView = new ImageView(getActivity());  
            ViewGroup.LayoutParams sizeParams = new ViewGroup.LayoutParams(15,15);
            imageView.setLayoutParams(sizeParams);  
            imageViews[i] = imageView;  
            // Only dot 0 starts highlighted, matching the pager's first page.
            if (i == 0) {  
                //默认选中第一张图片   
                imageViews[i].setBackgroundResource(R.drawable.point_1);  
            } else {  
                imageViews[i].setBackgroundResource(R.drawable.point_2);  
            }  
            //将imageView加入到ViewGroup中   
            group.addView(imageViews[i],marginParams);  
        }
    	// The pager is built from the same image list as the dots, so the page count and the dot
    	// count agree.
    	viewPager.setAdapter(new GuidePageAdapter(getActivity(), appDetailsVo.getImgList()));  
        //设置页面监听  
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());  
    }

	/**
	 * 指引页面改监听器   
	 * 当页面发生改变时触发    
	 * 显示当前的页面 , 并更新点状图标  
	 */  
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener { 
		@Override  
		public void onPageScrollStateChanged(int state) {  
		} 
		@Override  
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
		} 
		//当页面发生改变时触发
		@Override  
		public void onPageSelected(int position) {   
			// Each pass re-marks the selected dot and resets every other dot to point_2, so only
			// one stays highlighted: with 3 dots and position 1, dots 0 and 2 get point_2 and dot
			// 1 gets point_1. position stays below imageViews.length because both come from the
			// same list.
			for (int i = 0; i < imageViews.length; i++) {  
				//设置选中状态的图片
				imageViews[position].setBackgroundResource(R.drawable.point_1);
				if (position != i) { 
					imageViews[i] .setBackgroundResource(R.drawable.point_2); 
				} 
			} 
		} 
	} 
}
