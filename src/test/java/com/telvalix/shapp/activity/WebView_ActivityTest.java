/*
 * Robolectric tests of the general web screen: it loads the address from its intent with a tt
 * parameter added, keeps links to the same server inside the view and opens links to other hosts
 * in a new screen with the same title. It also shows an error page for an address the server
 * rejects and finishes at once on an empty one. The start helper returns the lifecycle controller
 * for tests that drive teardown, and open returns just the activity.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebView_ActivityTest extends Screens {
    /**
     * Builds and sets up the activity with a fixed title and the given address; setup runs create
     * through resume.
     */
    private static ActivityController<WebView_Activity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebView_Activity.class);
        intent.putExtra("title", "事项列表");
        intent.putExtra("url", url);
        return Robolectric.buildActivity(WebView_Activity.class, intent).setup();
    }

    private static WebView_Activity open(String url) {
        return start(url).get();
    }

    @Test
    public void loadsACheckedPageSearchesTheMatterListAndGoesBack() {
        String list = server.base() + "/hall/matter_list.html?id=3&dept=HuangPu";
        WebView_Activity activity = open(list);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.ztcx_wapweb));
        // The list address already has a query, so tt is appended with &; the load is
        // asynchronous, hence the polling.
        Wait.until(() -> web.getLastLoadedUrl().startsWith(list + "&tt="));
        View search = activity.findViewById(R.id.rightButton);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Search swaps matter_list for matter_sel, keeping the id and dept parameters and adding a
        // fresh tt.
        search.performClick();
        assertTrue(web.getLastLoadedUrl().startsWith(server.base() + "/hall/matter_sel.html?id=3&dept=HuangPu&tt="));

        activity.findViewById(R.id.leftButton).performClick();
        // The back button finishes with result code 500.
        assertEquals(500, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInANewCheckedScreen() {
        WebView_Activity activity = open(server.base() + "/hall/index.html");
        WebView view = (WebView) activity.findViewById(R.id.ztcx_wapweb);
        ShadowWebView web = shadowOf(view);
        Wait.until(() -> web.getLastLoadedUrl().contains("tt="));
        String same = server.base() + "/hall/app/StateSearch.jsp";
        // A link on the same server loads in place exactly as given, with no tt added.
        web.getWebViewClient().shouldOverrideUrlLoading(view, same);
        assertEquals(same, web.getLastLoadedUrl());

        // A link to another host leaves the current page unchanged and opens a new screen that
        // inherits the title.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://blocked.example/page.html");
        assertEquals(same, web.getLastLoadedUrl());
        Intent next = assertStarted(activity, WebView_Activity.class);
        assertEquals("http://blocked.example/page.html", next.getStringExtra("url"));
        assertEquals("事项列表", next.getStringExtra("title"));
    }

    @Test
    public void leavingBeforeAFixStopsTheLocationClient() {
        // The location client starts during setup and must be stopped on destroy even when no fix
        // ever arrived.
        ActivityController<WebView_Activity> controller = start(server.base() + "/hall/index.html");
        LocationClient client = controller.get().mLocClient;
        assertTrue(client.isStarted());
        controller.destroy();
        assertFalse(client.isStarted());
    }

    @Test
    public void refusesAnEmptyAddressAndShowsTheErrorPageForOneTheServerRejects() {
        // An empty address is refused at once: the screen finishes and shows a toast.
        assertTrue(open("").isFinishing());
        assertEquals("无效地址!", ShadowToast.getTextOfLatestToast());

        WebView_Activity activity = open("http://blocked.example/matter_list.html");
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.ztcx_wapweb));
        // A host the server rejects is not loaded; the error text arrives as loaded data, and the
        // search button stays hidden.
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.date_error)));
        assertEquals(View.GONE, activity.findViewById(R.id.rightButton).getVisibility());
    }
}
