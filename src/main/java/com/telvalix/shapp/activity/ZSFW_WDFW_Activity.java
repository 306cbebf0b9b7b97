/*
 * Shows a list of entries for the parent id passed in the intent, which ZSFWWdfwListAdapter loads,
 * and turns the adapter's callbacks into a progress spinner, a message dialog and navigation.
 * onCreate reads "title" and "pid", then initView sets up the title bar and the context field
 * before BindGridView builds the adapter that uses that context. Picking an entry either records
 * it through DBManager and opens a web page, opens the toilet screen, or opens another instance of
 * this activity for the child pid, so each nested level sits on the back stack. A load error
 * replaces this screen with an error page.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;

import com.telvalix.shapp.adapter.ZSFWWdfwListAdapter;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.CustomProgress;

public class ZSFW_WDFW_Activity extends Activity
{
	private Context context;
	private ZSFWWdfwListAdapter adapter;
	protected CustomProgress progressDialog;
	protected CustomDialog infoDialog;
	Resources res;
	/**
	 * Defaults to 1, which is also the fallback when the intent carries no "pid" extra.
	 */
	int pid = 1;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsfw_wdfw_page);
		this.title = this.getIntent().getStringExtra("title");
		pid = this.getIntent().getIntExtra("pid", 1);
		// initView must run first because it assigns context, which the adapter constructor and
		// its gotoWebView and replaceFragment callbacks use.
		initView();
		BindGridView();
	}
	
	/**
	 * The dialog is built only on the first call; later calls reuse it, so the first message and
	 * cancelable flag stay in effect.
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
	 * Any exception from the resource lookup or from showing the dialog is swallowed, so loading
	 * goes on without a spinner.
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
	
	/**
	 * hide keeps the dialog object, so showProgress can show it again.
	 */
	public void hideProgress()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.hide();
		}
	}

	public void showInfoDialog(String info)
	{

		if (infoDialog == null)
		{
			infoDialog = new CustomDialog(this);
		}
		infoDialog.setMessage("信息提示", info);
		infoDialog.show();
	}
	
	private void initView()
	{
		context = this;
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
				ZSFW_WDFW_Activity.this.finish();
			}

		};
	}
	
	/**
	 * The string is passed as the "url" extra, and this activity finishes so Back does not return
	 * to the failed list.
	 */
	private void gotoErrorWebView(String htmlString) {
		Intent i = new Intent();
		i.putExtra("title", title);
		i.putExtra("url",htmlString);
		i.setClass(this, ErrorTip_WebView_Activity.class);
		startActivity(i);
		this.finish();
	}
	
	
	private void BindGridView()
	{
		ListView listView = (ListView) this.findViewById(R.id.zsfw_wdfw_info_list);
		adapter = new ZSFWWdfwListAdapter(this.context, pid) {

			@Override
			public void parentStartLoadInfo()
			{
				showProgress();
			}

			@Override
			public void parentLoadInfoFinish()
			{
				adapter.notifyDataSetChanged();

				hideProgress();
			}

			@Override
			public void parentLoadError()
			{
				hideProgress();
				gotoErrorWebView(getString(R.string.date_error));
			}

			@Override
			public void showToast(String info)
			{
				showInfoDialog(info);
			}

			@Override
			public void gotoWebView(String checkType, String webName, String webUrl, String jsonInfo) {
				// Records the visit with the given fields and 0, then opens WebView_Activity with
				// jsonInfo, not webUrl, as the "url" extra.
				DBManager db = new DBManager(context);
				db.addCheckNum(checkType, webName, webUrl, jsonInfo, 0);
				Intent i =  new Intent();
				i.putExtra("title", webName);
				i.putExtra("url", jsonInfo);
				i.setClass(context, WebView_Activity.class);
				startActivityForResult(i,1000);
			}

			@Override
			public void replaceFragment(String title, int pid)
			{
				 // This one fixed title opens the toilet screen and records a visit with fixed
				 // values; every other title opens a nested copy of this list.
				 if("公厕指南".equals(title)){
					Intent i =  new Intent();
					i.setClass(context, ZSFW_Toilet_Activity.class);
					startActivityForResult(i,2000);
					DBManager db = new DBManager(context);
					db.addCheckNum("47",  title, "2130837549", "", 0);
				}else{
					Intent i =  new Intent();
					i.putExtra("title", title);
					i.putExtra("pid", pid);
					i.setClass(context, ZSFW_WDFW_Activity.class);
					startActivityForResult(i,2000);
				}
			}
			
		};
		
		listView.setAdapter(adapter);

		
	}

}
