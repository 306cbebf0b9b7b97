/*
 * Tests the news tab in MainActivity, a list fetched ten items per request, with a footer row that
 * loads more and a header row that refreshes. The tests cover paging, refreshing and opening an
 * item, and a late first page being asked for and listed only once. They also check that a page
 * asked for before a refresh is dropped, that a non-numeric code leaves the list empty, and that a
 * test fragment put in pager slot 2 shows the same list. newsList waits until the tab's list
 * exists and shows its first ten items.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_ButtonActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SBZW_HomePage_FragmentTest extends Screens {
    /**
     * Prefix of the news request, used to count and read those requests.
     */
    private static final String NEWS = "/IntellQA/WeiXinList.aspx?";

    private static ListView newsList(MainActivity activity) {
        // The list is created only once the tab is shown, so it may not exist at first.
        Wait.until(() -> activity.findViewById(R.id.sbzw_listview) != null);
        ListView list = (ListView) activity.findViewById(R.id.sbzw_listview);
        Wait.until(() -> shown(list) == 10);
        return list;
    }

    @Test
    public void newsPagesInRefreshesAndOpensAnItem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
        ListView list = newsList(activity);

        // The footer is the last row and must be on screen before it can be clicked, so the list
        // scrolls there first.
        list.setSelection(list.getCount() - 1);
        Wait.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View footer = list.getChildAt(list.getChildCount() - 1);
        // The footer asks for the next page with start=11 and size=10; its answer takes the shown
        // rows from 10 to 13, and the footer hides again.
        list.performItemClick(footer, list.getCount() - 1, 0);
        idleASecond();
        Wait.until(() -> shown(list) == 13);
        assertTrue(server.requests().contains("/IntellQA/WeiXinList.aspx?start=11&size=10"));
        Wait.until(() -> footer.findViewById(R.id.refreshable_list_footer).getVisibility() == View.GONE);

        list.setSelection(0);
        Wait.until(() -> list.getFirstVisiblePosition() == 0);
        // asked is the number of news requests before the refresh, so requests(NEWS).get(asked) is
        // exactly the refresh request, which starts again at start=1.
        int asked = requests(NEWS).size();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleASecond();
        Wait.until(() -> shown(list) == 10 && requests(NEWS).size() == asked + 1);
        assertEquals("/IntellQA/WeiXinList.aspx?start=1&size=10", requests(NEWS).get(asked));

        // The header count minus the first visible position is the child index of the first data
        // row on screen.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("市政府召开常务会议", text(row, R.id.sbzw_list_title));
        // Opening a row starts WebView_ButtonActivity with the item's id, title, show URL and type
        // name.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent open = assertStarted(activity, WebView_ButtonActivity.class);
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("市政府召开常务会议", open.getStringExtra("title"));
        assertEquals(server.base() + "/IntellQA/WeiXinShow.aspx?id=1", open.getStringExtra("url"));
        assertEquals("申边政务", open.getStringExtra("typename"));
    }

    @Test
    public void aFirstPageThatComesLateIsAskedOnceAndListedOnce() throws InterruptedException {
        MainActivity activity;
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            activity = Robolectric.setupActivity(MainActivity.class);
            activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
            // Two idle seconds while answers are held give any repeated request time to be sent.
            idleASecond();
            idleASecond();
        }
        ListView list = newsList(activity);
        Thread.sleep(300); // room for a second answer to come in
        idle();
        // Exactly one request and ten distinct titles show that the first page was neither asked
        // for nor added twice.
        assertEquals(1, requests(NEWS).size());
        assertEquals(10, new HashSet<>(Arrays.asList(rows(list, R.id.sbzw_list_title).split(","))).size());
        assertEquals(10, shown(list));
    }

    @Test
    public void aPageAskedBeforeARefreshIsDropped() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
        ListView list = newsList(activity);
        String first = rows(list, R.id.sbzw_list_title);
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            // The next page is asked for and the header is then clicked to refresh, both before
            // any answer is handled.
            tapMore(list);
            idleASecond();
            click(list, 0);
            idleASecond();
        }
        // Once three news answers are in, the page asked for before the refresh must be dropped,
        // so the list keeps its first ten titles.
        answered(NEWS, 3);
        idle();
        assertEquals(first, rows(list, R.id.sbzw_list_title));
        assertEquals(10, shown(list));
    }

    @Test
    public void aCodeThatIsNoNumberLeavesTheNewsEmpty() throws IOException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Every answer from here carries a non-numeric code, and the tab must open without an
        // exception and with no rows.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        assertEquals(0, shown((ListView) activity.findViewById(R.id.sbzw_listview)));
    }

    @Test
    public void theTestFragmentShowsTheListInAPagerSlot() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Slot 2 gets SBZW_HomePage_Test, and the tab button still shows a list whose first item
        // matches the usual first item.
        activity.replaceFragment(2, new SBZW_HomePage_Test());
        activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
        ListView list = newsList(activity);
        assertEquals("市政府召开常务会议", text(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()), R.id.sbzw_list_title));
    }
}
