/*
 * Shows a personal-settings screen: a list of rows that each open either a web page in
 * WebView_Activity or another activity, plus two badges, one for an unread-letter count and one
 * for a new-version flag. onCreate looks up the rows, then calls initView, which must run first
 * because it sets spUtil and both badge views. It then wires the click handlers and starts a
 * background fetch of the letter count. Both badges are redrawn from values kept in SPUtil: after
 * that fetch, when a child screen returns result code 500 or 505, or when mHandler receives
 * message 4 or 5.
 */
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

	private LinearLayout myApplyRow;

	private LinearLayout myAppointmentRow;

	private LinearLayout myShareRow;

	private LinearLayout myEvaluationRow;

	private LinearLayout myFavoriteRow;

	private LinearLayout myZhaoChaRow;

	private LinearLayout storeRow;

	private LinearLayout lettersRow;

	private LinearLayout setUpRow;

	private TextView versionTv;

	private TextView remindTv;

	private Handler handler = null;

	/**
	 * Letter count parsed by the fetch thread and then saved through spUtil on the main thread;
	 * setEmailRemind reads the saved value back rather than this field.
	 */
	private int letters;

	/**
	 * Time of the latest BindDataLetters call, which mHandler uses to refetch at most about once a
	 * minute.
	 */
	private Date lettersCheckedAt;

	/**
	 * Logged-in user id from SPUtil; 0 means nobody is logged in, and BindDataLetters only fetches
	 * for a positive id.
	 */
	private int userid;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_homepage);
		myApplyRow = findViewById(R.id.wd_Url_list_01);
		myAppointmentRow = findViewById(R.id.wd_Url_list_02);
		myShareRow = findViewById(R.id.wd_Url_list_03);
		myEvaluationRow = findViewById(R.id.wd_Url_list_04);
		myFavoriteRow = findViewById(R.id.wd_Url_list_05);
		myZhaoChaRow = findViewById(R.id.wd_Url_list_06);
		storeRow = findViewById(R.id.wd_homepage_list_01);
		lettersRow = findViewById(R.id.wd_homepage_list_02);
		// The letters row is hidden, but it still gets a click handler and is reset by
		// initListBackGround.
		lettersRow.setVisibility(View.GONE);
		setUpRow = findViewById(R.id.wd_homepage_list_03);
		handler = new Handler();
		initView("个人设置");
		InitListOnClickListener();
		// This depends on initView having set spUtil; moving it above initView would throw a
		// NullPointerException.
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

	/**
	 * Re-reads the user from spUtil each time, so a logout hides the badge. It hides the badge for
	 * no user or a zero count; for example, a stored count of 3 shows the text "3".
	 */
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

	/**
	 * The badge appears only when the stored flag is exactly 1; any other value hides it.
	 */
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

	/**
	 * Must run before anything touches spUtil, remindTv or versionTv, because all three are
	 * assigned here.
	 */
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
				// Result code 500 tells the caller's onActivityResult to refresh its letter badge.
				WD_UserSet_Activity.this.setResult(500, WD_UserSet_Activity.this.getIntent());
				WD_UserSet_Activity.this.finish();
			}
		};
		remindTv = (TextView) findViewById(R.id.wd_email_remind);
		versionTv = (TextView) findViewById(R.id.wd_shezhi_remind);
	}

	/**
	 * Each row handler first resets all rows to white, then highlights its own row, so at most one
	 * row stays highlighted.
	 */
	public void InitListOnClickListener()
	{
		myApplyRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				myApplyRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的办件", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myApplyForWechat.do");
			}
		});
		myAppointmentRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				myAppointmentRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的预约", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myAppointmentForWechat.do");
			}
		});
		myShareRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				myShareRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的分享", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myShareForWechat.do");
			}
		});
		myEvaluationRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				myEvaluationRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的评价",
						"http://portal.example/zwdtSW/zwdtSW/gxhpt/myEvaluationListForWechat.do");
			}
		});
		myFavoriteRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				myFavoriteRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的收藏",
						"http://portal.example/zwdtSW/zwdtSW/gxhpt/myFavoriteListForWechat.do");
			}
		});
		myZhaoChaRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				myZhaoChaRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的找茬", "http://portal.example/zwdtSW/zwdtSW/gxhpt/myZhaoChaForCenter.do");
			}
		});
		storeRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				initListBackGround();
				storeRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				Intent mIntent = new Intent();
				mIntent.setClass(WD_UserSet_Activity.this, WD_Store_Activity.class);
				// Every child screen here uses request code 1000; onActivityResult ignores the
				// request code and acts only on the result code.
				startActivityForResult(mIntent, 1000);
			}
		});
		lettersRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				lettersRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("我的信件", UrlUtility.getZJHDUrl(3));
			}
		});
		setUpRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initListBackGround();
				setUpRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				Intent mIntent = new Intent();
				mIntent.setClass(WD_UserSet_Activity.this, WD_SetUp_Activity.class);
				startActivityForResult(mIntent, 1000);
			}
		});
	}

	/**
	 * The "title" and "url" extras are the keys WebView_Activity reads in onCreate. Its back
	 * button returns 500, which triggers a refresh of the letter badge.
	 */
	private void gotoWebView(String title, String url)
	{
		Intent mIntent = new Intent();
		mIntent.putExtra("title", title);
		mIntent.putExtra("url", url);
		mIntent.setClass(this, WebView_Activity.class);
		startActivityForResult(mIntent, 1000);
	}

	/**
	 * 500 refreshes the letter badge and 505 refreshes the version badge; any other result code
	 * changes nothing.
	 */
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
		myApplyRow.setBackgroundResource(R.color.white);
		myAppointmentRow.setBackgroundResource(R.color.white);
		myShareRow.setBackgroundResource(R.color.white);
		myEvaluationRow.setBackgroundResource(R.color.white);
		myFavoriteRow.setBackgroundResource(R.color.white);
		myZhaoChaRow.setBackgroundResource(R.color.white);
		storeRow.setBackgroundResource(R.color.white);
		lettersRow.setBackgroundResource(R.color.white);
		setUpRow.setBackgroundResource(R.color.white);
	}


	/**
	 * The timestamp is set even when no fetch starts, so mHandler's one-minute throttle also
	 * applies to a logged-out user.
	 */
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
						// A network error or a non-numeric reply lands in the empty catch, leaving
						// the stored count and the badge unchanged.
						letters = Integer.parseInt(resultstr);

						// The store and the badge update are posted to the main-thread handler
						// because views must not be touched from this worker thread.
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
					// Seconds since the last check; for example, a check 65 s ago gives 65, which
					// is over 60, so the count is fetched again, while 30 s would skip the fetch.
					// The version badge is refreshed either way.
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
