/*
 * Shows one app's details and lets the user download it. onCreate reads the title, url, appId and
 * logoImg extras, then initView looks up the views and builds the title bar. BindData starts a
 * worker thread that fetches and parses the details, then posts to the main-thread handler, which
 * fills the views through loadData. loadData sets the text rows and calls addPoint, which builds
 * the screenshot pager and one indicator dot per image. GuidePageChangeListener keeps the dots in
 * step with the pager. The download button sends .apk links to an external VIEW intent and opens
 * any other link in WebView_Activity.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvalix.shapp.adapter.GuidePageAdapter;
import com.telvalix.shapp.entity.AppDetailsVo;
import com.telvalix.shapp.util.GsonPaserUtil;
import com.telvalix.shapp.util.ImageUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSFW_APP_Details_Activity extends Activity {
	/**
	 * Created on the main thread in onCreate. The worker thread in BindData posts every view
	 * update through it, so views are only touched on the UI thread.
	 */
	private Handler handler = null;
	private String title;
	/**
	 * Written by the worker thread in BindData and read on the main thread by loadData and
	 * addPoint.
	 */
	private AppDetailsVo appDetailsVo;
	private ImageView downView;
	private ImageView defaultImageView;	
	private ImageView logoImageView;
	private TextView nameView;
	private TextView companyView;
	private TextView typeView;
	private TextView descView;
	private ViewPager viewPager;// 引导页面
	private TextView developView;
	private TextView updateView;
	private TextView versionView;
	private TextView platformView;
	private TextView warningView;
	private ViewGroup group;
	private ImageView imageView;
	/**
	 * One indicator dot per screenshot, indexed by pager position. addPoint rebuilds it on each
	 * call.
	 */
	private ImageView[] imageViews;
	/**
	 * Reused for each labelled row in loadData; each assignment replaces the previous row's text.
	 */
	private SpannableString span;
	private String url,appId,logoImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsfw_app_details);
		// appId selects which details to fetch, and logoImg is passed to the parser along with the
		// response.
		Bundle bundle = this.getIntent().getExtras();
		title=bundle.getString("title");
		url=bundle.getString("url");
		appId=bundle.getString("appId");
		logoImg=bundle.getString("logoImg");
		initView(title);
		BindData();
		downView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check ignores case, so a link ending in ".APK" also goes to the system VIEW
				// intent rather than the in-app page.
				if (url.toLowerCase().endsWith(".apk")) {
					// -------系统默认浏览器下载-------
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					// -------应用内下载-------
					Intent myIntent = new Intent(
							ZSFW_APP_Details_Activity.this,
							WebView_Activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("title", title);
					myIntent.putExtras(bundle);
					startActivityForResult(myIntent, 0);
				}

			}
		});
		handler=new Handler();
		// If the worker thread has not yet set appDetailsVo, this call sees null and does nothing;
		// the views are then filled from the runnable that BindData posts.
		loadData(appDetailsVo); // 为组件赋值
	}

	private void BindData(){
		
		new Thread() {
			public void run() {
				// Reads the response for the address built from appId on this worker thread rather
				// than on the UI thread.
				String result = frame.readData(UrlUtility
						.getAppDetails(appId));
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					// Only code 0 leads to parsing. Any other number posts an empty runnable, and
					// a non-numeric code throws NumberFormatException, which is caught below.
					if (Integer.parseInt(code) == 0) {
						try {
							// A parser exception is only printed and leaves appDetailsVo as it
							// was, so the null check below decides what happens next.
							appDetailsVo = GsonPaserUtil
									.paserApplicationDetails(result,logoImg);
						} catch (Exception e) {
							e.printStackTrace();

						}

						// Details that are null or have no appId produce no view update.
						if (appDetailsVo == null
								|| appDetailsVo.getAppId() == null) {
							handler.post(new Runnable() {
								public void run() {
								}
							});

						} else {
							handler.post(new Runnable() {
								public void run() {
									// Looks the views up again on the UI thread. This includes
									// defaultImageView, which initView never sets, and loadData
									// then uses it as the logo's tag.
									downView = (ImageView) findViewById(R.id.app_down);
									defaultImageView=(ImageView)findViewById(R.id.default_img);
									logoImageView = (ImageView) findViewById(R.id.img);
									nameView = (TextView) findViewById(R.id.app_name);
									companyView = (TextView) findViewById(R.id.app_com);
									typeView = (TextView) findViewById(R.id.app_type);
									descView = (TextView) findViewById(R.id.app_desc);
									viewPager = (ViewPager) findViewById(R.id.img_pager);
									group = (ViewGroup) findViewById(R.id.viewGroup);
									developView = (TextView) findViewById(R.id.app_develop);
									updateView = (TextView) findViewById(R.id.app_update);
									versionView = (TextView) findViewById(R.id.app_version);
									platformView = (TextView) findViewById(R.id.app_platform);
									warningView = (TextView) findViewById(R.id.app_warning);
									loadData(appDetailsVo); // 为组件赋值
								}
							});

						}

					} else {
						handler.post(new Runnable() {
							public void run() {
							}
						});
					}

				} catch (JSONException | NumberFormatException e) {
					handler.post(new Runnable() {
						public void run() {
						}
					});
				}
				// Runs after every branch above, including the caught exceptions. Its body is
				// empty.
				handler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}.start();
		
	}

	private void initView(String title) {
		downView = (ImageView) findViewById(R.id.app_down);
		logoImageView = (ImageView) findViewById(R.id.img);
		nameView = (TextView) findViewById(R.id.app_name);
		companyView = (TextView) findViewById(R.id.app_com);
		typeView = (TextView) findViewById(R.id.app_type);
		descView = (TextView) findViewById(R.id.app_desc);
		viewPager = (ViewPager) findViewById(R.id.img_pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		developView = (TextView) findViewById(R.id.app_develop);
		updateView = (TextView) findViewById(R.id.app_update);
		versionView = (TextView) findViewById(R.id.app_version);
		platformView = (TextView) findViewById(R.id.app_platform);
		warningView = (TextView) findViewById(R.id.app_warning);
		// The left button returns RESULT_OK with the intent that started this activity, then
		// finishes.
		new CommonTitleView(this,
				findViewById(R.id.commonTitle)) {

			@Override
			public String getTitleText() {
				return title;
			}

			@Override
			public boolean hasLeftButton() {
				return true;
			}

			@Override
			public void onSelfLeftButtonClick() {
				ZSFW_APP_Details_Activity.this.setResult(RESULT_OK,
						ZSFW_APP_Details_Activity.this.getIntent());
				ZSFW_APP_Details_Activity.this.finish();
			}

		};
	}

	private void loadData(AppDetailsVo details) {
		// A null object or an empty appId leaves every view unchanged.
		if (details != null && details.getAppId().length() > 0) {
			// The tag gives mImageLoadingListener the view whose size the loaded logo should copy.
			logoImageView.setTag(defaultImageView);
			ImageUtil.getImgByImageLoader(details.getLogoUrl(), logoImageView,mImageLoadingListener);
			nameView.setText(details.getName());
			companyView.setText(details.getCompany());
			typeView.setText(details.getType() + " | "
					+ details.getSize());
			descView.setText(details.getAppDesc());
			addPoint(details.getImgList());//动态生成轮播图片的数量
			span=new SpannableString("开发商："+details.getDeveloper());
			// The span covers only the label. For example, "开发商：" is 4 characters, so indices 0 to
			// 4 get the app_text style and the developer name after them keeps the TextView's
			// default look.
			int endIndex="开发商：".length();
			span.setSpan(new TextAppearanceSpan(ZSFW_APP_Details_Activity.this, R.style.app_text), 0, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        developView.setText(span);
	        
	        span=new SpannableString("更新日期："+details.getUpdateTime());
			endIndex="更新日期：".length();
			span.setSpan(new TextAppearanceSpan(ZSFW_APP_Details_Activity.this, R.style.app_text), 0, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        updateView.setText(span);
	        
	        span=new SpannableString("版本："+details.getVersion());
			endIndex="版本：".length();
			span.setSpan(new TextAppearanceSpan(ZSFW_APP_Details_Activity.this, R.style.app_text), 0, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        versionView.setText(span);
	        
	        span=new SpannableString("兼容性："+details.getPlatform());
			endIndex="兼容性：".length();
			span.setSpan(new TextAppearanceSpan(ZSFW_APP_Details_Activity.this, R.style.app_text), 0, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        platformView.setText(span);
	        
			warningView.setText(details.getWarning());
			
		}
	}

	private void addPoint(List<String> imgData) {
		// An empty list gives a zero-length array, so no dots are added and onPageSelected's loop
		// never runs.
		imageViews = new ImageView[imgData.size()];// 按图片数量创建ImageView数组
		for (int i = 0; i < imgData.size(); i++) {
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 10-pixel left margin spaces the dots apart.
			mParams.setMargins(10, 0, 0, 0);
			imageView = new ImageView(ZSFW_APP_Details_Activity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));// 创建一个宽高均为15
			imageViews[i] = imageView;
			// The first dot starts selected because the pager opens on page 0.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point_1);// 默认选中第一张图片

			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_2);// 默认未选中图片

			}
			group.addView(imageViews[i], mParams);// 加入图片
		}
		// The adapter gets the same list that loadData passed in, so the page count matches the
		// dot count.
		viewPager.setAdapter(new GuidePageAdapter(
				ZSFW_APP_Details_Activity.this, appDetailsVo.getImgList()));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Example with 3 dots and position 1: every pass marks dot 1 as selected, and passes 0
			// and 2 mark their own dots as unselected, so only dot 1 ends up highlighted.
			for (int i = 0; i < imageViews.length; i++) {
				// position must be below imageViews.length, which holds while the adapter and the dots
				// come from the same list.
				imageViews[position].setBackgroundResource(R.drawable.point_1);// 选中当前页

				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_2);// 未选中页
				}
			}
		}
	}
	public void showProgress() {
		try {
			// Loads the default loading text and asks for a dialog that cannot be cancelled. Any
			// exception from the resource lookup is ignored.
			showProgress(getResources().getString(R.string.wsbs_msg_loading),
					false);
		} catch (Exception e) {
		}

	}

	public void showProgress(String message, boolean cancelable) {

	}

	public void hideProgress() {

	}

	public void showInfoDialog(String message) {

	}
	/**
	 * 设置图片大小
	 */
	SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view untouched.
			if (loadedImage != null) {
				View parent = (View) view.getTag();
				int width = parent.getWidth();
				int height = parent.getHeight();
				// A parent that has not been laid out yet reports 0, so the logo keeps its size.
				// For example, a 200x120 parent resizes the logo to 200x120.
				if (width > 0 && height > 0) {
					view.setLayoutParams(new RelativeLayout.LayoutParams(parent
							.getWidth(), parent.getHeight()));// 重置视图大小
				}
				
			}
		}
	};
	

	
}
