/*
 * Robolectric tests of what ErrorTip_WebView_Activity's WebView loads for its url extra. The tests
 * cover a failed screen whose error message reaches the page as HTML, a web address, a local asset
 * while offline, and a message while offline, which shows the bundled errors page.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.telvalix.shapp.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ErrorTip_WebView_ActivityTest {

    /**
     * setup runs create, start and resume, so the WebView has already been asked to load when it
     * is returned for the shadow to inspect.
     */
    private static WebView page(Intent intent) {
        ErrorTip_WebView_Activity activity = Robolectric.buildActivity(ErrorTip_WebView_Activity.class, intent).setup().get();
        return (WebView) activity.findViewById(R.id.ztcx_wapweb);
    }

    @Test
    public void aScreenWhoseLoadFailsShowsItsMessageThroughTheTipPage() {
        // Stopping the BackEnd as soon as it starts leaves no server to answer, so ZSFW_BLDCX's
        // data load fails.
        BackEnd.start().stop();
        Context app = RuntimeEnvironment.getApplication();
        ZSFW_BLDCX caller = Robolectric.buildActivity(ZSFW_BLDCX.class, new Intent(app, ZSFW_BLDCX.class)).setup().get();
        // Idles the main looper until the calling screen finishes itself after starting the tip
        // page.
        Wait.until(caller::isFinishing);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("办理点查询", intent.getStringExtra("title"));
        // The message arrives as HTML passed to loadDataWithBaseURL, not as a loaded address, so
        // the check reads the data the page was given.
        String html = shadowOf(page(intent)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<title>提示</title>"));
        assertTrue(html.contains("<div class=\"tip\">数据加载出错，请稍后再试！</div>"));
    }

    @Test
    public void aWebAddressLoadsThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorTip_WebView_Activity.class).putExtra("title", "信访须知");
        intent.putExtra("url", "http://wsxf.sh.gov.cn/xfappold/xf-note.html");
        // A web address is loaded as it is.
        assertEquals("http://wsxf.sh.gov.cn/xfappold/xf-note.html", shadowOf(page(intent)).getLastLoadedUrl());
    }

    @Test
    public void aLocalFileLoadsEvenOfflineAndAMessageOfflineShowsTheErrorsPage() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, ErrorTip_WebView_Activity.class).putExtra("title", "关于我们");
        intent.putExtra("url", "file:///android_asset/html/appsuggest.html");
        assertEquals("file:///android_asset/html/appsuggest.html", shadowOf(page(intent)).getLastLoadedUrl());
        // Reuses the same intent with the url extra replaced by message text. Offline, the page
        // loads the bundled errors page, not HTML built from the message as in the first test.
        intent.putExtra("url", "数据加载出错，请稍后再试！");
        assertEquals("file:///android_asset/html/errors.html", shadowOf(page(intent)).getLastLoadedUrl());
    }
}
