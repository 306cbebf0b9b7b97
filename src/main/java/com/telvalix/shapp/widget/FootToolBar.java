/*
 * Drives a bottom toolbar for an article view, sending its buttons and a font sub-panel's size and
 * colour buttons to one onClick switch keyed on view id. When built with a WebView, the size
 * buttons step that WebView's text zoom between 50 and 200 percent, and the colour buttons call a
 * setModel function in the page with a value from 1 to 5. The font panel and a shade overlay are
 * toggled together. Subclasses supply the collect, next and sound callbacks.
 */
package com.telvalix.shapp.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.util.ViewUtil;

public abstract class FootToolBar implements View.OnClickListener {
	public static final String TAG = "FootToolBar";

	private Activity mActivity;
	private ImageButton mBackButton;
	private ImageButton mCollectButton;
	private ImageButton mLastButton;
	private ImageButton mShareButton;

	private ImageButton mFontButton;
	private ViewGroup mFontSubTool;
	private ImageButton mFontAddButton;
	private ImageButton mFontSubButton;

	private ImageButton mFontColor1ImageButton;
	private ImageButton mFontColor2ImageButton;
	private ImageButton mFontColor3ImageButton;
	private ImageButton mFontColor4ImageButton;
	private ImageButton mFontColor5ImageButton;

	private RelativeLayout relative_shade,relative_fontcolor;

	private WebView mWebView;
	/**
	 * Text zoom in percent, seeded from the WebView and kept within [MIN_TEXT_ZOOM, MAX_TEXT_ZOOM]
	 * by the size buttons. Without a WebView it stays 0, but the size buttons then do nothing.
	 */
	private int mTextZoom;
	private static final int MIN_TEXT_ZOOM = 50;
	private static final int MAX_TEXT_ZOOM = 200;

	private static final int TEXT_ZOOM_STEP = 10;

	public FootToolBar(Activity activity, View parentView) {
		mActivity = activity;
		initView(parentView);
		initData();
	}

	/**
	 * The two-argument constructor runs first and wires every listener. This constructor then
	 * enables JavaScript so setColorModel's calls can run, and takes the WebView's current text
	 * zoom as the starting value for the size steps.
	 */
	public FootToolBar(Activity activity, View parentView,
			 WebView webView) {
		this(activity, parentView);
		mWebView = webView;
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mTextZoom = mWebView.getSettings().getTextZoom();
	}

	private void initView(View rootView) {
		
		relative_shade=(RelativeLayout) rootView.findViewById(R.id.relative_shade);
		// Tapping the shade overlay runs the same toggle as the font button, so a tap outside the
		// panel closes it.
		relative_shade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleFontSubBar();
				
			}
		});
		
		mFontSubTool = (ViewGroup) rootView.findViewById(R.id.fontSubTool);

		mBackButton = (ImageButton) rootView
				.findViewById(R.id.backImageButton);
		mFontButton = (ImageButton) rootView
				.findViewById(R.id.fontImageButton);
		mCollectButton = (ImageButton) rootView
				.findViewById(R.id.collectImageButton);
		mShareButton = (ImageButton) rootView
				.findViewById(R.id.shareImageButton);
		 
		mLastButton = (ImageButton) rootView.findViewById(R.id.lastImageButton);
		//字体颜色切换控件
		relative_fontcolor=(RelativeLayout) rootView.findViewById(R.id.layout_bg_fontcolor);
		
		initHelpBar(rootView);
	}

	private void initHelpBar(View rootView) {
		mFontAddButton = (ImageButton) rootView
				.findViewById(R.id.fontSizeAddImageButton);
		mFontSubButton = (ImageButton) rootView
				.findViewById(R.id.fontSizeSubImageButton);

		mFontColor1ImageButton = (ImageButton) rootView
				.findViewById(R.id.fontColor1ImageButton);
		mFontColor2ImageButton = (ImageButton) rootView
				.findViewById(R.id.fontColor2ImageButton);
		mFontColor3ImageButton = (ImageButton) rootView
				.findViewById(R.id.fontColor3ImageButton);
		mFontColor4ImageButton = (ImageButton) rootView
				.findViewById(R.id.fontColor4ImageButton);
		mFontColor5ImageButton = (ImageButton) rootView
				.findViewById(R.id.fontColor5ImageButton);
	}

	private void initData() {
		mBackButton.setOnClickListener(this);
		mFontButton.setOnClickListener(this);
		mCollectButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mLastButton.setOnClickListener(this);
		
		initHelpBarAction();
	}

	/**
	 * 字体 全天 图片
	 */
	private void initHelpBarAction() {

		mFontAddButton.setOnClickListener(this);
		mFontSubButton.setOnClickListener(this);
		mFontColor1ImageButton.setOnClickListener(this);
		mFontColor2ImageButton.setOnClickListener(this);
		mFontColor3ImageButton.setOnClickListener(this);
		mFontColor4ImageButton.setOnClickListener(this);
		mFontColor5ImageButton.setOnClickListener(this);
	}

	
	/**
	 * 字体图片选择
	 * */
	public void hiddenFontColorSubBar(){
		if(relative_fontcolor!=null){
			relative_fontcolor.setVisibility(View.GONE);
		}
	}
	/**
	 * 字体 全天 大小
	 * */
	public void hiddenFontSubBar() {

		if (mFontSubTool != null) {
			mFontSubTool.setVisibility(View.GONE);
		}
	}

	/**
	 * 字体 全天大小
	 * */
	private void toggleFontSubBar() {
		
		// The panel opens only when it exists and is currently GONE. In every other case,
		// including when it is VISIBLE, INVISIBLE or missing, the else branch hides it and the
		// shade.
		if (mFontSubTool != null && mFontSubTool.getVisibility()==View.GONE) {

			mFontSubTool.setVisibility(View.VISIBLE);
			relative_shade.setVisibility(View.VISIBLE);
		} else {
			hiddenFontSubBar();
			relative_shade.setVisibility(View.GONE);
		}
	}

	/**
	 * 最后一篇不显示
	 */
	public void hiddenLastBtn() {

		// INVISIBLE keeps the button's space in the layout, so the other buttons do not shift.
		mLastButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 已收藏
	 */
	public void setCollected() {
		mCollectButton.setImageResource(R.drawable.common_tool_collected);
	}

	/**
	 * 未收藏
	 */
	public void setCollect() {
		mCollectButton.setImageResource(R.drawable.common_tool_collect);
	}

	/**
	 * 隐藏子控件
	 */
	public void hiddenSecondLevelBar() {
		hiddenFontSubBar();
	}

	/**
	 * 分享回调内容
	 * 
	 * @return String
	 */
	public String getShareContent() {
		return null;
	}

	/**
	 * 分享 图片 地址
	 * 
	 * @return
	 */
	public String getShareImageUrl() {
		return null;
	}

	public void onClick(View v) {
		// Buttons are identified by resource id, so any view with one of these ids that has this
		// listener triggers the matching action.
		switch (v.getId()) {
		case R.id.backImageButton:
			onTouchBackButton();
			break;

		case R.id.fontImageButton:
			toggleFontSubBar();
			break;

		case R.id.collectImageButton:
			onTouchCollectButton();
			break;

		case R.id.lastImageButton:
			onTouchLastButton();
			break;
		case R.id.fontSizeAddImageButton:
			onTouchFontAddButton();
			break;
		case R.id.fontSizeSubImageButton:
			onTouchFontSubButton();
			break;
		case R.id.fontColor1ImageButton:
			setColorModel(1);
			break;
		case R.id.fontColor2ImageButton:
			setColorModel(2);
			break;
		case R.id.fontColor3ImageButton:
			setColorModel(3);
			break;
		case R.id.fontColor4ImageButton:
			setColorModel(4);
			break;
		case R.id.fontColor5ImageButton:
			setColorModel(5);
			break;

		default:
			break;
		}
	}

	public void onTouchBackButton() {
		ViewUtil.backToPrePage(mActivity);
	}

	public void onTouchFontAddButton() {
		if (mWebView != null) {
			// Example: at 190 one step gives 200. At 200 the sum is 210, which Math.min clamps
			// back to 200.
			mTextZoom += TEXT_ZOOM_STEP;
			mTextZoom = Math.min(mTextZoom, MAX_TEXT_ZOOM);

			mWebView.getSettings().setTextZoom(mTextZoom);
		}

	}

	public void onTouchFontSubButton() {
		if (mWebView != null) {
			// Example: at 60 one step gives 50. At 50 the result is 40, which Math.max raises back
			// to 50.
			mTextZoom -= TEXT_ZOOM_STEP;
			mTextZoom = Math.max(mTextZoom, MIN_TEXT_ZOOM);

			mWebView.getSettings().setTextZoom(mTextZoom);
		}
	}
	/**
	 * 设置颜色
	 * 
	 */
	public void setColorModel(int model) {
		if (mWebView != null) {
			// For model 3 this loads "javascript:setModel(3)". The page must define setModel, and
			// JavaScript is enabled only by the WebView constructor.
			mWebView.loadUrl("javascript:setModel("+model+")");
		}
	}

	/**
	 * 部分页面 收藏回调
	 */
	public abstract void onTouchCollectButton();

	/**
	 * 下一页
	 */
	public abstract void onTouchLastButton();

	/**
	 * 声音功能
	 */
	public abstract void onTouchSoundButton();
}
