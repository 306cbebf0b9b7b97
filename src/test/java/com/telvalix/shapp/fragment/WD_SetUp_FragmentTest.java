package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserGuide_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.util.SPUtil;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(Collections.singleton("tag_shapp"), JPushInterface.getTags());
        assertEquals("1", sp.gettuisong());
        view.findViewById(R.id.closeTextView).performClick();
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals("0", sp.gettuisong());

        view.findViewById(R.id.wd_setup_list_02).performClick();
        assertStarted(main, WD_UserGuide_Activity.class);
        view.findViewById(R.id.wd_setup_list_03).performClick();
        assertEquals(server.base() + "/IntellQA/profeedback.htm", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        view.findViewById(R.id.wd_setup_list_05).performClick();
        Intent about = assertStarted(main, WebView_Activity.class);
        assertEquals("file:///android_asset/html/appsuggest.html", about.getStringExtra("url"));

        view.findViewById(R.id.leftButton).performClick();
        idle();
        assertTrue(tab(main, 3) instanceof WD_HomePage_Fragment);
        assertTrue(tab(main, 3).isAdded());
    }
}
