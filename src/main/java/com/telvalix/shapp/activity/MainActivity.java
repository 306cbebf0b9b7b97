/*
 * Hosts four tab pages in a MyViewPager filled by MainFragmentAdapter, and consumes every touch so
 * pages change only through the bottom radio buttons or code. currentPosition is shared by the tab
 * clicks, onPageSelected and the idle resnap, so whichever last wrote it decides where the pager
 * settles. The activity also offers reusable info, progress and exit dialogs to its pages, and
 * runs an update check that refreshes tip markers when it finishes. The page in slot 3 can
 * register a Handler and then receive message 4 when its tab is selected and message 5 from
 * setEmailRemind.
 */
package com.telvalix.shapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.telvalix.shapp.adapter.AppUpdateCheck;
import com.telvalix.shapp.adapter.MainFragmentAdapter;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.fragment.ErrorTip_WebView_Fragment;
import com.telvalix.shapp.fragment.SBZW_HomePage_Fragment;
import com.telvalix.shapp.fragment.YYGC_HomePage_Fragment;
import com.telvalix.shapp.fragment.ZJHD_HomePage_Fragment;
import com.telvalix.shapp.fragment.ZSFW_HomePage_Fragment;
import com.telvalix.shapp.util.ViewUtil;
import com.telvalix.shapp.view.MyViewPager;
import com.telvalix.shapp.widget.CommonDialog;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.CustomProgress;
import com.telvalix.shapp.widget.ViewPagerScroller;

/**
 * Hosts four tabs in a ViewPager with swiping disabled; the bottom radio buttons and currentPosition
 * drive page changes.
 */
public class MainActivity extends FragmentActivity {


	MyViewPager viewPager;
	MainFragmentAdapter mAdapter;


	Resources res;
	/**
	 * The index of the tab that should be showing; the pager is snapped back to this value
	 * whenever scrolling goes idle.
	 */
	int currentPosition;



	protected CustomProgress progressDialog;
	
	ViewPagerScroller mScroller;

	protected CustomDialog infoDialog;
	
	protected CommonDialog exitDialog;
	
	
	/**
	 * Stays null until the page in slot 3 registers one; until then, messages 4 and 5 are not
	 * sent.
	 */
	private Handler mHandler_wd;
	
	FragmentManager fm ;
	
	private AppUpdateCheck appcheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		findView();
		init();
		
		// When update info finishes loading, pages 0 and 1 refresh their tip markers; the casts
		// require those adapter slots to hold ZSFW_HomePage_Fragment and ZJHD_HomePage_Fragment.
		appcheck = new AppUpdateCheck(MainActivity.this){

			@Override
			public void LoadInfoFinish() {
				if(mAdapter.getCount()>3){
					ZSFW_HomePage_Fragment frag = (ZSFW_HomePage_Fragment) mAdapter.getItem(0);
					frag.checkUpdateInfoTip();
					
					ZJHD_HomePage_Fragment frag_1 = (ZJHD_HomePage_Fragment) mAdapter.getItem(1);
					frag_1.checkUpdateInfoTip();
				}
			}
		 
		};
		appcheck.initCheckVersion();
	}
	
	/**
	 * Uses appcheck, so it must only be called after onCreate has created it.
	 */
	public void setBottomInfoTip(){
		
		ImageView indicator = (ImageView) findViewById(R.id.infotip_indicator);
		if(appcheck.isTipByBottom()){ 
			indicator.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics(); 

			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int screenW = dm.widthPixels; 
			AlphaAnimation blink = new AlphaAnimation(0.0F, 1.0F);  
			blink.setDuration(1000);  
			// INFINITE repeats forever; REVERSE makes it fade in and out.
			blink.setRepeatCount(Animation.INFINITE); 
			blink.setRepeatMode(Animation.REVERSE);  
			// Integer math gives half a tab width, out of four, minus 40 px; for example, 1080 px
			// gives 1080/4 = 270, then 270/2 = 135, then 135 - 40 = 95 px of right padding.
			int rightPadding = screenW/4/2-40;
			
			indicator.setPadding(0, 0, rightPadding, 0);
			indicator.setAnimation(blink);  
			blink.start(); 
		}else{
			indicator.clearAnimation();
			indicator.setVisibility(View.GONE);
		}
	}
	
	public void setHandler_wd(Handler handler){
		mHandler_wd = handler;
	}

	/**
	 * A single CustomDialog is created on first use and reused, and this overload fills in a fixed
	 * default title.
	 */
	public void showInfoDialog(String message){
		if(infoDialog==null)
			infoDialog = new CustomDialog(this);
		
		infoDialog.setMessage("信息提示",message);
		infoDialog.show();
	}
	
	public void showInfoDialog(String title,String message){
		if(infoDialog==null)
			infoDialog = new CustomDialog(this);
		
		infoDialog.setMessage(title, message);
		infoDialog.show();
	}
	
	/**
	 * The dialog is built once, so the cancelable flag from the first call stays in effect; later
	 * calls change only the message.
	 */
	public void showProgress(String msg ,boolean cancelable){
		if(progressDialog==null){
			progressDialog = new CustomProgress(this,msg);
			progressDialog.setCancelable(cancelable);
		}

		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	/**
	 * Shows the standard loading text as a non-cancelable dialog; any exception while fetching the
	 * string or showing the dialog is ignored.
	 */
	public void showProgress(){
		try{
			showProgress(getResources().getString(R.string.wsbs_msg_loading),false);	
		}catch(Exception e){
		}
		
		
	}
	
	/**
	 * The extras are written onto this activity's own intent before the swap, and the replacement
	 * always goes into slot 0, whatever tabid is.
	 */
	public void gotoErrorWeb(String title,String url,int tabid){
		getIntent().putExtra("title", title);
		getIntent().putExtra("url", url);
		getIntent().putExtra("tabid", tabid);
		
		replaceFragment(0, new ErrorTip_WebView_Fragment());
		
	}
	
	
	
	/**
	 * hide rather than dismiss, so the same dialog can be shown again by showProgress.
	 */
	public void hideProgress(){
		if(progressDialog!=null)
			progressDialog.hide();
	}
	
	private void findView(){
		
		res = getResources();
		
		fm= getSupportFragmentManager();
		
	}

	/**
	 * Tab listeners are attached before the pager is created; this works because the listeners
	 * only reach the pager when a tab is clicked.
	 */
	private void init(){	
		onCheckedChanged();
		initViewPager();
	}
	
	public void setEmailRemind(){
		Message msg = new Message();
		msg.what=5;
		if(mHandler_wd!=null){
			mHandler_wd.sendMessage(msg);
		}
	}
	
	/**
	 * SHAppConstant.ishome is cleared as soon as it is acted on, so either trigger jumps to page
	 * 0, without animation, only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// GoToHome puts "code"=5000; it is removed below so page 0 is reselected only once.
		int resultCode = intent.getIntExtra("code", 0);
		Log.println(Log.ASSERT, "-->", "resultCode"+resultCode);
		if(SHAppConstant.ishome||resultCode==5000){
			SHAppConstant.ishome = false;
			if(viewPager!=null){
			viewPager.setCurrentItem(0,false);
			}
		}
		intent.removeExtra("code");
	}
	private void initViewPager(){
		// The null guard makes the setup run once, even if this method is called again.
		if(viewPager==null){
			currentPosition = 0;
			viewPager = (MyViewPager) findViewById(R.id.viewpager);
			mAdapter = new MainFragmentAdapter(getSupportFragmentManager());
			viewPager.setAdapter(mAdapter);
			viewPager.setPageMargin(20);
			viewPager.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;//屏蔽框架左右滑动
				}
			});
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
				@Override
				public void onPageScrollStateChanged(int state) {
					if(state==ViewPager.SCROLL_STATE_IDLE){
						// Resnaps to currentPosition when idle so any stray drift ends on the
						// selected tab.
						setCurrentItem(false);
					}
				}
	
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
	
				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
					// The first selection raises the limit from 1 to 3; with four pages, this
					// keeps every other page alive from then on.
					if(viewPager.getOffscreenPageLimit()==1){
						viewPager.setOffscreenPageLimit(3);
					}
					if(position==0){
						//ZSFW
						setChecked(R.id.Btn_Tab_ZSFW);
						ZSFW_HomePage_Fragment frag = (ZSFW_HomePage_Fragment) mAdapter.getItem(0);
						// Selecting page 0 also asks that page to check whether its URL needs a
						// refresh.
						frag.hasRefreshUrl();
					}else if(position==1){
						//ZJHD
						setChecked(R.id.Btn_Tab_ZJHD);
					}else if(position==2){
						//SBZW
						setChecked(R.id.Btn_Tab_SBZW);
					}else if(position==3){
						//WD
		    			try{
		    				setChecked(R.id.Btn_Tab_WD);
			    			Message msg = new Message();
			    			// Message 4 tells the registered page that its tab became current;
			    			// exceptions from the cast or the send are ignored.
			    			msg.what = 4;
			    			if(mHandler_wd!=null){
			    					mHandler_wd.sendMessage(msg);
			    			}
				
		    			}catch(Exception e){
		    				
		    			}
					}
					
				}
			});
		}
	}
	
	private void setCurrentItem(boolean anim){
		viewPager.setCurrentItem(currentPosition,anim);
	}
	/**
	 * Silently does nothing if the id is not found in the layout.
	 */
	public void setChecked(int resid){
		RadioButton btn  = (RadioButton) findViewById(resid);
		if(btn!=null)
			btn.setChecked(true);
	}
	
	public void setDrawableTop(Context context,int resid,int drawableid){
		RadioButton btn  = (RadioButton) findViewById(resid);
		if(btn!=null){
			
			ViewUtil.setBtnTopDrawable(context, btn, drawableid);
		}
	}
	
	/**
	 * currentPosition is updated before the move, so the idle resnap targets the new tab. For
	 * example, going from 0 to 3 gives a distance of -3, so the pager jumps without animation;
	 * going from 1 to 2 gives -1, so it animates.
	 */
	public void BottomTabCheckedChanged(int position){
		int distance = currentPosition-position;
		currentPosition = position;
		
		if(Math.abs(distance)>1){
			setCurrentItem(false);
		}
		else{
			// If a scroller is set, neighbouring moves animate over 500 ms and the duration is
			// then reset to 0.
			if(mScroller!=null) mScroller.setmDuration(500);
			setCurrentItem(true);
			if(mScroller!=null) mScroller.setmDuration(0);
		}
	}
	
	/**
	 * Indices 0 to 3 match both the pager slots and the button ids that onPageSelected checks.
	 */
	public void onCheckedChanged(){
		
		RadioButton btn0  = (RadioButton) findViewById(R.id.Btn_Tab_ZSFW);
		if(btn0!=null)
			btn0.setOnClickListener(new BottomTabOnClickListener(0));
		
		RadioButton btn1  = (RadioButton) findViewById(R.id.Btn_Tab_ZJHD);
		if(btn1!=null)
			btn1.setOnClickListener(new BottomTabOnClickListener(1));
		
		RadioButton btn2  = (RadioButton) findViewById(R.id.Btn_Tab_SBZW);
		if(btn2!=null)
			btn2.setOnClickListener(new BottomTabOnClickListener(2));
		
		RadioButton btn3  = (RadioButton) findViewById(R.id.Btn_Tab_WD);
		if(btn3!=null)
			btn3.setOnClickListener(new BottomTabOnClickListener(3));
	}
	
	public void replaceFragment(int position,Fragment frag){
		try{
			// Failures from the adapter are swallowed, and the pager keeps its current page.
			mAdapter.setItem(position, frag);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	


    /**
     * Carries a fixed tab index from onCheckedChanged into BottomTabCheckedChanged.
     */
    public class BottomTabOnClickListener implements View.OnClickListener{
    	
    	private int position = 0;
    	
    	public BottomTabOnClickListener(int position){
    		this.position = position;
    	}
		
		@Override
		public void onClick(View v) {
			BottomTabCheckedChanged(position);
		}
		
	}
	
    /**
     * When an animation ends, jumps the pager to the stored position without a second animation.
     */
    public class MyAnimationListener implements Animation.AnimationListener{
    	
    	private int position = 0;
    	
    	public MyAnimationListener(int position){
    		this.position = position;
    	}
    	
		@Override
		public void onAnimationEnd(Animation animation) {
			viewPager.setCurrentItem(position,false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
    
    public void showFragment(String Tag){
    	fm.findFragmentByTag(Tag);
    }

    /**
     * Fragments are added and looked up as "N_Fragment_"+id, N being the tab's place from
     * Btn_Tab_ZSFW (0) to Btn_Tab_WD (3), whose ids run in that order. A tab already added is not
     * added again, but SBZW's is replaced by a new one.
     */
    public void loadFragment(int id) {
    	
        FragmentTransaction ft = fm.beginTransaction();
        String tag = "Fragment_"+id;
        Fragment mFragment = fm.findFragmentByTag((id - R.id.Btn_Tab_ZSFW) + "_" + tag);
        
        // Each branch commits the transaction only when it adds or replaces a fragment.
        if(id == R.id.Btn_Tab_ZSFW){
        	
        	if(mFragment==null){
        		ft.add(R.id.tabcontent, new ZSFW_HomePage_Fragment(), "0_"+tag);
        		ft.commit();
        	}
        	else
        		showFragment("0_"+tag);
        	
        }else if(id == R.id.Btn_Tab_ZJHD){
        	
        	if(mFragment==null){
        		ft.add(R.id.tabcontent, new ZJHD_HomePage_Fragment(), "1_"+tag);
        		ft.commit();
        	}
        	else
        		showFragment("1_"+tag);
        	
        }else if(id == R.id.Btn_Tab_SBZW){
        	
            
            if (mFragment == null) {
                ft.add(R.id.tabcontent, new SBZW_HomePage_Fragment(), "2_" + tag);
                ft.commit();

            } else {
                // This looks up the same tag as mFragment, so the existing SBZW page is hidden and
                // removed, and a fresh one is added in a single commit.
                Fragment oldFragment = fm.findFragmentByTag("2_" + tag);
                if (oldFragment != null) {
                    ft.hide(oldFragment);
                }
                ft.remove(mFragment);
                ft.add(R.id.tabcontent, new SBZW_HomePage_Fragment(), "2_" + tag);
                ft.commit();
            } 
            
        }else if(id == R.id.Btn_Tab_WD){
        	
        	 if (mFragment == null) {
                 ft.add(R.id.tabcontent, new YYGC_HomePage_Fragment(), "3_" + tag);
                 ft.commit();

             } else {
            	 
            	 showFragment("3_"+tag);
             }

        }

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // A repeat count of 0 ignores auto-repeat from a held key. On page 0, back navigates the
        // web history until the first page is reached, and only then asks to exit. The event is
        // consumed in every case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	if(currentPosition==0) {
        		ZSFW_HomePage_Fragment frag = (ZSFW_HomePage_Fragment) mAdapter.getItem(0);
        		if(frag.isFirstWeb()){
        			showExitDialog();
        		}else
        			frag.goBack();
        	}
        	else
        		showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Builds a standard alert whose confirm button finishes the activity and whose cancel button
     * only closes the dialog.
     */
    private Dialog ExitDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}
    
    public void showExitDialog() {
    	// Built lazily once, with its message set only at creation; the left button hides the
    	// dialog and then finishes the activity.
    	if(exitDialog==null){
    		exitDialog = new CommonDialog(this){

				@Override
				public void btnLeftOnClick() {
					exitDialog.hide();
					finish();
				}

				@Override
				public String getLeftText() {
					return "确定";
				}

				@Override
				public String getTitleText() {
					return "系统信息";
				}
    			
    		};
    		exitDialog.setMessage("确定要退出程序吗?");
    	}
    	exitDialog.show();
    }

}
