package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_UserGuide_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.util.SPUtil;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class WD_SetUp_FragmentTest {
    private BackEnd server;

    @Before
    public void setUp() {
        server = BackEnd.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchesPushOpensTheRowsAndGoesBackToThePersonalPage() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WD_SetUp_Fragment page = new WD_SetUp_Fragment();
        main.replaceFragment(3, page);
        main.findViewById(R.id.Btn_Tab_WD).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View view = page.getView();
        view.findViewById(R.id.openTextView).performClick();
        assertEquals(Collections.singleton("tag_shapp"), JPushInterface.getTags());
        assertEquals("1", sp.gettuisong());
        view.findViewById(R.id.closeTextView).performClick();
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals("0", sp.gettuisong());

        view.findViewById(R.id.wd_setup_list_02).performClick();
        assertEquals(WD_UserGuide_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.wd_setup_list_03).performClick();
        assertEquals(server.base() + "/IntellQA/profeedback.htm", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        view.findViewById(R.id.wd_setup_list_05).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(WebView_Activity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/html/appsuggest.html", about.getStringExtra("url"));

        view.findViewById(R.id.leftButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        assertTrue(pages.getItem(3) instanceof WD_HomePage_Fragment);
        assertTrue(pages.getItem(3).isAdded());
    }
}
