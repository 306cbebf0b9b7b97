package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.adapter.MainFragmentAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ErrorTip_WebView_FragmentTest {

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
    public void showsTheMessageInTabZeroAndBackRestoresTheTabsHome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainFragmentAdapter adapter = (MainFragmentAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        activity.gotoErrorWeb("网上办事", "数据加载出错，请稍后再试！", 0);
        Wait.until(() -> adapter.getItem(0) instanceof ErrorTip_WebView_Fragment
                && adapter.getItem(0).getView() != null);
        Fragment error = adapter.getItem(0);
        assertEquals("网上办事", ((TextView) error.getView().findViewById(R.id.titleTextView)).getText().toString());
        WebView web = (WebView) error.getView().findViewById(R.id.ztcx_wapweb);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<div class=\"tip\">数据加载出错，请稍后再试！</div>"));

        error.getView().findViewById(R.id.leftButton).performClick();
        Wait.until(() -> adapter.getItem(0) instanceof ZSFW_HomePage_Fragment
                && adapter.getItem(0).getView() != null);
    }
}
