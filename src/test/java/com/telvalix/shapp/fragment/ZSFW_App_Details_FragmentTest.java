/*
 * Tests the app-details fragment: the fields it fills from the server for an app id, its image
 * pager and indicator, the button that swaps in the web fragment, and two failure cases. The
 * details helper builds the fragment with appId and logoImg arguments, as the catalogue would. The
 * failure tests either hold the server's data lock while switching fragments or make every answer
 * carry a non-numeric code. Then they wait for background work and check that nothing crashed.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_App_Details_FragmentTest extends Screens {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void showsTheAppsDetailsAndOpensItsPageInTheWebFragment() {
        ZSFW_App_Details_Fragment details = openDetails(activity, "2", "/IntellQA/apps/fabu.html");
        assertEquals("上海发布", text(details, R.id.app_name));
        assertEquals("市政府新闻办", text(details, R.id.app_com));
        assertEquals("资讯 | 网页", text(details, R.id.app_type));
        assertEquals("市政府新闻办官方发布", text(details, R.id.app_desc));
        assertEquals("开发商：市政府新闻办", text(details, R.id.app_develop));
        assertEquals("更新日期：2015-04-20", text(details, R.id.app_update));
        assertEquals("版本：1.0", text(details, R.id.app_version));
        assertEquals("兼容性：所有浏览器", text(details, R.id.app_platform));
        assertEquals("需联网", text(details, R.id.app_warning));
        // One pager page and one indicator dot match the single detail image that is fetched
        // beside the logo, as the requests awaited below show.
        assertEquals(1, ((ViewPager) details.getView().findViewById(R.id.img_pager)).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) details.getView().findViewById(R.id.viewGroup)).getChildCount());
        Wait.until(() -> server.requests().containsAll(java.util.List.of("/IntellQA/images/app/2.png", "/IntellQA/images/app/2_a.png")));

        // The download button of a web app opens the page inside the app rather than starting
        // another activity.
        details.getView().findViewById(R.id.app_down).performClick();
        idle();
        Fragment web = activity.getSupportFragmentManager().findFragmentByTag("Fragment_WEB");
        assertEquals(ZSFW_WebView_Fragment.class, web.getClass());
        // The web fragment must sit in the main tab content container under the tag Fragment_WEB,
        // get the full page url as its argument and show the catalogue's title.
        assertEquals(R.id.tabcontent, ((ViewGroup) web.getView().getParent()).getId());
        assertEquals(server.base() + "/IntellQA/apps/fabu.html", web.getArguments().getString("url"));
        assertEquals("应用广场", text(web, R.id.titleTextView));
    }

    /** The details of an app, with the arguments the catalogue gives them. */
    private ZSFW_App_Details_Fragment details(String appId) {
        // appId selects the details request and logoImg is built from the same id; for example, id
        // 2 gives images/app/2.png under the server base.
        Bundle args = new Bundle();
        args.putString("appId", appId);
        args.putString("logoImg", server.base() + "/IntellQA/images/app/" + appId + ".png");
        ZSFW_App_Details_Fragment details = new ZSFW_App_Details_Fragment();
        details.setArguments(args);
        return details;
    }

    @Test
    public void leavingBeforeTheDetailsArriveIsNoCrash() {
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            place(activity, details("2"));
            place(activity, new ZSFW_App_Fragment()); // as the details' back button does
        }
        // After the lock is released, the request sent before the switch is answered; exactly one
        // details request must be seen.
        Wait.until(() -> requests("/IntellQA/ApplicationDetails.aspx").size() == 1);
        // Letting the workers and the main looper finish delivers the late answer to a fragment
        // that is already gone, which must leave the catalogue in slot 0.
        workersEnded();
        idle();
        assertEquals(ZSFW_App_Fragment.class, tab(activity, 0).getClass());
    }

    @Test
    public void aCodeThatIsNoNumberLeavesTheDetailsUnfilled() throws IOException {
        // From here every answer has a non-numeric code; the returned list collects any throwables
        // raised meanwhile and must stay empty.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        ZSFW_App_Details_Fragment details = place(activity, details("2"));
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        // With no usable answer the name field stays empty.
        assertEquals("", text(details, R.id.app_name));
    }
}
