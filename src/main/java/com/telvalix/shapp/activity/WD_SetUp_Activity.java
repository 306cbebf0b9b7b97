/*
 * Drives the settings screen: onCreate looks up the rows and toggle views in initView, wires their
 * listeners, then paints the push toggle from the stored flag and the new-version badge. A row tap
 * resets every row to white, highlights the tapped one and opens a guide screen, a web page or the
 * update check. checkVersion fetches version data on a worker thread and posts its dialogs back
 * through handler. If the user accepts, a second thread downloads the package into the app's files
 * folder and checks its package name and signatures against this app before the installer starts.
 * The push flag persists through SPUtil as "1" or "0".
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvalix.shapp.adapter.AppUpdateCheck;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonDialog;
import com.telvalix.shapp.widget.CommonTitleView;
import com.telvalix.shapp.widget.CustomDialog;
import com.telvalix.shapp.widget.CustomProgress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WD_SetUp_Activity extends Activity {
	
	private LinearLayout updateRow;
	private LinearLayout guideRow;
	private LinearLayout feedbackRow;
	private LinearLayout pushRow;
	private LinearLayout aboutRow;
	private LinearLayout switchUserRow;
	private AppUpdateCheck appcheck;
	private Context context;
	private Dialog dialog;
	private TextView openTextView;
	private TextView closeTextView;
	protected CustomProgress progressDialog;
	/**
	 * Created with the activity, so its runnables run on the main thread; every dialog in
	 * checkVersion goes through it from the worker threads.
	 */
	Handler handler = new Handler();
	protected CustomDialog infoDialog;
	protected CustomDialog updateDialog;
	protected CommonDialog exitDialog;
	protected CommonDialog checkDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_setup);
		// initView must run first: the listeners and the toggle painting below use the views it
		// looks up, and would fail on null fields otherwise.
		initView();
		InitListOnClickListener();
		
		// Any stored value other than "1", including none at all, paints the toggle as closed;
		// both branches match the open and close click handlers below.
		if("1".equals(SPUtil.getInstance(this.getApplicationContext()).gettuisong())){
			this.openTextView.setText(ResUtil.getString(this, R.string.wd_setup_tssz_open));
			this.closeTextView.setText("");
			this.openTextView.setBackgroundResource(R.color.titlebgcolor);
			this.closeTextView.setBackgroundResource(R.color.gray);
		}else{
			this.openTextView.setText("");
			this.closeTextView.setText(ResUtil.getString(this, R.string.wd_setup_tssz_close));
			this.openTextView.setBackgroundResource(R.color.gray);
			this.closeTextView.setBackgroundResource(R.color.titlebgcolor);
		}
		setNewVersionTip();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void showProgress(String info,boolean cancelable){
		// Only the first call builds the dialog, so info and cancelable from later calls are
		// ignored and the first message stays.
		if(progressDialog==null){
			progressDialog = new CustomProgress(this,info);
			progressDialog.setCancelable(cancelable);
		}
		progressDialog.show();
	}
	public void showProgress(){
		// A failed resource lookup skips the spinner silently instead of throwing.
		try {
			String info = getResources().getString(R.string.wsbs_msg_loading);
			showProgress(info,false);
		} catch (Exception e) {}
	}
	public void hideProgress(){
		if (progressDialog!=null) {
			// hide keeps the instance, so the next showProgress reuses it.
			progressDialog.hide();
		}
	}

	public void showInfoDialog(String content) {
		// One dialog is reused; each call replaces its message before showing it.
		if (infoDialog == null) {
			infoDialog = new CustomDialog(this);
		}
		infoDialog.setMessage("信息提示", content);
		infoDialog.show();
	}
	
	//初始化控件
	private void initView(){
		this.context = this;
		
		// The callback re-reads the new-version flag from SPUtil once the check finishes, so the
		// badge follows the latest stored value.
		this.appcheck = new AppUpdateCheck(this.context){
			@Override
			public void LoadInfoFinish() {
				setNewVersionTip();
			}
		};
		
		new CommonTitleView(this,this.findViewById(R.id.commonTitle)){
			@Override
			public void onSelfLeftButtonClick() {
				// Result code 505 hands the incoming intent back to the caller before closing.
				WD_SetUp_Activity.this.setResult(505, getIntent());
				finish();
			}
			@Override
			public String getTitleText() {
				return "我的设置";
			}
			@Override
			public boolean hasLeftButton() {
				return true;
			}
		};
		
		this.updateRow = this.findViewById(R.id.wd_setup_list_01);
		this.guideRow = this.findViewById(R.id.wd_setup_list_02);
		this.feedbackRow = this.findViewById(R.id.wd_setup_list_03);
		this.pushRow = this.findViewById(R.id.wd_setup_list_04);
		this.aboutRow = this.findViewById(R.id.wd_setup_list_05);
		this.switchUserRow = this.findViewById(R.id.wd_setup_list_06);
		this.openTextView = (TextView) this.findViewById(R.id.openTextView); 
		this.closeTextView = (TextView) this.findViewById(R.id.closeTextView); 
		
	}
	
	public void setNewVersionTip(){
		TextView tipImage = (TextView) this.findViewById(R.id.wd_newversion_tip);
		// The null check lets the method run on a layout without the badge; a stored count above
		// zero shows it, zero or less hides it.
		if(tipImage!=null){
			if (SPUtil.getInstance(this.getApplicationContext()).getIsNewVersion()>0) {
				tipImage.setVisibility(View.VISIBLE);
			}else {
				tipImage.setVisibility(View.GONE);
			}
		}
	}
	
	public void InitListOnClickListener(){
		openTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTextView.setText(ResUtil.getString(context, R.string.wd_setup_tssz_open));
				closeTextView.setText("");
				openTextView.setBackgroundResource(R.color.titlebgcolor);
				closeTextView.setBackgroundResource(R.color.gray);
				
				// Subscribes under the single tag tag_shapp with a null alias, then saves "1", the
				// value onCreate reads back.
				Set<String> tags = new LinkedHashSet<String>();
				tags.add("tag_shapp");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, tags);
				SPUtil.getInstance(WD_SetUp_Activity.this.getApplicationContext()).settuisong("1");
			}
		});
		closeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTextView.setText("");
				closeTextView.setText(ResUtil.getString(context, R.string.wd_setup_tssz_close));
				openTextView.setBackgroundResource(R.color.gray);
				closeTextView.setBackgroundResource(R.color.titlebgcolor);
				
				// An empty tag set unsubscribes from push messages
				Set<String> tags = new LinkedHashSet<String>();
				JPushInterface.setAliasAndTags(getApplicationContext(), null, tags);
				SPUtil.getInstance(WD_SetUp_Activity.this.getApplicationContext()).settuisong("0");
			}
		});
		
		updateRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				updateRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				// Rebuilds the same checker as initView if the field is null, so the badge
				// callback stays attached.
				if(appcheck == null){
					appcheck = new AppUpdateCheck(context){
						@Override
						public void LoadInfoFinish() {
							setNewVersionTip();
						}
					};
				}
				appcheck.checkVersion();
			}
		});
		guideRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				guideRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				openActivity(WD_UserGuide_Activity.class);
			}
		});
		feedbackRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				feedbackRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("问题反馈" ,UrlUtility.getQuestionBackUrl());
			}
		});
		pushRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row only clears highlights; it gets none itself and opens nothing.
				initListBackGround();
			}
		});
		aboutRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				aboutRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("关于我们" ,UrlUtility.getAboutUsUrl());
			}
		});
		switchUserRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListBackGround();
				switchUserRow.setBackgroundResource(R.color.gridviewsel_bs_color);
				// goUrl is passed with an empty value.
				gotoWebView("切换用户",SHAppConstant.HOST_LOGIN + "login.html?goUrl=");
			}
		});
	}
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flags 0 asks for no extra fields; if the lookup throws, the catch in checkVersion ends
		// the check.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}
	//跳转
	private void gotoWebView(String title,String url){
		Intent intent = new Intent(); 
		intent.putExtra("title", title);
		intent.putExtra("url",url); 
		intent.setClass(this,WebView_Activity.class); 
		startActivity(intent); 
	}
	
	//打开一个新的Activity;
	private void openActivity(Class<?> pClass) {
		Intent intent = new Intent();
		intent.setClass(this, pClass);
		startActivity(intent);
	}
	public void checkVersion(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = UrlUtility.getCheckVersionUrl();
					String response = frame.readData(url);
					// A null or empty reply ends the check without any message to the user.
					if (response==null||("").equals(response)) {
						return ;
					}
					final String currentVersion =  getVersionName();
					JSONObject json = new org.json.JSONObject(response);
					if(!("true").equals(json.getString("success"))){return ;}
					JSONArray versions = json.getJSONArray("data");
					// Only the first element of data is read; an empty array throws and the outer
					// catch ends the check silently.
					JSONObject latest = versions.getJSONObject(0);
					final String newVersion = latest.getString("versionName");
					final String reMark = latest.getString("reMark");
					final String apkUrl = latest.getString("Url");
					handler.post(new Runnable() {
						public void run() {
							// Exact string match: any difference, even an older server version,
							// offers the update. For a current name chapp_2.1 the message shows
							// 2.1.
							if(currentVersion.equals(newVersion)){
								showInfoDialog("您的当前版本号为:"+currentVersion.replace("chapp_","")+",已是最新版本");
							}else{
								dialog = new AlertDialog.Builder(context)
										.setIcon(R.drawable.ic_launcher)
										.setTitle("更新提示")
										.setMessage(reMark)
										.setNeutralButton("更新",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface,int which) {
												if (dialogInterface!=null) {dialogInterface.dismiss();}
												// The spinner is shown on the UI thread. It is
												// dismissed from the download thread once the
												// download returns or fails.
												final ProgressDialog prodialog = new ProgressDialog(context);
												prodialog.setTitle("下载");
												prodialog.setMessage("正在下载更新文件,请稍候...");
												prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
												prodialog.show();
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															// downloadapk returns null when storage is not
															// mounted or the package check fails; then the
															// spinner just closes and neither the installer nor
															// a message appears.
															File file = downloadapk(apkUrl);
															prodialog.dismiss();
															if(file!=null){
																installApk();
															}
														} catch (Exception e) {
															e.printStackTrace();
															// A failed download closes the spinner and says so.
															prodialog.dismiss();
															handler.post(new Runnable() {
																public void run() {
																	showInfoDialog(ResUtil.getString(context, R.string.date_error));
																}
															});
														}
													}
												}).start();
											}
										})
										.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).create();
								dialog.show();
							}
						};
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	//下载Apk
	public File downloadapk(String path) throws Exception{
		// Unless external storage reports mounted, nothing is fetched and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// The 5000 ms limit covers only opening the connection.
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			// The download overwrites the fixed file cnshapp.apk in the app's own folder, where no
			// other app can replace it after the check below. installApk reads the same path.
			File file = new File(getFilesDir(), "/cnshapp.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len ;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while((len = bis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			bis.close();
			is.close();
			// The installer reads the file by its path.
			file.setReadable(true, false);
			// A rejected package is deleted, and null tells the caller to skip the installer.
			if (!isSignedAsThisApp(file)) {
				file.delete();
				return null;
			}
			return file;
		}else{
			return null;
		}
	}
	//校验Apk包名与签名
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an unreadable archive, one with no signatures, or one whose package name
			// differs from this app's.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Compares as sets, so signer order does not matter but every signer must match: the
			// same package name signed with a different key gives unequal sets, false, and
			// downloadapk deletes the file.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			// Any lookup failure counts as no match.
			return false;
		}
	}
	//安装Apk
	private void installApk(){
		// Same path that downloadapk wrote and checked.
		Uri uri = Uri.fromFile(new File(getFilesDir(), "/cnshapp.apk"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri,"application/vnd.android.package-archive");
		// setFlags replaces all flags, leaving NEW_TASK alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Called at the start of each row click, so only the tapped row keeps the highlight colour.
	 */
	public void initListBackGround(){
		this.updateRow.setBackgroundResource(R.color.white);
		this.guideRow.setBackgroundResource(R.color.white);
		this.feedbackRow.setBackgroundResource(R.color.white);
		this.pushRow.setBackgroundResource(R.color.white);
		this.aboutRow.setBackgroundResource(R.color.white);
		this.switchUserRow.setBackgroundResource(R.color.white);
	}
	
	
}
