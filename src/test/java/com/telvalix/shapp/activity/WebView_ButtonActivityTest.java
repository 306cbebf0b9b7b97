/*
 * Robolectric tests of the article screen: it asks the server for the article, places its body in
 * an HTML template when there is one and otherwise loads the article's address, provided the
 * server allows that host. Its toolbar changes text zoom within fixed bounds and adds or removes
 * the article in DBManager's favourites, so each test starts from freshDatabase. Link handling
 * matches the general web screen: same-server links load in place and others open a new
 * WebView_Activity.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonPrimitive;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.dal.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebView_ButtonActivityTest extends Screens {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        freshDatabase();
    }

    /**
     * Opens the screen for one article id, with its title, its address on the test server and the
     * news type name; article "1" comes back with a body and "3" without.
     */
    private WebView_ButtonActivity open(String id) {
        Intent intent = new Intent(app, WebView_ButtonActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", "文章" + id);
        intent.putExtra("url", server.base() + "/IntellQA/WeiXinShow.aspx?id=" + id);
        intent.putExtra("typename", "申边政务");
        return Robolectric.buildActivity(WebView_ButtonActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheBodyInTheTemplateZoomsAndTogglesTheFavourite() {
        WebView_ButtonActivity activity = open("1");
        WebView view = (WebView) activity.findViewById(R.id.ztcx_wapweb);
        ShadowWebView web = shadowOf(view);
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null);
        // The body is shown through loadDataWithBaseURL inside the template's content div.
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<div id=\"content\"><p>市政府召开常务会议，研究部署近期重点工作。</p></div>"));

        activity.findViewById(R.id.fontImageButton).performClick();
        activity.findViewById(R.id.fontSizeAddImageButton).performClick();
        // From the WebSettings default of 100 one step adds 10, giving 110; twelve more would
        // reach 230 but stop at 200, and twenty steps down would reach 0 but stop at 50.
        assertEquals(110, view.getSettings().getTextZoom());
        for (int i = 0; i < 12; i++) activity.findViewById(R.id.fontSizeAddImageButton).performClick();
        assertEquals(200, view.getSettings().getTextZoom());
        for (int i = 0; i < 20; i++) activity.findViewById(R.id.fontSizeSubImageButton).performClick();
        assertEquals(50, view.getSettings().getTextZoom());

        // The collect button toggles: the first press stores the article with a toast, the second
        // removes it with another.
        activity.findViewById(R.id.collectImageButton).performClick();
        assertEquals("已加入收藏夹", ShadowToast.getTextOfLatestToast());
        assertTrue(DBManager.getInstance(app).checkstore("1"));
        activity.findViewById(R.id.collectImageButton).performClick();
        assertEquals("已移出收藏夹", ShadowToast.getTextOfLatestToast());
        assertFalse(DBManager.getInstance(app).checkstore("1"));
    }

    @Test
    public void withoutABodyLoadsTheArticleAddress() {
        WebView_ButtonActivity activity = open("3");
        WebView view = (WebView) activity.findViewById(R.id.ztcx_wapweb);
        ShadowWebView web = shadowOf(view);
        // With no body the view loads the article address exactly, with no tt added, after the
        // server was asked through news/action.do.
        Wait.until(() -> web.getLastLoadedUrl().equals(server.base() + "/IntellQA/WeiXinShow.aspx?id=3"));
        assertTrue(server.requests().contains("/IntellQA/news/action.do?id=3"));

        String same = server.base() + "/IntellQA/WeiXinShow.aspx?id=1";
        web.getWebViewClient().shouldOverrideUrlLoading(view, same);
        assertEquals(same, web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://blocked.example/page.html");
        assertEquals(same, web.getLastLoadedUrl());
        Intent next = assertStarted(activity, WebView_Activity.class);
        assertEquals("http://blocked.example/page.html", next.getStringExtra("url"));
    }

    @Test
    public void anArticleAddressTheServerRefusesShowsTheTipInsteadOfThePage() {
        // Removing the local host from the server's allowedHosts gets the article address refused,
        // so the webwiew_url_error tip is shown as data and the address is never loaded.
        server.data().getAsJsonArray("allowedHosts").remove(new JsonPrimitive("127.0.0.1"));
        WebView_ButtonActivity activity = open("3");
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.ztcx_wapweb));
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.webwiew_url_error)));
        assertFalse(web.getLastLoadedUrl().contains("WeiXinShow.aspx"));
    }
}
