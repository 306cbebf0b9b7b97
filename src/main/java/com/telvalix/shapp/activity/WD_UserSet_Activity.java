package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.util.Date;

public class WD_UserSet_Activity extends Activity
{

	private SPUtil spUtil;

	private LinearLayout list_url_01;

	private LinearLayout list_url_02;

	private LinearLayout list_url_03;

	private LinearLayout list_url_04;

	private LinearLayout list_url_05;

	private LinearLayout list_url_06;

	private LinearLayout list_01;

	private LinearLayout list_02;

	private LinearLayout list_03;

	private TextView versionTv;

	private TextView remindTv;

	private Handler handler = null;

	private int letters;

	private Date lettersCheckedAt;

	private int userid;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_homepage);
		list_url_01 = (LinearLayout) findViewById(R.id.wd_Url_list_01);
		list_url_02 = (LinearLayout) findViewById(R.id.wd_Url_list_02);
		list_url_03 = (LinearLayout) findViewById(R.id.wd_Url_list_03);
		list_url_04 = (LinearLayout) findViewById(R.id.wd_Url_list_04);
		list_url_05 = (LinearLayout) findViewById(R.id.wd_Url_list_05);
		list_url_06 = (LinearLayout) findViewById(R.id.wd_Url_list_06);
		list_01 = (LinearLayout) findViewById(R.id.wd_homepage_list_01);
		list_02 = (LinearLayout) findViewById(R.id.wd_homepage_list_02);
		list_02.setVisibility(View.GONE);
		list_03 = (LinearLayout) findViewById(R.id.wd_homepage_list_03);
		handler = new Handler();
		initView("个人设置");
		InitListOnClickListener();
		userid = spUtil.getloginuser();
		BindDataLetters();
		setVersionUpdate();

	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void setEmailRemind()
	{

		if (remindTv != null)
		{
			userid = spUtil.getloginuser();
			if (userid == 0)
			{
				remindTv.setVisibility(View.GONE);
			}
			else
			{
				letters = spUtil.getletters(userid);
				if (letters == 0)
					remindTv.setVisibility(View.GONE);
				else
				{
					remindTv.setText(letters + "");
					remindTv.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	private void setVersionUpdate()
	{
		if (versionTv != null)
		{
			int isNewVersion = spUtil.getIsNewVersion();
			if (isNewVersion == 1)
			{
				versionTv.setText("1");
				versionTv.setVisibility(View.VISIBLE);
			}
			else
				versionTv.setVisibility(View.GONE);
		}
	}

	final private void initView(String title)
	{
		spUtil = SPUtil.getInstance(getApplicationContext());

		new CommonTitleView(this, findViewById(R.id.commonTitle))
		{

			public boolean hasLeftButton()
			{
				return true;
			}

			public String getTitleText()
			{
				return title;
			}

			public void onSelfLeftButtonClick()
			{
				WD_UserSet_Activity.this.setResult(500, WD_UserSet_Activity.this.getIntent());
				WD_UserSet_Activity.this.finish();
			}
		};
		remindTv = (TextView) findViewById(R.id.wd_email_remind);
		versionTv = (TextView) findViewById(R.id.wd_shezhi_remind);
	}

	public void InitListOnClickListener()
	{
		list_url_01.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_url_01.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的办件", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myApplyForWechat.do");
			}
		});
		list_url_02.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_url_02.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的预约", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myAppointmentForWechat.do");
			}
		});
		list_url_03.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_url_03.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的分享", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myShareForWechat.do");
			}
		});
		list_url_04.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_url_04.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的评价",
						"http://portal.example/zwdtSW/zwdtSW/gxhpt/myEvaluationListForWechat.do");
			}
		});
		list_url_05.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_url_05.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的收藏",
						"http://portal.example/zwdtSW/zwdtSW/gxhpt/myFavoriteListForWechat.do");
			}
		});
		list_url_06.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_url_06.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的找茬", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myZhaoChaForCenter.do");
			}
		});
		list_01.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				initListBackGround();
				list_01.setBackgroundResource(R.color.gridviewsel_bs_color);
				Intent mIntent = new Intent();
				mIntent.setClass(WD_UserSet_Activity.this, WD_Store_Activity.class);
				startActivityForResult(mIntent, 1000);
			}
		});
		list_02.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_02.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的信件", UrlUtility.getZJHDUrl(3));
			}
		});
		list_03.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				list_03.setBackgroundResource(R.color.gridviewsel_bs_color);
				Intent mIntent = new Intent();
				mIntent.setClass(WD_UserSet_Activity.this, WD_SetUp_Activity.class);
				startActivityForResult(mIntent, 1000);
			}
		});
	}

	private void gotoWebView(String title, String url)
	{
		Intent mIntent = new Intent();
		mIntent.putExtra("title", title);
		mIntent.putExtra("url", url);
		mIntent.setClass(this, WebView_Activity.class);
		startActivityForResult(mIntent, 1000);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 500)
		{
			setEmailRemind();
		}
		else if (resultCode == 505)
		{
			setVersionUpdate();
		}
	}

	public void initListBackGround()
	{
		list_url_01.setBackgroundResource(R.color.white);
		list_url_02.setBackgroundResource(R.color.white);
		list_url_03.setBackgroundResource(R.color.white);
		list_url_04.setBackgroundResource(R.color.white);
		list_url_05.setBackgroundResource(R.color.white);
		list_url_06.setBackgroundResource(R.color.white);
		list_01.setBackgroundResource(R.color.white);
		list_02.setBackgroundResource(R.color.white);
		list_03.setBackgroundResource(R.color.white);
	}


	public void BindDataLetters()
	{
		lettersCheckedAt = new Date();
		if (userid > 0)
		{
			new Thread()
			{
				public void run()
				{
					String resultUrl = UrlUtility.getLettersUrl(userid);
					String resultstr = "";
					try
					{
						resultstr = frame.readData(resultUrl);
						letters = Integer.parseInt(resultstr);

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								spUtil.setletters(userid, letters);
								setEmailRemind();
							}
						});
					}
					catch (Exception e)
					{
					}
				}
			}.start();
		}
	}

	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 4:
					int seconds = (int) ((new Date().getTime() - lettersCheckedAt.getTime()) / 1000);
					if (seconds > 60)
						BindDataLetters();
					setVersionUpdate();
					break;
				case 5:
					setEmailRemind();
					break;
			}
		}
	};

}
