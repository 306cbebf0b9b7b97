/*
 * Robolectric tests of MainActivity built on Screens, each run with its own BackEnd server. They
 * check that tab buttons select the pager page and its title, that a "code" extra selects the
 * first tab only once, and that repeated fragment loads don't stack views. They also cover the
 * exit confirmation on back and the start-up version check, which stores a flag, shows a badge,
 * and asks with a dialog only when an update is required.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Screens {
    @Test
    public void tabsShowTheirPagesAndTheRightButtonOpensThePersonalCentre() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        int[] tabs = {R.id.Btn_Tab_ZSFW, R.id.Btn_Tab_ZJHD, R.id.Btn_Tab_SBZW, R.id.Btn_Tab_WD};
        String[] titles = {"掌上服务", "政民互动", "申边政务", "应用广场"};
        // The tabs are visited out of order, so each click moves the pager from a different page
        // instead of resting on the starting page 0.
        for (int i : new int[]{2, 1, 3, 0}) {
            RadioButton tab = (RadioButton) activity.findViewById(tabs[i]);
            tab.performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tab.isChecked());
            View page = activity.mAdapter.getItem(i).getView();
            assertEquals(titles[i], text(page, R.id.titleTextView));
            // Each tab's right button opens WD_UserSet_Activity. assertStarted takes the next
            // started activity, so each pass checks only its own tap.
            page.findViewById(R.id.rightButton).performClick();
            assertStarted(activity, WD_UserSet_Activity.class);
        }
    }

    @Test
    public void homeFromAPageSelectsTheFirstTabOnlyOnce() {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("code", 5000);
        // The "code" extra asks MainActivity to select the first tab. After tab 2 is picked, a
        // pause and resume must leave tab 2 selected, showing the extra acts only once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
        controller.get().findViewById(R.id.Btn_Tab_SBZW).performClick();
        controller.pause().resume();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void loadingATabAgainAddsNoSecondFragment() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.tabcontent);
        // Two rounds over the four tabs call loadFragment eight times, yet tabcontent must still
        // hold exactly four children.
        for (int round = 0; round < 2; round++) {
            for (int tab : new int[]{R.id.Btn_Tab_ZSFW, R.id.Btn_Tab_ZJHD, R.id.Btn_Tab_SBZW, R.id.Btn_Tab_WD}) {
                activity.loadFragment(tab);
                idle();
            }
        }
        assertEquals(4, content.getChildCount());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The right button dismisses the dialog and the activity keeps running. The same back
        // event then shows the same dialog again, and its left button finishes the activity.
        activity.dispatchKeyEvent(back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出程序吗?", text(dialog, R.id.tvDialogContent));
        dialog.findViewById(R.id.btn_right_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(dialog.isShowing());
        assertEquals("确定", text(dialog, R.id.btn_left_dialog));
        dialog.findViewById(R.id.btn_left_dialog).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, dismissed ones included, so this
     * count grows across the activities started within one test.
     */
    private static List<Dialog> updateDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomDialog) found.add(dialog);
        }
        return found;
    }

    @Test
    public void versionCheckAtStartStoresTheFlagAndAsksForARequiredUpdate() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        // Adds an optional chapp_1.1 to the server's versions. The flag is preset to 0, so the
        // wait below sees the check set it to 1.
        JsonObject newer = newVersion("新增办事指南");
        sp.setIsNewVersion(0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Wait.until(() -> sp.getIsNewVersion() == 1);
        View badge = activity.mAdapter.getItem(0).getView().findViewById(R.id.infotip_indicator_title);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getAnimation());
        // An optional update only shows the badge, so no update dialog has appeared.
        assertTrue(updateDialogs().isEmpty());

        // This changes the same object held in server.data(), so the next MainActivity's check
        // finds the version required and shows exactly one dialog.
        newer.addProperty("isUpdate", "true");
        Robolectric.setupActivity(MainActivity.class);
        Wait.until(() -> updateDialogs().size() == 1);
        Dialog dialog = updateDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertEquals("更新提示", text(dialog, R.id.txt_tip_title));
        assertEquals("新增办事指南", text(dialog, R.id.txt_tip_msg));

        // With the newer version removed, a third start sets the flag back to 0 and hides the
        // badge. The count staying at 1 shows no new dialog was opened.
        server.data().getAsJsonArray("versions").remove(newer);
        activity = Robolectric.setupActivity(MainActivity.class);
        Wait.until(() -> sp.getIsNewVersion() == 0);
        badge = activity.mAdapter.getItem(0).getView().findViewById(R.id.infotip_indicator_title);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(1, updateDialogs().size());
    }

    @Test
    public void aRequiredUpdateWithATwoDigitPartIsAskedAtStart() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The installed versionName is set through the shadow package manager. Since chapp_1.10
        // must count as newer than chapp_1.9, the parts are compared as numbers (10 > 9), where a
        // plain string compare would put "1.10" before "1.9".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "chapp_1.9";
        JsonObject newer = newVersion("新增办事指南");
        newer.addProperty("versionName", "chapp_1.10");
        newer.addProperty("isUpdate", "true");
        Robolectric.setupActivity(MainActivity.class);
        Wait.until(() -> updateDialogs().size() == 1);
        assertEquals("新增办事指南", text(updateDialogs().get(0), R.id.txt_tip_msg));
    }
}
