/*
 * Checks the web-view fragment that shows an app's page, opened the way the app opens it: through
 * the details screen and its download button. openPage returns the fragment found under the
 * "Fragment_WEB" tag. The test checks the URL it loads, that JavaScript is on, that going back
 * removes it, and the switch to the error page for an answer with no body.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WebView_FragmentTest extends Screens {
    /**
     * ERRORS is the bundled page the web view must end on when an answer has no body.
     */
    private static final String ERRORS = "file:///android_asset/html/errors.html";
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** The app's page, opened by the download button of its details, as the only caller does. */
    private Fragment openPage(String appId, String url) {
        // openDetails builds the details screen for appId and url; clicking app_down adds the web
        // fragment, and idle runs that transaction before the tag lookup.
        openDetails(activity, appId, url).getView().findViewById(R.id.app_down).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("Fragment_WEB");
    }

    @Test
    public void loadsItsPageShowsErrorsForAnEmptyBodyAndGoesBack() {
        Fragment page = openPage("2", "/IntellQA/apps/fabu.html");
        WebView web = (WebView) page.getView().findViewById(R.id.ztcx_wapweb);
        // The relative url is joined to the server base before it is loaded.
        assertEquals(server.base() + "/IntellQA/apps/fabu.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // After the server has received the request, the last loaded URL must still be the page,
        // so an answer with a body never switches to the error page.
        Wait.until(() -> server.requests().contains("/IntellQA/apps/fabu.html"));
        assertEquals(server.base() + "/IntellQA/apps/fabu.html", shadowOf(web).getLastLoadedUrl());

        page.getView().findViewById(R.id.leftButton).performClick();
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Back removes the tagged fragment, so the second openPage finds a new one.
        assertNull(fm.findFragmentByTag("Fragment_WEB"));

        // an address whose answer has no body (a news item the server does not have)
        WebView empty = (WebView) openPage("2", "/IntellQA/news/action.do?id=0").getView().findViewById(R.id.ztcx_wapweb);
        // The error page is loaded only after the empty answer arrives, so the URL is polled.
        Wait.until(() -> ERRORS.equals(shadowOf(empty).getLastLoadedUrl()));
    }
}
