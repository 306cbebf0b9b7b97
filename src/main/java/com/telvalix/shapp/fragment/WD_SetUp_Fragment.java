/*
 * Runs the settings screen, with three parts. A push on/off toggle keeps its state in SPUtil and
 * updates the JPush tags. Five list rows highlight themselves when tapped, and three of them open
 * the guide, feedback and about pages. An update check fetches version data on a background thread
 * and posts the result through the shared handler to show a dialog. If the user accepts, the
 * package is downloaded into the app's files folder, its signature and package name are compared
 * with the installed app, and only a match reaches the installer.
 */
package com.telvalix.shapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserGuide_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonTitleView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WD_SetUp_Fragment extends Fragment {
	private LinearLayout list_01;
	private LinearLayout list_02;
	private LinearLayout list_03;
	private LinearLayout list_04;
	private LinearLayout list_05;
	private TextView openTextView;
	private TextView closeTextView;
	private View view;
	private MainActivity parentActivity;
	/**
	 * Holds the update prompt built in checkVersion2; it is reassigned each time a newer version
	 * is offered.
	 */
	private Dialog dialog;
	/**
	 * Binds to the looper of the thread that constructs the fragment; the background threads in
	 * checkVersion2 post all dialog work through it.
	 */
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wd_setup, container, false);
		// Returning true consumes every touch on the root view, so taps on empty areas stop here
		// instead of reaching views beneath it in the container.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		parentActivity = (MainActivity) getActivity();
		// initView must run before InitListOnClickListener, because the listeners are attached to
		// the fields that initView looks up.
		initView();
		InitListOnClickListener();

		// 清除上次的tag
		JPushInterface.setAliasAndTags(getActivity()
				.getApplicationContext(), null, null);

		// Only a stored value of "1" shows push as on; any other value, including an unset one,
		// shows the off state. This mirrors what the two toggle listeners persist.
		if ("1".equals(SPUtil.getInstance(getActivity().getApplicationContext()).gettuisong())) {
			openTextView.setText(ResUtil.getString(getActivity(), R.string.wd_setup_tssz_open));
			closeTextView.setText("");
			openTextView.setBackgroundResource(R.color.titlebgcolor);
			closeTextView.setBackgroundResource(R.color.gray);
		} else {
			openTextView.setText("");
			closeTextView.setText(ResUtil.getString(getActivity(), R.string.wd_setup_tssz_close));
			openTextView.setBackgroundResource(R.color.gray);
			closeTextView.setBackgroundResource(R.color.titlebgcolor);
		}
		return view;
	}

	private void initView() {

		// The anonymous title view reports a left button and, while answering, passes the home
		// fragment and TAG_WD to setBackFragment.
		new CommonTitleView(getActivity(), view.findViewById(R.id.commonTitle)) {

			@Override
			public boolean hasLeftButton() {
				setBackFragment(getFragmentManager(),
						new WD_HomePage_Fragment(), SHAppConstant.TAG_WD);
				return true;
			}

			@Override
			public String getTitleText() {
				return "我的设置";
			}

		};

		list_01 = (LinearLayout) view.findViewById(R.id.wd_setup_list_01);
		list_02 = (LinearLayout) view.findViewById(R.id.wd_setup_list_02);
		list_03 = (LinearLayout) view.findViewById(R.id.wd_setup_list_03);
		list_04 = (LinearLayout) view.findViewById(R.id.wd_setup_list_04);
		list_05 = (LinearLayout) view.findViewById(R.id.wd_setup_list_05);
		openTextView = (TextView) view.findViewById(R.id.openTextView);
		closeTextView = (TextView) view.findViewById(R.id.closeTextView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void InitListOnClickListener() {

		openTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning push on highlights the open half, blanks the other, registers the single
				// tag "tag_shapp" with a null alias, and stores "1" so the next onCreateView
				// restores this state.
				openTextView.setText(ResUtil.getString(getActivity(), R.string.wd_setup_tssz_open));
				closeTextView.setText("");
				openTextView.setBackgroundResource(R.color.titlebgcolor);
				closeTextView.setBackgroundResource(R.color.gray);

				Set<String> set = new LinkedHashSet<String>();
				set.add("tag_shapp");
				JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, set);
				
				SPUtil.getInstance(getActivity().getApplicationContext()).settuisong("1");
			}
		});

		closeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTextView.setText("");
				closeTextView.setText(ResUtil.getString(getActivity(), R.string.wd_setup_tssz_close));
				openTextView.setBackgroundResource(R.color.gray);
				closeTextView.setBackgroundResource(R.color.titlebgcolor);
				
				// An empty tag set replaces the tags registered by the open listener, and "0" is
				// stored so the screen reopens in the off state.
				Set<String> set = new LinkedHashSet<String>();
				JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, set);
				
				SPUtil.getInstance(getActivity().getApplicationContext()).settuisong("0");
			}
		});
		
		list_01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every row first resets all five backgrounds to white, so at most one row stays
				// highlighted; row four only resets and highlights nothing.
				initListBackGround();
				list_01.setBackgroundResource(R.color.gridviewsel_bs_color);
			}
		});
		list_02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initListBackGround();
				list_02.setBackgroundResource(R.color.gridviewsel_bs_color);
				openActivity(WD_UserGuide_Activity.class);
			}
		});
		list_03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initListBackGround();
				list_03.setBackgroundResource(R.color.gridviewsel_bs_color);
				gotoWebView("问题反馈", UrlUtility.getQuestionBackUrl());
			}
		});
		list_04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initListBackGround();
			}
		});
		list_05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initListBackGround();
				list_05.setBackgroundResource(R.color.gridviewsel_bs_color);
				// The about page is a bundled asset, so it loads without a network request.
				gotoWebView("关于我们", "file:///android_asset/html/appsuggest.html");
			}
		});
	}

	/**
	 * 获取当前应用程序的版本名称
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				getActivity().getPackageName(), 0);
		// checkVersion2 compares this name as an exact string with the server's versionName.
		return packInfo.versionName;
	}

	/**
	 * WebView_Activity receives the page through the "title" and "url" extras.
	 */
	private void gotoWebView(String title, String url) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.setClass(getActivity(), WebView_Activity.class);
		startActivity(intent);
	}

	private void openActivity(Class<?> activityClass) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), activityClass);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	public void checkVersion2() {
		// Network and JSON work runs off the UI thread. A null or empty response, a success value
		// other than "true", or any thrown exception ends the check silently, apart from the stack
		// trace.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String dataString = frame.readData(UrlUtility.getCheckVersionUrl());
					if (dataString == null || "".equals(dataString)) {
						return;
					}
					final String currentVersion = getVersionName();
					JSONObject json = new JSONObject(dataString);
					if (!"true".equals(json.getString("success")))
						return;
					JSONArray versions = json.getJSONArray("data");
					// Only the first entry of "data" is read; an empty array throws, and the outer
					// catch absorbs it.
					JSONObject item = versions.getJSONObject(0);
					final String newVersion = item.getString("versionName");
					final String reMark = item.getString("reMark");
					final String apkUrl = item.getString("Url");

					handler.post(new Runnable() {
						@Override
						public void run() {
							// Any difference counts as an update, not only a newer number. For
							// example, "chapp_1.2" against "chapp_1.3" opens the prompt, while an
							// equal pair reports "1.2" after the prefix is stripped for display.
							if (currentVersion.equals(newVersion)) {
								parentActivity.showInfoDialog("您的当前版本号为:"
										+ currentVersion.replace("chapp_", "") + "," + "已是最新版本");
							} else {
								dialog = new AlertDialog.Builder(
										getActivity())
										.setIcon(R.drawable.ic_launcher)
										.setTitle("更新提示")
										.setMessage(reMark)
										.setNeutralButton(
												"更新",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface innerdialog,
															int which) {
														if (null != innerdialog) {
															innerdialog
																	.dismiss();
														}
														// The spinner is shown on the UI thread before the
														// download thread starts, and it is dismissed on
														// both the success and failure paths.
														final ProgressDialog prodialog = new ProgressDialog(
																getActivity());
														prodialog
																.setTitle("下载");
														prodialog
																.setMessage("正在下载更新文件,请稍候...");
														prodialog
																.setProgressStyle(ProgressDialog.STYLE_SPINNER);
														prodialog.show();
														new Thread(
																new Runnable() {
																	public void run() {
																		try {
																			// A null result means external storage was not
																			// mounted; the spinner then closes with no message.
																			File file = downloadapk(apkUrl);
																			prodialog
																					.dismiss();
																			if (null != file) {
																				// The installer is launched only when package name
																				// and signatures match; otherwise the downloaded
																				// file is deleted.
																				if (hasSameSignature(file)) {
																					installApk();
																				} else {
																					file.delete();
																				}
																			}
																		} catch (Exception e) {
																			e.printStackTrace();
																			// A failed download closes the spinner and says so.
																			prodialog.dismiss();
																			handler.post(new Runnable() {
																				public void run() {
																					parentActivity.showInfoDialog(ResUtil.getString(parentActivity, R.string.date_error));
																				}
																			});
																		}
																	}
																}).start();
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface innerdialog,
															int which) {
														innerdialog.dismiss();
													}
												}).create();

								dialog.show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 下载新版apk
	 */

	public File downloadapk(String apkUrl) throws Exception {
		File file = null;
		// Returns null without connecting unless the external storage state is exactly
		// MEDIA_MOUNTED.
		String sdcardState = Environment.getExternalStorageState();
		// 判断SD卡是否存在
		boolean sdcardExist = sdcardState.equals(Environment.MEDIA_MOUNTED);
		if (!sdcardExist) {
			return file;
		}
		URL url = new URL(apkUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connect timeout of 5000 ms; a failed connection throws to the caller's catch.
		conn.setConnectTimeout(5 * 1000);
		InputStream inStream = conn.getInputStream();
		// Kept in the app's own folder, where no other app can replace it after the signature check.
		file = new File(getActivity().getFilesDir(),
				"/cnshapp.apk");
		// Each download overwrites the previous file at the same fixed path, which installApk
		// rebuilds separately.
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(inStream);
		byte[] buffer = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1 at end of stream.
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);

		}

		fos.flush();
		fos.close();
		bis.close();

		inStream.close();
		// The installer reads the file by its path.
		file.setReadable(true, false);
		return file;
	}

	/**
	 * Reads the archive's signatures; an unparsable archive or one without signatures yields
	 * false. It returns true only when the package names match and both signature arrays are equal
	 * element by element in the same order.
	 */
	private boolean hasSameSignature(File apkFile) throws Exception {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		PackageInfo installedInfo = packageManager.getPackageInfo(
				getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
		return installedInfo.packageName.equals(archiveInfo.packageName)
				&& Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
	}

	/**
	 * 下载完成后自动安装apk
	 */
	private void installApk() {
		// The path must stay identical to the one downloadapk writes, because only the file is
		// passed between them.
		File apkFile = new File(getActivity().getFilesDir(),
				"/cnshapp.apk");
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK starts the installer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Resets all five rows to white; each row listener calls this before highlighting itself.
	 */
	public void initListBackGround() {
		list_01.setBackgroundResource(R.color.white);
		list_02.setBackgroundResource(R.color.white);
		list_03.setBackgroundResource(R.color.white);
		list_04.setBackgroundResource(R.color.white);
		list_05.setBackgroundResource(R.color.white);
	}
}
