package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.gson.JsonPrimitive;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_HomePage_FragmentTest extends Screens {
    private static final String PORTAL = "http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html";

    private static ShadowWebView portal(MainActivity activity) {
        Wait.until(() -> activity.findViewById(R.id.zsfw_wapweb) != null);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.zsfw_wapweb));
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null || !web.getLastLoadedUrl().startsWith("javascript:"));
        return web;
    }

    @Test
    public void loadsThePortalTheServerAllowsAndBackWalksItsPagesBeforeAskingToExit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = portal(activity);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(PORTAL + "?tt="));
        web.pushEntryToHistory(web.getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CommonDialog && exit.isShowing());
        exit.findViewById(R.id.btn_right_dialog).performClick();

        String link = "http://www.shanghai.gov.cn/nw2/nw32587/nw32598/nw32601/index.html";
        WebView view = (WebView) activity.findViewById(R.id.zsfw_wapweb);
        web.getWebViewClient().shouldOverrideUrlLoading(view, link);
        assertEquals(link, web.getLastLoadedUrl());
        web.pushEntryToHistory(link);
        activity.dispatchKeyEvent(back);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(exit.isShowing());
    }

    @Test
    public void aRefusedPortalShowsTheDateErrorTipAndNoNetworkTheErrorsPage() {
        server.data().getAsJsonArray("allowedHosts").remove(new JsonPrimitive("www.shanghai.gov.cn"));
        ShadowWebView web = portal(Robolectric.setupActivity(MainActivity.class));
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("数据加载出错，请稍后再试！") && !page.contains("%1$s"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        web = portal(Robolectric.setupActivity(MainActivity.class));
        assertTrue(web.getLastLoadedUrl().startsWith("file:///android_asset/html/errors.html"));
    }
}
