/*
 * Drives a title bar that sits inside an already inflated view. The constructor finds the bar's
 * views and then asks overridable hooks for the title, which buttons and text to show, their
 * images, the background colour and whether to hide the shade, and applies the answers once.
 * Clicks on the two buttons are routed through onClick. The left button either asks the hosting
 * MainActivity to switch back to a fragment registered with setBackFragment, or falls through to
 * onSelfLeftButtonClick. When a right button is shown, an update-check helper decides whether a
 * blinking indicator appears.
 */
package com.telvalix.shapp.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.adapter.AppUpdateCheck;
import com.telvalix.shapp.constant.SHAppConstant;

public abstract class CommonTitleView implements View.OnClickListener {
	private Activity mActivity;
	private RelativeLayout mContentArea;
	private TextView mTitleTextView;
	private TextView mRightTextView;
	public ImageButton mLeftButton;
	private ImageButton mRightButton;
	/**
	 * fm, backFragment and fragmentTag are set together by setBackFragment, and the
	 * fragment-return path in onTouchLeftButton runs only while all three are set.
	 */
	private FragmentManager fm;
	private ImageView shadebar,indicator;
	private String fragmentTag;
	private Activity backActivity;
	private Fragment backFragment;

	/**
	 * The hooks run during construction, before any subclass field initializers. The
	 * fragment-return path also needs activity to be a MainActivity.
	 */
	public CommonTitleView(Activity activity, View parentView) {
		mActivity = activity;
		initView(parentView);
		initData();
	}

	private void initView(View rootView) {
		mContentArea = (RelativeLayout) rootView.findViewById(R.id.contentArea);
		mLeftButton = (ImageButton) rootView.findViewById(R.id.leftButton);
		mRightButton = (ImageButton) rootView.findViewById(R.id.rightButton);
		mTitleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
		mRightTextView = (TextView) rootView.findViewById(R.id.rightTextView);
		shadebar=(ImageView) rootView.findViewById(R.id.shadebar);
		indicator =(ImageView) rootView.findViewById(R.id.infotip_indicator_title);
	}

	private void initData() {
		// Listeners are attached to both buttons whatever the hooks return; the code below only
		// ever makes parts visible, so anything not enabled keeps the visibility set in its
		// layout.
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mTitleTextView.setText(getTitleText());

		if (hasLeftButton()) {
			mLeftButton.setVisibility(View.VISIBLE);
			int resId = getLeftButtonRes();
			// -1 means "keep the image from the layout"; any other value is treated as a drawable
			// resource id.
			if (resId != -1) {
				mLeftButton.setImageResource(resId);
			}
		}

		if (hasRightButton()) {
			mRightButton.setVisibility(View.VISIBLE);
			int resId = getRightButtonRes();
			if (resId != -1) {
				mRightButton.setImageResource(resId);
			}
		}

		if (hasRightText()) {
			mRightTextView.setVisibility(View.VISIBLE);
			mRightTextView.setText(getRightText());
		}

		// -1 means the launching intent carried no colour. Opaque white (0xFFFFFFFF) is also -1 as
		// an int, so passing it leaves the background unchanged.
		if (setBg() != -1) {
			mContentArea.setBackgroundColor(setBg());
		}

		// The default returns true, so the shade bar is hidden unless a subclass overrides this to
		// return false.
		if (getHiddenShade()) {
			shadebar.setVisibility(View.GONE);
		}
		
		checkUpdateInfoTip();
	}
	
	public void setLeftButtonRes(int resId) {
		if (resId != -1) {
			mLeftButton.setImageResource(resId);
		}
	}

	/**
	 * 获得左边按钮图片
	 * 
	 * @return int
	 */
	public int getLeftButtonRes() {
		return -1;
	}

	/**
	 * 获得右边按钮图片
	 * 
	 * @return int
	 */
	public int getRightButtonRes() {
		return -1;
	}

	/**
	 * 选中顶部小提示
	 */
	public void checkUpdateInfoTip() {
		// The indicator is checked only for bars that show a right button; otherwise it keeps its
		// layout visibility.
		if (hasRightButton()) {
			AppUpdateCheck appupdate=new AppUpdateCheck(mActivity);
			//如果有最新的版本
			  if(appupdate.isTipByBottom()) {
				  indicator.setVisibility(View.VISIBLE);
				  DisplayMetrics dm = new DisplayMetrics();
				  WindowManager wm = mActivity.getWindowManager();
				  Display display = wm.getDefaultDisplay();  
				  display.getMetrics(dm);
				  // Alpha runs from 0 to 1 over 1000 ms and repeats forever in reverse, so the
				  // indicator fades in for one second, fades out for one second, and so on.
				  AlphaAnimation blink=new AlphaAnimation(0.0f, 1.0f); 
				  blink.setDuration(1000);//闪动时间间隔
				  blink.setRepeatCount(Animation.INFINITE);    //設置為重複模式
				  blink.setRepeatMode(Animation.REVERSE); 
				  indicator.setAnimation(blink); 
				  blink.start();
				} else {
					// Clearing the animation first stops a blink started by an earlier call before
					// the view is removed from layout.
					indicator.clearAnimation();
					indicator.setVisibility(View.GONE);
				}
			
		}
	}

	/**
	 * 设置返回的 Fragment 页面
	 * 
	 * @param fm
	 * @param fragment
	 * @param fragmentTag
	 */
	public void setBackFragment(FragmentManager fm, Fragment fragment,
			String fragmentTag) {
		this.fm = fm;
		backFragment = fragment;
		this.fragmentTag = fragmentTag;
	}
	
	/**
	 * 获得返回上一层页面对象
	 * @param activity
	 */
	public void getBackActivity(Activity activity) {
		// Stores the activity in backActivity.
		backActivity = activity;
	}

	/**
	 * 点击左边按钮
	 */
	public void onTouchLeftButton() {
		
		// Any exception here is caught and ignored, for example a ClassCastException when the host
		// activity is not a MainActivity, so the click then has no effect.
		try {
			if (fm != null && backFragment != null && fragmentTag != "") {
				MainActivity activity = (MainActivity) mActivity;
				// Each known tag maps to its matching position constant; a tag that matches none
				// of the four does nothing.
				if (fragmentTag.equals(SHAppConstant.TAG_ZSFW)) {
					activity.replaceFragment(SHAppConstant.POSITION_ZSFW, backFragment);
				}
				else if (fragmentTag.equals(SHAppConstant.TAG_ZJHD)) {
					activity.replaceFragment(SHAppConstant.POSITION_ZJHD, backFragment);
				}
				else if (fragmentTag.equals(SHAppConstant.TAG_SBZW)) {
					activity.replaceFragment(SHAppConstant.POSITION_SBZW, backFragment);
				}
				else if (fragmentTag.equals(SHAppConstant.TAG_WD)) {
					activity.replaceFragment(SHAppConstant.POSITION_WD, backFragment);
				}
				
			} else {
				onSelfLeftButtonClick();
			}
		} catch (Exception e) {

		}

	}

	public void onSelfLeftButtonClick() {

	}

	/**
	 * 点击右边按钮
	 */
	public void onTouchRightButton() {

	};

	/**
	 * 获得控件背景颜色
	 * 
	 * @return int
	 */
	public int setBg() {
		// Reads the colour extra from the intent that started the host activity, defaulting to -1
		// when it is absent.
		return mActivity.getIntent().getIntExtra(
				SHAppConstant.TITLE_COLOR_PARAM, -1);
	}
	
	/**
	 * 是否取消阴影条
	 */
	public Boolean getHiddenShade(){
		return true;
	}

	/**
	 * 动态设置标题文字
	 * @param text
	 */
	public void setTitleWord(String text){
		mTitleTextView.setText(text);
	}
	
	/**
	 * 动态设置右上角文字
	 * @param text
	 */
	public void setRightWord(String text){
		mRightTextView.setText(text);
	}
	
	/**
	 * 动态设置右上角图片
	 * @param id
	 */
	public void setRightBt(int id){
		mRightButton.setImageResource(id);
	}
	
	/**
	 * 是否显示右上角内容
	 * @param isshow
	 */
	public void showRight(Boolean isshow){
		// The right button and right text are shown or hidden together, whatever hasRightButton or
		// hasRightText returned. A null argument throws when it is unboxed.
		if(isshow){
			mRightButton.setVisibility(View.VISIBLE);
			mRightTextView.setVisibility(View.VISIBLE);
		}else{
			mRightButton.setVisibility(View.GONE);
			mRightTextView.setVisibility(View.GONE);
		}
	
	}
	

	/**
	 * 标题文字
	 * 
	 * @return String
	 */
	public abstract String getTitleText();

	/**
	 * 是否有左边按钮
	 * 
	 * @return boolean
	 */
	public boolean hasLeftButton() {
		return false;
	}

	/**
	 * 是否有右边按钮
	 * 
	 * @return boolean
	 */
	public boolean hasRightButton() {
		return false;
	}

	/**
	 * 右边文字
	 * 
	 * @return String
	 */
	public String getRightText() {
		return "";
	}

	/**
	 * 是否有右边文字
	 * 
	 * @return boolean
	 */
	public boolean hasRightText() {
		return false;
	}

	/**
	 * Views are matched by identity; the right text view has no listener here, so tapping it does
	 * nothing.
	 */
	public void onClick(View v) {
		if (v == mLeftButton) {
			onTouchLeftButton();
		} else if (v == mRightButton) {
			onTouchRightButton();
		}

	}
}
