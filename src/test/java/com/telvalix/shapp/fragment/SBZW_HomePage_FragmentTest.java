package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_ButtonActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class SBZW_HomePage_FragmentTest {
    private BackEnd server;

    @Before
    public void setUp() {
        server = BackEnd.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Rows the list shows (its own count, set when the adapter notifies it), header and footer left out. */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView newsList(MainActivity activity) {
        Wait.until(() -> activity.findViewById(R.id.sbzw_listview) != null);
        ListView list = (ListView) activity.findViewById(R.id.sbzw_listview);
        Wait.until(() -> rows(list) == 10);
        return list;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.sbzw_list_title)).getText().toString();
    }

    @Test
    public void newsPagesInRefreshesAndOpensAnItem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
        ListView list = newsList(activity);

        list.setSelection(list.getCount() - 1);
        Wait.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View footer = list.getChildAt(list.getChildCount() - 1);
        list.performItemClick(footer, list.getCount() - 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> rows(list) == 13);
        assertTrue(server.requests().contains("/IntellQA/WeiXinList.aspx?start=11&size=10"));
        Wait.until(() -> footer.findViewById(R.id.refreshable_list_footer).getVisibility() == View.GONE);

        list.setSelection(0);
        Wait.until(() -> list.getFirstVisiblePosition() == 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> rows(list) == 10);
        assertEquals("/IntellQA/WeiXinList.aspx?start=1&size=10", server.requests().get(server.requests().size() - 1));

        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals("市政府召开常务会议", title(row));
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebView_ButtonActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("市政府召开常务会议", open.getStringExtra("title"));
        assertEquals(server.base() + "/IntellQA/WeiXinShow.aspx?id=1", open.getStringExtra("url"));
        assertEquals("申边政务", open.getStringExtra("typename"));
    }

    @Test
    public void theTestFragmentShowsTheListInAPagerSlot() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.replaceFragment(2, new SBZW_HomePage_Test());
        activity.findViewById(R.id.Btn_Tab_SBZW).performClick();
        ListView list = newsList(activity);
        assertEquals("市政府召开常务会议", title(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())));
    }
}
