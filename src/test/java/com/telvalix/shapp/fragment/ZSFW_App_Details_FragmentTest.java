package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_App_Details_FragmentTest {
    private BackEnd server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = BackEnd.start();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Places the details of an app into the pager, with the arguments the catalogue gives its details. */
    static ZSFW_App_Details_Fragment open(MainActivity activity, BackEnd server, String appId, String url) {
        Bundle args = new Bundle();
        args.putString("url", server.base() + url);
        args.putString("title", "应用广场");
        args.putString("appId", appId);
        args.putString("logoImg", server.base() + "/IntellQA/images/app/" + appId + ".png");
        ZSFW_App_Details_Fragment details = new ZSFW_App_Details_Fragment();
        details.setArguments(args);
        activity.replaceFragment(0, details);
        Wait.until(() -> details.getView() != null && text(details, R.id.app_name).length() > 0);
        return details;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppsDetailsAndOpensItsPageInTheWebFragment() {
        ZSFW_App_Details_Fragment details = open(activity, server, "2", "/IntellQA/apps/fabu.html");
        assertEquals("上海发布", text(details, R.id.app_name));
        assertEquals("市政府新闻办", text(details, R.id.app_com));
        assertEquals("资讯 | 网页", text(details, R.id.app_type));
        assertEquals("市政府新闻办官方发布", text(details, R.id.app_desc));
        assertEquals("开发商：市政府新闻办", text(details, R.id.app_develop));
        assertEquals("更新日期：2015-04-20", text(details, R.id.app_update));
        assertEquals("版本：1.0", text(details, R.id.app_version));
        assertEquals("兼容性：所有浏览器", text(details, R.id.app_platform));
        assertEquals("需联网", text(details, R.id.app_warning));
        assertEquals(1, ((ViewPager) details.getView().findViewById(R.id.img_pager)).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) details.getView().findViewById(R.id.viewGroup)).getChildCount());
        Wait.until(() -> server.requests().containsAll(java.util.List.of("/IntellQA/images/app/2.png", "/IntellQA/images/app/2_a.png")));

        details.getView().findViewById(R.id.app_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment web = activity.getSupportFragmentManager().findFragmentByTag("Fragment_WEB");
        assertEquals(ZSFW_WebView_Fragment.class, web.getClass());
        assertEquals(R.id.tabcontent, ((ViewGroup) web.getView().getParent()).getId());
        assertEquals(server.base() + "/IntellQA/apps/fabu.html", web.getArguments().getString("url"));
        assertEquals("应用广场", text(web, R.id.titleTextView));
    }
}
