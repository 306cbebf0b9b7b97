/*
 * Tests the error fragment that MainActivity puts into tab 0 through gotoErrorWeb. Plain text is
 * shown inside a tip div in the WebView under the given title, a web address is loaded as a page,
 * and the left button brings back the tab's home fragment.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorTip_WebView_FragmentTest extends Screens {
    @Test
    public void showsTheMessageInTabZeroAndBackRestoresTheTabsHome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.gotoErrorWeb("网上办事", "数据加载出错，请稍后再试！", 0);
        // The fragment swap is asynchronous, so the test waits for both the new fragment type and
        // its view.
        Wait.until(() -> tab(activity, 0) instanceof ErrorTip_WebView_Fragment && tab(activity, 0).getView() != null);
        Fragment error = tab(activity, 0);
        assertEquals("网上办事", text(error, R.id.titleTextView));
        WebView web = (WebView) error.getView().findViewById(R.id.ztcx_wapweb);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<div class=\"tip\">数据加载出错，请稍后再试！</div>"));

        // The left button puts ZSFW_HomePage_Fragment back into tab 0, and the wait again covers
        // both its type and its view.
        error.getView().findViewById(R.id.leftButton).performClick();
        Wait.until(() -> tab(activity, 0) instanceof ZSFW_HomePage_Fragment && tab(activity, 0).getView() != null);
    }

    @Test
    public void aWebAddressLoadsThePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A message that is an http address is loaded by URL instead of being wrapped in the tip
        // markup.
        activity.gotoErrorWeb("信访须知", "http://wsxf.sh.gov.cn/xfappold/xf-note.html", 0);
        Wait.until(() -> tab(activity, 0) instanceof ErrorTip_WebView_Fragment && tab(activity, 0).getView() != null);
        WebView web = (WebView) tab(activity, 0).getView().findViewById(R.id.ztcx_wapweb);
        assertEquals("http://wsxf.sh.gov.cn/xfappold/xf-note.html", shadowOf(web).getLastLoadedUrl());
    }
}
