package com.telvalix.shapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_SetUp_Activity;
import com.telvalix.shapp.activity.WD_Store_Activity;
import com.telvalix.shapp.activity.WD_UserSet_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.Date;

public class WD_HomePage_Fragment extends Fragment{
	private MainActivity parentActivity;
	private View view;
	private LinearLayout list_01,list_02,list_03;
	private int userid,letters;
	private Date lettersCheckedAt;
	private SPUtil spUtil;

	private TextView remindTv;
	//系统版本升级提示
	private TextView versionTv;
	private Handler handler = null;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wd_homepage, container,false );
		//响应个人设置view的点击事件 此时不向下传送事件
		view.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                return true;  
            }  
        });  
		list_01 = (LinearLayout)view.findViewById(R.id.wd_homepage_list_01);
		list_02 = (LinearLayout)view.findViewById(R.id.wd_homepage_list_02);
		list_03 = (LinearLayout)view.findViewById(R.id.wd_homepage_list_03);
		parentActivity = (MainActivity)getActivity();
		handler = new Handler();
		initView("个人设置");
		InitListOnClickListener();
		userid = spUtil.getloginuser();
		BindDataLetters();
		//更新系统升级提示灯
		setVersionUpdate();
		return view;
	}
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 4:
					Date now = new Date(); 
					int elapsedSeconds = (int)((now.getTime() - lettersCheckedAt.getTime()) / 1000);  //秒
					if(elapsedSeconds > 60){
						BindDataLetters();
					}
					//更新系统升级提示灯
					setVersionUpdate();
					break;
				//更新用户信件提示数
				case 5:
					setEmailRemind();
					break;
				default:
					break;
			}
		}
	};
	private void setEmailRemind(){
		if(remindTv != null){
			userid = spUtil.getloginuser();
			if(userid == 0){
				remindTv.setVisibility(View.GONE);
			}else{
				letters = spUtil.getletters(userid);
				if(letters == 0){
					remindTv.setVisibility(View.GONE);
				}else{
					remindTv.setText(letters+"");
					remindTv.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	//设置系统升级提示
	private void setVersionUpdate(){
		if(versionTv != null){
			parentActivity.setBottomInfoTip();
			//系统升级状态为1时才显示 其它均不显示
			if(spUtil.getIsNewVersion() == 1){
				versionTv.setText("1");
				versionTv.setVisibility(View.VISIBLE);
			}else{
				versionTv.setVisibility(View.GONE);
			}
		}
	}
	private void initView(final String title){
		spUtil = SPUtil.getInstance(getActivity().getApplicationContext());
		new CommonTitleView(getActivity(),view.findViewById(R.id.commonTitle)){
			public String getTitleText() {
				return title;
			}
			@Override
			public boolean hasLeftButton() {
				return false;
			}
			@Override
			public boolean hasRightButton() {
				return true;
			}
			@Override
			public int getRightButtonRes() {
				return R.drawable.btn_04_wd;
				
			}
			@Override
			public void onTouchRightButton() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WD_UserSet_Activity.class);
				startActivityForResult(intent, 2000);
			}
		};
		remindTv = (TextView)view.findViewById(R.id.wd_email_remind) ;
		versionTv = (TextView)view.findViewById(R.id.wd_shezhi_remind);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		parentActivity.setHandler_wd(mHandler);
	}
	public void InitListOnClickListener(){
		list_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				list_01.setBackgroundResource(R.color.gridviewsel_bs_color);
				Intent intent = new Intent();
				intent.setClass(getActivity(), WD_Store_Activity.class);
				startActivityForResult(intent, 1000);
			}
		});
		//我的信件
		list_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				list_02.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的信件", UrlUtility.getZJHDUrl(3));
			}
		});
		list_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				list_03.setBackgroundResource(R.color.gridviewsel_bs_color);
				Intent intent = new Intent();
				intent.setClass(getActivity(), WD_SetUp_Activity.class);
				startActivityForResult(intent, 1000);
			}
		});
	}
	private void gotoWebView(String title,String url){
		Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(getActivity(), WebView_Activity.class);
        startActivityForResult(intent, 1000);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 500){
			setEmailRemind();
		//更新系统版本升级提示
		}else if(resultCode == 505){
			setVersionUpdate();
		}
	}
	public void initListBackGround(){
		list_01.setBackgroundResource(R.color.white);
		list_02.setBackgroundResource(R.color.white);
		list_03.setBackgroundResource(R.color.white);
	}
	public void BindDataLetters(){
		lettersCheckedAt = new Date(); 
		if(userid > 0){
			new Thread(){
				@Override
				public void run(){
					String lettersUrl = UrlUtility.getLettersUrl(userid);
					try{
						String response = frame.readData(lettersUrl);
						letters = Integer.parseInt(response);
						handler.post(new Runnable(){
							@Override
							public void run() {
								spUtil.setletters(userid,letters);
								setEmailRemind();
							}
						});
					}catch(Exception e){
						
					}
				}
			}.start();
		}
	}
}
