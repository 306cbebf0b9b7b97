/*
 * Robolectric tests of the settings screen: turning push on and off, checking for a new version,
 * and the rows that open the guide and web pages. The version check compares a server answer
 * arranged by newVersion with the installed versionName; accepting the offer downloads a package
 * into the app's files folder, which is handed to the installer when its signature matches the
 * installed app's and refused when it does not. SPUtil preferences carry the push flag and the
 * new-version flag between the screen and the assertions, and setUp resets both before each test.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.frame;

import java.io.File;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WD_SetUp_ActivityTest extends Screens {
    private SPUtil sp;

    @Before
    public void setUp() {
        sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        // Every test starts with push off and no pending new version, since the activity reads
        // these values when it opens.
        sp.settuisong("0");
        sp.setIsNewVersion(0);
    }

    @Test
    public void switchesPushChecksTheVersionAndOpensTheRows() {
        WD_SetUp_Activity activity = Robolectric.setupActivity(WD_SetUp_Activity.class);
        // Turning push on sets the single JPush tag and stores "1"; turning it off clears every
        // tag and stores "0".
        activity.findViewById(R.id.openTextView).performClick();
        assertEquals(Collections.singleton("tag_shapp"), JPushInterface.getTags());
        assertEquals("1", sp.gettuisong());
        activity.findViewById(R.id.closeTextView).performClick();
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals("0", sp.gettuisong());

        activity.findViewById(R.id.wd_setup_list_01).performClick();
        // The version check answers asynchronously, so the test polls for its dialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        // With no newer version offered, the dialog reports the installed 1.0 as current.
        assertEquals("您的当前版本号为:1.0,已是最新版本", text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));

        activity.findViewById(R.id.wd_setup_list_02).performClick();
        assertStarted(activity, WD_UserGuide_Activity.class);
        // The three rows map in order onto these addresses; two are on the test server and one is
        // a bundled asset page.
        int[] rows = {R.id.wd_setup_list_03, R.id.wd_setup_list_05, R.id.wd_setup_list_06};
        String[] urls = {server.base() + "/IntellQA/profeedback.htm", "file:///android_asset/html/appsuggest.html",
                server.base() + "/weixinpage/login.html?goUrl="};
        Intent page = null;
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            page = assertStarted(activity, WebView_Activity.class);
            assertEquals(urls[i], page.getStringExtra("url"));
        }
        // Only the page opened by the last row is fetched and read, and it must be the login page.
        assertTrue(frame.readData(loadedPage(page)).contains("<title>用户登录</title>"));
    }

    @Test
    public void updateDownloadsTheFileAndRefusesOneThatIsNotThisApp() {
        // The server is made to offer a newer version whose notes end the dialog text.
        newVersion("新增功能");
        // The download is exercised with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WD_SetUp_Activity activity = Robolectric.setupActivity(WD_SetUp_Activity.class);
        activity.findViewById(R.id.wd_setup_list_01).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals("更新提示", text(check, R.id.tvDialogTitle));
        assertEquals("当前版本号是chapp_1.0，发现有新版本chapp_1.1，确认下载并更新？\n新增功能", text(check, R.id.tvDialogContent));
        // Finding a new version also shows the new-version tip on the screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wd_newversion_tip).getVisibility());

        check.findViewById(R.id.btn_left_dialog).performClick();
        // The progress dialog is captured right after the click, while it is the latest dialog, so
        // the polling below refers to it.
        Dialog progress = ShadowDialog.getLatestDialog();
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cnshapp.apk");
        // Three conditions: the package was requested from the server, the progress dialog closed,
        // and the downloaded file was deleted again because its archive is not this app's.
        Wait.until(() -> server.requests().contains("/IntellQA/download/shapp_1.1.apk") && !progress.isShowing() && !apk.exists());
        Application app = RuntimeEnvironment.getApplication();
        // No installer was started, and the new-version flag stays 1 since nothing was installed.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, sp.getIsNewVersion());
    }

    @Test
    public void aVersionWithATwoDigitPartIsNewer() {
        Application app = RuntimeEnvironment.getApplication();
        // Versions compare part by part as numbers: as text "1.10" sorts before "1.9", but 10 > 9,
        // so 1.10 must be reported as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "chapp_1.9";
        newVersion("新增功能").addProperty("versionName", "chapp_1.10");
        WD_SetUp_Activity activity = Robolectric.setupActivity(WD_SetUp_Activity.class);
        activity.findViewById(R.id.wd_setup_list_01).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, sp.getIsNewVersion());
        assertEquals("当前版本号是chapp_1.9，发现有新版本chapp_1.10，确认下载并更新？\n新增功能",
                text(ShadowDialog.getLatestDialog(), R.id.tvDialogContent));
    }

    @Test
    public void aFailedDownloadClosesTheSpinnerAndSaysSo() {
        // Pointing Url at a file the server does not have makes the download fail.
        newVersion("新增功能").addProperty("Url", server.base() + "/IntellQA/download/none.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WD_SetUp_Activity activity = Robolectric.setupActivity(WD_SetUp_Activity.class);
        activity.findViewById(R.id.wd_setup_list_01).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left_dialog).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The spinner must close and a different dialog take its place, carrying the date_error
        // message.
        Wait.until(() -> !progress.isShowing() && ShadowDialog.getLatestDialog() != progress);
        assertEquals(activity.getString(R.string.date_error), text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));
    }

    @Test
    public void aPackageSignedLikeThisAppIsInstalledFromTheAppsOwnFolder() {
        newVersion("新增功能");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        // The archive and the installed package share one signature array, so their signatures
        // compare equal.
        archive.signatures = new Signature[]{new Signature("0102")};
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = archive.signatures;
        File apk = new File(app.getFilesDir(), "cnshapp.apk");
        // Archive info is answered for exactly this path, the files-folder file the download
        // writes.
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        WD_SetUp_Activity activity = Robolectric.setupActivity(WD_SetUp_Activity.class);
        activity.findViewById(R.id.wd_setup_list_01).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left_dialog).performClick();
        // A successful install resets the new-version flag to 0, so polling on it waits for the
        // download to end.
        Wait.until(() -> sp.getIsNewVersion() == 0);
        // The installer intent points at a file: Uri of the downloaded package, and the tip is
        // hidden again.
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(View.GONE, activity.findViewById(R.id.wd_newversion_tip).getVisibility());
    }
}
