/*
 * Tests the ZJHD tab, with its fixed mailbox grid and its server-fed service grid, each opening
 * WebView_Activity, and the login token used by service pages. Mailbox cells open fixed paths
 * under one base address. Service cells open the login page with a token and, as goUrl, the
 * url-encoded target with a type parameter appended. The token tests call GetToken directly
 * through loginPage. They check the token's length, that no log message contains it, and that a
 * stored token is kept when a new fetch brings none.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.application.CNSHApplication;
import com.telvalix.shapp.constant.SHAppConstant;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ZJHD_HomePage_FragmentTest extends Screens {
    /**
     * Clicks the cell at position and returns the WebView_Activity intent it must start.
     */
    private static Intent tap(MainActivity activity, GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        return assertStarted(activity, WebView_Activity.class);
    }

    @Test
    public void mailboxesAndServerGridOpenTheirPages() {
        // This entry's Url already has a query, so the appended type must join it with & rather
        // than ?, as the last assertion expects.
        server.data().getAsJsonArray("applyList").get(8).getAsJsonObject().addProperty("Url", "/IntellQA/apply/chaxun.html?from=app");
        server.data().getAsJsonArray("applyList").get(7).getAsJsonObject().addProperty("Img", "1.5");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.Btn_Tab_ZJHD).performClick();
        GridView mailboxes = (GridView) activity.findViewById(R.id.zjhd_homepage_gridview);
        String[] titles = {"市委领导信箱", "市长信箱", "人民建议征集信箱", "投诉受理信箱", "市政府各委办局网上领导信箱", "各区政府网上领导信箱"};
        String[] urls = {"homePageCity/leadMailbox", "homePageCity/mayorMailbox", "writeLetter/writeLetterAgreement",
                "writeLetter/writeLetterAgreement", "homePageCity/weiBanList", "homePageCity/districtList"};
        // The six mailbox cells open in grid order; the two writing cells share one path.
        for (int i = 0; i < titles.length; i++) {
            Intent web = tap(activity, mailboxes, i);
            assertEquals(titles[i], web.getStringExtra("title"));
            assertEquals("http://mxf.sh.gov.cn/wechat/" + urls[i], web.getStringExtra("url"));
        }

        GridView services = (GridView) activity.findViewById(R.id.zjhd_homepage_gridview2);
        // The service grid fills from the server, so its three cells are awaited before tapping.
        Wait.until(() -> services.getChildCount() == 3);
        Intent web = tap(activity, services, 0);
        assertEquals("12345热线", web.getStringExtra("title"));
        // No token has been fetched in this test, so the expected url has an empty token value.
        String login = SHAppConstant.HOST_LOGIN + "login.html?token=&goUrl=";
        // The whole target, with its query, is encoded into goUrl, so its ?, = and / appear as
        // percent escapes.
        assertEquals(login + URLEncoder.encode(server.base() + "/IntellQA/apply/12345.html?type=12355", StandardCharsets.UTF_8),
                web.getStringExtra("url"));
        web = tap(activity, services, 2);
        assertEquals(login + URLEncoder.encode(server.base() + "/IntellQA/apply/chaxun.html?from=app&type=12355", StandardCharsets.UTF_8),
                web.getStringExtra("url"));
    }

    /** Asks the fragment for a login token and gives the page it opens. */
    private static Intent loginPage(MainActivity activity) {
        ((ZJHD_HomePage_Fragment) tab(activity, 1)).GetToken("12345热线", "http://mxf.sh.gov.cn/wechat/homePageCity/mayorMailbox");
        // A one-slot array lets the lambda keep the intent it finds, since a lambda can't assign a
        // local variable.
        Intent[] web = new Intent[1];
        Wait.until(() -> (web[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebView_Activity.class.getName(), web[0].getComponent().getClassName());
        return web[0];
    }

    @Test
    public void theLoginTokenOpensThePageAndStaysOutOfTheLog() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String url = loginPage(activity).getStringExtra("url");
        String token = CNSHApplication.getToken();
        // The fetched token is expected to be 32 characters long.
        assertEquals(32, token.length());
        assertTrue(url.startsWith(SHAppConstant.HOST_LOGIN + "login.html?token=" + token + "&goUrl="));
        // Every captured log message is scanned, and the message itself is the failure text, so a
        // leak shows the offending line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void anEmptyTokenFromTheServerKeepsTheStoredOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A token is stored before the fetch; the login url must still show token=stored
        // afterwards.
        CNSHApplication.setToken("stored");
        BackEnd.start().stop();
        assertTrue(loginPage(activity).getStringExtra("url").contains("login.html?token=stored&goUrl="));
    }
}
