/*
 * Exercises the settings page in the fourth tab: the push switch, its rows, its back button and
 * the update flow. The first test toggles push and checks both the JPush tags and the stored flag.
 * It then checks what each row launches and that the left button puts WD_HomePage_Fragment back in
 * slot 3. The second test makes a downloaded archive match the app's own signature, then runs the
 * update twice through takeUpdate. The first run uses a download address that fails and must show
 * the error tip; the second must produce an install intent for the file in the app's files folder.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserGuide_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.util.SPUtil;

import java.io.File;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WD_SetUp_FragmentTest extends Screens {
    @Test
    public void switchesPushOpensTheRowsAndGoesBackToThePersonalPage() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WD_SetUp_Fragment page = new WD_SetUp_Fragment();
        main.replaceFragment(3, page);
        main.findViewById(R.id.Btn_Tab_WD).performClick();
        idle();
        View view = page.getView();
        view.findViewById(R.id.openTextView).performClick();
        // Opening push registers exactly the one tag and stores "1"; closing clears every tag and
        // stores "0".
        assertEquals(Collections.singleton("tag_shapp"), JPushInterface.getTags());
        assertEquals("1", sp.gettuisong());
        view.findViewById(R.id.closeTextView).performClick();
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals("0", sp.gettuisong());

        view.findViewById(R.id.wd_setup_list_02).performClick();
        assertStarted(main, WD_UserGuide_Activity.class);
        view.findViewById(R.id.wd_setup_list_03).performClick();
        // This row is checked only by its url extra, taken straight from the next started intent.
        assertEquals(server.base() + "/IntellQA/profeedback.htm", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        view.findViewById(R.id.wd_setup_list_05).performClick();
        Intent about = assertStarted(main, WebView_Activity.class);
        assertEquals("file:///android_asset/html/appsuggest.html", about.getStringExtra("url"));

        // The left button must bring back the personal page as the fragment shown in slot 3.
        view.findViewById(R.id.leftButton).performClick();
        idle();
        assertTrue(tab(main, 3) instanceof WD_HomePage_Fragment);
        assertTrue(tab(main, 3).isAdded());
    }

    @Test
    public void aFailedDownloadSaysSoAndTheNextIsInstalledFromTheAppsOwnFolder() {
        // The same version object is edited again before the second update, which is what changes
        // the second attempt's download address.
        JsonObject version = newVersion("新增功能");
        version.addProperty("Url", server.base() + "/IntellQA/download/none.apk");
        // Set before the activity starts, so the whole run sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        // The installed package and the archive at the target path get the same signature array,
        // so a comparison of the two sees a match.
        archive.signatures = new Signature[]{new Signature("0102")};
        pm.getInternalMutablePackageInfo(main.getPackageName()).signatures = archive.signatures;
        // The expected download target; its path is registered with the package manager so an
        // archive lookup there returns the info above.
        File apk = new File(main.getFilesDir(), "cnshapp.apk");
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        WD_SetUp_Fragment page = new WD_SetUp_Fragment();
        main.replaceFragment(3, page);
        main.findViewById(R.id.Btn_Tab_WD).performClick();
        idle();

        Dialog progress = takeUpdate(page);
        // Waits until the spinner has closed and a different dialog has become the latest one,
        // which is the failure tip checked next.
        Wait.until(() -> !progress.isShowing() && ShadowDialog.getLatestDialog() != progress);
        assertEquals(main.getString(R.string.date_error), text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));

        // A Url relative to the server this time; the update must now end in an install intent for
        // the file in the app's files folder.
        version.addProperty("Url", "/IntellQA/download/shapp_1.1.apk");
        takeUpdate(page);
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
    }

    /** Checks the version, takes the update it offers and gives the download's spinner. */
    private static Dialog takeUpdate(WD_SetUp_Fragment page) {
        // The previous alert is remembered, so the wait can tell when checkVersion2 has shown a
        // new one, since the check completes asynchronously.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        page.checkVersion2();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // The neutral button accepts the offered update; after idle() the latest alert is the
        // download spinner.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
