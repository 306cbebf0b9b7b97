/*
 * Tests the portal web view in tab slot 0. portal waits until the web view exists and has loaded
 * either inline data or a url that isn't javascript:. The tests then check the loaded address, how
 * Back and link clicks are handled, and the scan result. They also check that destroying the
 * activity stops the location client, and which page shows when the host is refused or there is no
 * network.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonPrimitive;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.MipcaActivityCapture;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_HomePage_FragmentTest extends Screens {
    private static final String PORTAL = "http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html";

    private static ShadowWebView portal(MainActivity activity) {
        Wait.until(() -> activity.findViewById(R.id.zsfw_wapweb) != null);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.zsfw_wapweb));
        // A javascript: url can be loaded first, so the wait passes only once a real page or
        // inline data has arrived.
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null || !web.getLastLoadedUrl().startsWith("javascript:"));
        return web;
    }

    @Test
    public void loadsThePortalTheServerAllowsAndBackWalksItsPagesBeforeAskingToExit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = portal(activity);
        // The portal url carries a ?tt= suffix; the actual url is the failure message.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(PORTAL + "?tt="));
        // With a single history entry Back can't go back in the web view, so it asks to exit
        // through a CommonDialog, which the right button then dismisses.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CommonDialog && exit.isShowing());
        exit.findViewById(R.id.btn_right_dialog).performClick();

        String link = "http://www.shanghai.gov.cn/nw2/nw32587/nw32598/nw32601/index.html";
        WebView view = (WebView) activity.findViewById(R.id.zsfw_wapweb);
        // A link on the allowed host loads in the same view; once it is in history, Back calls
        // goBack once instead of showing the dialog again.
        web.getWebViewClient().shouldOverrideUrlLoading(view, link);
        assertEquals(link, web.getLastLoadedUrl());
        web.pushEntryToHistory(link);
        activity.dispatchKeyEvent(back);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(exit.isShowing());

        // A link on another host leaves the view's url unchanged and opens in WebView_Activity
        // instead.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://blocked.example/page.html");
        assertEquals(link, web.getLastLoadedUrl());
        assertEquals("http://blocked.example/page.html", assertStarted(activity, WebView_Activity.class).getStringExtra("url"));
    }

    @Test
    public void aScannedAddressOpensInTheBrowser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        portal(activity);
        // The left button starts the scanner; the result fed back opens through a chooser whose
        // wrapped intent has fromSW=Y appended with &, since the address already has a query.
        tab(activity, 0).getView().findViewById(R.id.leftButton).performClick();
        Intent scan = assertStarted(activity, MipcaActivityCapture.class);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://zwdt.sh.gov.cn/zwdtSW/item.do?id=42"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://zwdt.sh.gov.cn/zwdtSW/item.do?id=42&fromSW=Y", view.getDataString());
    }

    @Test
    public void leavingTheMainScreenBeforeAFixStopsTheLocationClient() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        portal(controller.get());
        // The client is read from the fragment, so its state can still be checked after the
        // controller destroys the activity.
        LocationClient client = ((ZSFW_HomePage_Fragment) tab(controller.get(), 0)).mLocClient;
        assertTrue(client.isStarted());
        controller.destroy();
        assertFalse(client.isStarted());
    }

    @Test
    public void aRefusedPortalShowsTheDateErrorTipAndNoNetworkTheErrorsPage() {
        // Removing the host from the allowed list refuses the portal, so inline error html is
        // loaded instead of the url.
        server.data().getAsJsonArray("allowedHosts").remove(new JsonPrimitive("www.shanghai.gov.cn"));
        ShadowWebView web = portal(Robolectric.setupActivity(MainActivity.class));
        String page = web.getLastLoadDataWithBaseURL().data;
        // The tip must appear in the page with its %1$s placeholder filled in.
        assertTrue(page, page.contains("数据加载出错，请稍后再试！") && !page.contains("%1$s"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a fresh activity loads the bundled errors page.
        shadowOf(cm).setActiveNetworkInfo(null);
        web = portal(Robolectric.setupActivity(MainActivity.class));
        assertTrue(web.getLastLoadedUrl().startsWith("file:///android_asset/html/errors.html"));
    }
}
