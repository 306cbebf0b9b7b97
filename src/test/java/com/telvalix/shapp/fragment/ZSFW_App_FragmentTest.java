/*
 * Tests the app catalogue list in tab slot 0. It covers paging through the server's apps ten at a
 * time, searching by button or Enter, and opening an app's details, download or web page. It also
 * covers how refresh, leaving early and bad answers behave. Helpers read the XListView and its
 * wrapped adapter and build rows through getView, so titles and footer state can be read without
 * layout. Request counts to Application.aspx show when paging stops asking, and the footer's
 * visibility shows whether load-more is still offered.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.activity.ZSFW_APP_Details_Activity;
import com.telvalix.shapp.widget.XListView;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_App_FragmentTest extends Screens {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private XListView list() {
        // Null until the fragment's view exists; shown() then reports -1, so waits keep polling
        // instead of failing.
        return (XListView) activity.findViewById(R.id.app_list);
    }

    private BaseAdapter apps() {
        // The list's adapter wraps the rows with header and footer views; the inner adapter holds
        // only the app rows.
        return (BaseAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private int shown() {
        return list() == null ? -1 : shown(list());
    }

    /** Whether the list offers to load more: its footer shows. */
    private boolean offersMore() {
        // The footer is the last item of the wrapping adapter, so it is built at count - 1.
        View footer = list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list());
        return footer.findViewById(R.id.refreshable_list_footer).getVisibility() == View.VISIBLE;
    }

    private View row(int i) {
        return apps().getView(i, null, list());
    }

    /** A row's title; getView gives the row's views the app's id, so they are found by place. */
    private static TextView title(View row) {
        // The title is the first child of the row's second child, so a change to the row layout
        // breaks this path.
        return (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
    }

    private String title(int i) {
        return title(row(i)).getText().toString();
    }

    private int appRequests() {
        return requests("/IntellQA/Application.aspx").size();
    }

    private void loadMore() {
        list().startGetMore();
        idleASecond();
    }

    private void search(TextView word, String text, boolean enter) {
        word.setText(text);
        if (enter) {
            // Enter is sent as a down and up pair; the other path clicks the go button instead.
            word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            activity.findViewById(R.id.btn_go).performClick();
        }
    }

    @Test
    public void pagesSearchesAndOpensApps() {
        JsonArray apps = server.data().getAsJsonArray("apps");
        // Seven copies of entry 5, with ids 14 to 20, make the second page full and end it with
        // the copy whose id is 20.
        for (int id = 14; id <= 20; id++) {
            JsonObject app = apps.get(5).getAsJsonObject().deepCopy();
            app.addProperty("Id", String.valueOf(id));
            app.addProperty("Title", "应用" + id);
            apps.add(app);
        }
        activity.replaceFragment(0, new ZSFW_App_Fragment());
        Wait.until(() -> shown() == 10);
        assertEquals("随申办", title(0));
        // The first request asks from start=1 with size 10 and an empty key.
        assertTrue(server.requests().contains("/IntellQA/Application.aspx?type=0&start=1&size=10&key="));
        loadMore();
        // Ten rows per page: the first request fills rows 1 to 10 and the second brings the count
        // to 20.
        Wait.until(() -> shown() == 20 && appRequests() == 2);
        assertEquals("应用20", title(19));
        assertTrue(offersMore());
        loadMore();
        Wait.until(() -> !offersMore()); // code 1 for start=21 ends paging
        assertTrue(server.requests().contains("/IntellQA/Application.aspx?type=0&start=21&size=10&key="));
        // After paging has ended, a further loadMore must not ask again: the count stays at 3
        // requests and 20 rows.
        loadMore();
        assertEquals(3, appRequests());
        assertEquals(20, shown());

        TextView word = (TextView) activity.findViewById(R.id.btn_seek);
        // Each search replaces the list, whether run by the button or by Enter; an empty word
        // brings back the first page of ten.
        search(word, "公", false);
        Wait.until(() -> shown() == 2 && title(1).equals("上海公积金"));
        search(word, "地铁", true);
        Wait.until(() -> shown() == 1 && title(0).equals("上海地铁"));
        search(word, "公", true);
        Wait.until(() -> shown() == 2 && title(0).equals("上海公交"));
        search(word, "", false);
        Wait.until(() -> shown() == 10);

        ViewGroup first = (ViewGroup) row(0);
        View icon = ((ViewGroup) first.getChildAt(0)).getChildAt(1);
        // The icon, the title and the title's sibling must all open the same details activity with
        // the first app's id, title, logo and download url.
        for (View tap : new View[] {icon, title(first), ((ViewGroup) title(first).getParent()).getChildAt(1)}) {
            tap.performClick();
            Intent details = assertStarted(activity, ZSFW_APP_Details_Activity.class);
            assertEquals("1", details.getStringExtra("appId"));
            assertEquals("应用广场", details.getStringExtra("title"));
            assertEquals(server.base() + "/IntellQA/images/app/1.png", details.getStringExtra("logoImg"));
            assertEquals(server.base() + "/IntellQA/download/suishenban.apk", details.getStringExtra("url"));
        }
        // For the first row, whose Url is an apk, the third child starts ACTION_VIEW on that file;
        // for the second row, whose Url is a web page, it starts WebView_Activity.
        first.getChildAt(2).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.base() + "/IntellQA/download/suishenban.apk", download.getDataString());
        ((ViewGroup) row(1)).getChildAt(2).performClick();
        Intent web = assertStarted(activity, WebView_Activity.class);
        assertEquals(server.base() + "/IntellQA/apps/fabu.html", web.getStringExtra("url"));
    }

    @Test
    public void oneEnterSearchesOnceAndASearchAfterAShortOnePagesToAllMatches() {
        activity.replaceFragment(0, new ZSFW_App_Fragment());
        Wait.until(() -> shown() == 10);
        TextView word = (TextView) activity.findViewById(R.id.btn_seek);
        for (boolean enter : new boolean[] {true, false}) { // the short search by one way, the long one by the other
            // Requests are counted from here, so each round checks its own three: the short
            // search, the long search and its second page.
            int asked = appRequests();
            search(word, "公", enter);
            Wait.until(() -> shown() == 2 && !offersMore());
            search(word, "上海", !enter); // 11 titles and one remark
            Wait.until(() -> shown() == 10 && offersMore());
            loadMore();
            // Twelve matches arrive over two pages, 10 and then 2, after which the footer hides.
            Wait.until(() -> shown() == 12 && !offersMore() && appRequests() == asked + 3);
            Set<String> titles = new HashSet<>();
            // Twelve distinct titles show that the second page added new rows rather than
            // repeating the first.
            for (int i = 0; i < 12; i++) {
                titles.add(title(i));
            }
            assertEquals(12, titles.size());
        }
    }

    @Test
    public void aSearchThatFindsNothingEmptiesTheList() {
        activity.replaceFragment(0, new ZSFW_App_Fragment());
        Wait.until(() -> shown() == 10);
        TextView word = (TextView) activity.findViewById(R.id.btn_seek);
        search(word, "zzz", false);
        // A search with no match must ask the server and empty the list; the repeat after a match
        // must clear it again with the fourth request.
        Wait.until(() -> appRequests() == 2 && shown() == 0);
        search(word, "公", true);
        Wait.until(() -> shown() == 2);
        search(word, "zzz", true);
        Wait.until(() -> appRequests() == 4 && shown() == 0);
    }

    @Test
    public void leavingBeforeThePageArrivesIsNoCrash() {
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            place(activity, new ZSFW_App_Fragment());
            place(activity, new ZSFW_HomePage_Fragment()); // as the list's back button does
        }
        // Exactly one request, sent before the switch, must reach the server.
        Wait.until(() -> appRequests() == 1);
        workersEnded();
        idle();
        assertEquals(ZSFW_HomePage_Fragment.class, tab(activity, 0).getClass());
    }

    @Test
    public void aRefreshLeavesLoadMoreOn() {
        activity.replaceFragment(0, new ZSFW_App_Fragment());
        Wait.until(() -> shown() == 10);
        list().startRefresh(); // asks the last ten again
        idleASecond();
        Wait.until(() -> appRequests() == 2);
        workersEnded();
        idle();
        loadMore();
        // Loading more after the refresh must still work, ending at 13 rows with no footer, so the
        // refresh left paging on.
        Wait.until(() -> shown() == 13 && !offersMore());
    }

    @Test
    public void aCodeThatIsNoNumberLeavesTheSearchEmpty() throws IOException {
        activity.replaceFragment(0, new ZSFW_App_Fragment());
        Wait.until(() -> shown() == 10);
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        TextView word = (TextView) activity.findViewById(R.id.btn_seek);
        // Both ways of searching run against the bad answer; neither may crash, and the list ends
        // empty.
        search(word, "公", false);
        search(word, "公", true);
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        assertEquals(0, shown());
    }
}
