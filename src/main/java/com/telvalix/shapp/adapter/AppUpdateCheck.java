/*
 * Reads the newest release from a version server on a worker thread and compares its versionName
 * with the installed one. It records the result as a flag in SPUtil and shows dialogs through a
 * Handler created in the constructor, so the object must be built on a thread with a Looper, such
 * as the UI thread. checkVersion is the check that always answers, with either an "up to date"
 * note or a confirm dialog. initCheckVersion stays silent unless the release is forced. Accepting
 * a dialog downloads the APK into the app's files folder and checks that its package name and
 * signatures match this app before the installer opens.
 */
package com.telvalix.shapp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.util.ResUtil;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.util.frame;
import com.telvalix.shapp.widget.CommonDialog;
import com.telvalix.shapp.widget.CustomDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检测更新
 */
public class AppUpdateCheck {

	protected CommonDialog checkDialog;// 带左右按钮说明
	protected CustomDialog infoDialog;//文字
	protected CustomDialog updateDialog;//更新说明
	
	private Context mContext;
	/**
	 * These three are filled by the last check's worker thread, then read by the dialogs and by
	 * downloadUpdate.
	 */
	private String apkUrl = "";
	private String apkTipContent = "";
	/**
	 * "true" marks a forced update: initCheckVersion shows the update dialog and the download
	 * progress cannot be cancelled.
	 */
	private String isUpdate = "";
	Handler handler = null;
	SPUtil spUtil;
	
	public AppUpdateCheck(Context context){
		this.mContext = context;
		this.apkUrl = "";
		this.apkTipContent = "";
		this.isUpdate = "";
		// A Handler made with no arguments posts to the Looper of the constructing thread.
		this.handler = new Handler();
		spUtil = SPUtil.getInstance(this.mContext.getApplicationContext());
	}

	public void checkVersion() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = UrlUtility.getCheckVersionUrl();
					String json = frame.readData(url);
					// An empty response, or a success value other than "true", ends the check
					// quietly; no dialog appears and the flag keeps its old value.
					if (json == null || "".equals(json)) {
						return;
					}

					final String currentVersion = getVersionName();// 手机端版本号

					JSONObject jsonobj = new JSONObject(json);
					String result = jsonobj.getString("success");
					if (!"true".equals(result)) {
						return;
					}
					JSONArray root = jsonobj.getJSONArray("data");
					// Only the first release in data is used; an empty array throws and is caught
					// below.
					JSONObject version = root.getJSONObject(0);
					final String newVersion = version.getString("versionName");// 新版本号
					// Compared by number, part by part ("1.10" is newer than "1.9"); a part that is
					// no number throws here and ends the check like other bad data.
					final int newer = compareVersion(newVersion, currentVersion);
					String reMark = version.getString("reMark");
					// Unlike initCheckVersion, the prompt puts a line naming both versions ahead
					// of the release notes.
					apkTipContent = String.format("当前版本号是%s，发现有新版本%s，确认下载并更新？\n", currentVersion, newVersion) + reMark;
					apkUrl = version.getString("Url");// 更新地址
					isUpdate = version.getString("isUpdate");
					handler.post(new Runnable() {
						public void run() {
							// A result of 0 means the versions are equal; a negative result means
							// the server lists an older one, and both count as current.
							if (newer <= 0) {// 不更新
								spUtil.setIsNewVersion(0);
								// Shows the version without a "chapp_" prefix, e.g. "chapp_2.1"
								// shows as "2.1".
								showInfoDialog("您的当前版本号为:" + currentVersion.replace("chapp_", "") + ",已是最新版本");
							} else {
								spUtil.setIsNewVersion(1);
								showCheckDialog();//弹出是否更新的框
							}
							LoadInfoFinish();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	//初始化加载进行版本检测
	public void initCheckVersion() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = UrlUtility.getCheckVersionUrl();
					String json = frame.readData(url);
					if (json == null || "".equals(json)) {
						return;
					}
					
					final String currentVersion = getVersionName();// 手机端版本号
					
					JSONObject jsonobj = new JSONObject(json);
					String result = jsonobj.getString("success");
					if (!"true".equals(result)) {
						return;
					}
					JSONArray root = jsonobj.getJSONArray("data");
					JSONObject version = root.getJSONObject(0);
					final String newVersion = version.getString("versionName");// 新版本号
					// Compared by number, part by part ("1.10" is newer than "1.9"); a part that is
					// no number throws here and ends the check like other bad data.
					final int newer = compareVersion(newVersion, currentVersion);
					apkTipContent = version.getString("reMark");
					apkUrl = version.getString("Url");// 更新地址
					isUpdate = version.getString("isUpdate");
					handler.post(new Runnable() {
						public void run() {
							if (newer > 0) {// 版本号比较
								spUtil.setIsNewVersion(1);//新版本
								// A newer but optional release only sets the flag; isTipByBottom
								// can then show a hint.
								if("true".equals(isUpdate)){
									showUpdateDialog();//弹出强制更新的框
								}
							} else {// 不更新
								spUtil.setIsNewVersion(0);
							}
							LoadInfoFinish();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Empty hook run after each check's result and after installApk, for subclasses to override.
	 */
	public void LoadInfoFinish(){
	}
	
	
	//是否显示更新提示消息
	public boolean isTipByBottom(){       
		// True when a newer version is flagged or the logged-in user has letters. A loginuser of 0
		// or less skips the letter count.
		boolean isTip = false;
		int appVersion = spUtil.getIsNewVersion();//判断是否有新版本
		int loginuser = spUtil.getloginuser();//判断是否登录，消息数量
		int countLetters = 0;
		if(loginuser>0){
			countLetters = spUtil.getletters(loginuser);
		}
		if (appVersion > 0 || countLetters > 0) {
			isTip = true;
		}
		return isTip;
	}

	/** 按数字逐段比较版本号（如 chapp_1.10 与 chapp_1.9），前者新时为正 */
	private static int compareVersion(String a, String b) {
		// Letters are stripped before splitting, so "chapp_1.10" becomes ["1","10"]. A missing
		// part counts as 0, so "1.2" equals "1.2.0". The first unequal part decides: "1.10"
		// against "1.9" compares 10 with 9 and returns positive.
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** 获取当前版本号 */
	private String getVersionName() throws Exception {
		// Reads versionName of the installed package; the check compares this value with the
		// server's.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		return packInfo.versionName;
	}
	
	public void showInfoDialog(final String message) {
		// Each dialog is built on first use and reused afterwards, so later calls only change its
		// text.
		if (infoDialog == null) {
			infoDialog = new CustomDialog(mContext);
		}
		infoDialog.setMessage("信息提示", message);
		infoDialog.show();
	}
	
	public void showCheckDialog() {
		if (checkDialog == null) {
			// The left button is the confirm action: it hides the prompt, then starts the
			// download.
			checkDialog = new CommonDialog(mContext) {

				@Override
				public void btnLeftOnClick() {
					checkDialog.hide();
					downloadUpdate();
				}

				@Override
				public String getTitleText() {
					return "更新提示";
				}
			};
		}
		checkDialog.show();
		checkDialog.setMessage(apkTipContent);
		checkDialog.setMessageLeft();
	}
		
	public void showUpdateDialog() {
		if (updateDialog == null) {
			updateDialog = new CustomDialog(mContext) {

				@Override
				public void btnokOnClick() {
					updateDialog.hide();
					downloadUpdate();
				}
			};
		}
		updateDialog.setMessage("更新提示", apkTipContent);
		updateDialog.show();
	}
	
	/**
	 * 更新版本信息  
	 */
	private void downloadUpdate() {
		// 弹出对话框，正在下载更新之中,请稍候
		final ProgressDialog prodialog = new ProgressDialog(mContext);
		prodialog.setTitle("下载");
		prodialog.setMessage("正在下载更新文件,请稍候...");
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A forced update cannot be dismissed while the file downloads.
		if("true".equals(isUpdate)){
			prodialog.setCancelable(false);
		} else {
			prodialog.setCancelable(true);
		}
		prodialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					File file = downloadapk(apkUrl);
					prodialog.dismiss();
					// A null file means external storage was not mounted. An APK that fails the
					// signature check is deleted and no installer opens.
					if (file != null) {
						if (isSignedLikeCurrentApp(file)) {
							// installApk ends in LoadInfoFinish, which updates views, so it runs on
							// their thread.
							handler.post(new Runnable() {
								public void run() {
									installApk();
								}
							});
						} else {
							file.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download closes the progress dialog and says so.
					prodialog.dismiss();
					handler.post(new Runnable() {
						public void run() {
							showInfoDialog(ResUtil.getString(mContext, R.string.date_error));
						}
					});
				}
			}
		}).start();
	}

	// 下载apk,保存到应用自己的目录
	public File downloadapk(String path) throws Exception {
		String sdStatus = Environment.getExternalStorageState();
		// Returns null, which downloadUpdate takes as no file, whenever external storage is not
		// mounted.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The 5000 ms limit covers only opening the connection.
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		// The same fixed path is written here and read again by installApk, so each download
		// overwrites the last. It lies in the app's own folder, so no other app can replace the
		// file between the signature check and the install.
		File file = new File(mContext.getFilesDir(), "/cnshapp.apk");
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		// Copies 1024 bytes at a time until read returns -1 at the end of the stream.
		byte[] buffer = new byte[1024];
		int len;
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.flush();
		fos.close();
		bis.close();
		is.close();
		// The installer reads the file by its path.
		file.setReadable(true, false);
		return file;
	}

	// 校验安装包的包名和签名与当前应用一致
	private boolean isSignedLikeCurrentApp(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// A file that does not parse as a package, has no signatures, or names another package
		// fails at once.
		if (archive == null || archive.signatures == null || !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature lists element by element in order, so both
			// the certificates and their order must match.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装应用程序
	private void installApk() {
		// Reads the same fixed file that downloadapk wrote.
		File apkfile = new File(mContext.getFilesDir(), "/cnshapp.apk");
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets the installer start from a Context that is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
		// The new-version flag is cleared once the installer opens.
		spUtil.setIsNewVersion(0);//设置更新标识
		LoadInfoFinish();
	}
	
}
