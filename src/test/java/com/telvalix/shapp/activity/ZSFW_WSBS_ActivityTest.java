/*
 * Tests the online affairs screen, whose pages for categories, hot matters and search each have
 * their own list adapter. The first test walks through all of them. It toggles the category panel,
 * pages in with the footer and refreshes with the header, filters by a category, and checks that
 * hot matters are fetched once. It then searches with one match set and one no-match page, and
 * opens a matter's flow screen. The second test checks that choosing a second category while the
 * first is loading shows only the second one's matters. The third checks that a non-numeric code
 * in any answer sends both a loaded screen and a new one to the error page without throwing.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WSBS_ActivityTest extends Screens {
    /** Pulls or taps the header (position 0) or the footer (last) of an XListView. */
    static void pull(ListView list, int position) {
        // Clicking either end row runs the list's refresh or load-more action, and idleASecond
        // then lets its delayed work proceed before the caller polls the adapter.
        click(list, position);
        idleASecond();
    }

    @Test
    public void browsesSearchesAndOpensMatters() {
        // item_pid 10 selects the parent whose four categories and matters the assertions expect.
        ZSFW_WSBS_Activity activity = Robolectric.buildActivity(ZSFW_WSBS_Activity.class,
                new Intent().putExtra("item_pid", 10)).setup().get();
        assertEquals("个人办事", text(activity, R.id.titleTextView));
        // view1 is a private field read by reflection to reach the first page's category grid and
        // panel.
        View page1 = ReflectionHelpers.getField(activity, "view1");
        GridView types = page1.findViewById(R.id.zsfw_wsbs_item_gridview);
        ListView list = activity.wsbsListView1;
        Wait.until(() -> list.getAdapter().getCount() == 12); // header + 10 + footer
        assertEquals("全部,户籍办理,社会保障,教育", rows(types, R.id.item_name));
        View panel = page1.findViewById(R.id.zsfw_wsbs_item_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The type tab toggles the category panel: it is visible on arrival, hidden after this tap
        // and shown again after the next.
        activity.findViewById(R.id.wsbs_tab_type).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Tapping the footer at position 11 loads the next page, taking the adapter from 10 to 12
        // matters; tapping the header then refreshes back to the first 10.
        pull(list, 11);
        Wait.until(() -> activity.typeListAdapter.getCount() == 12);
        pull(list, 0);
        Wait.until(() -> activity.typeListAdapter.getCount() == 10);

        activity.findViewById(R.id.wsbs_tab_type).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Choosing category 2 reloads the list with only its four matters and hides the panel
        // again.
        click(types, 2);
        Wait.until(() -> activity.typeListAdapter.getCount() == 4);
        assertEquals("养老保险查询,医疗保险报销,失业登记,社保卡补办", rows(list, R.id.work_name));
        assertEquals(View.GONE, panel.getVisibility());

        // The hot tab fetches its list on the first visit; leaving and returning must not fetch
        // again, so only one hot request is recorded.
        activity.findViewById(R.id.wsbs_tab_hot).performClick();
        Wait.until(() -> activity.hotListAdapter.getCount() == 10);
        activity.findViewById(R.id.wsbs_tab_type).performClick();
        activity.findViewById(R.id.wsbs_tab_hot).performClick();
        idle();
        assertEquals(1, requests("/IntellQA/WorkHotInfo.aspx").size());
        assertTrue(rows(activity.wsbsListView2, R.id.work_name).startsWith("户口迁入申请,居住证办理,新生儿户口登记,养老保险查询"));

        activity.findViewById(R.id.wsbs_tab_query).performClick();
        View page3 = ReflectionHelpers.getField(activity, "view3");
        EditText key = page3.findViewById(R.id.txt_wsbs_search);
        // Any text in the search field shows the clear button; a search moves the pager to index 3
        // and lists the three matching matters.
        key.setText("户口");
        assertEquals(View.VISIBLE, page3.findViewById(R.id.ivDeleteText).getVisibility());
        page3.findViewById(R.id.btn_wsbs_search).performClick();
        Wait.until(() -> activity.queryListAdapter.getCount() == 3);
        ViewPager pager = activity.findViewById(R.id.zsfw_wsbs_viewpager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("户口迁入申请,新生儿户口登记,户口迁出", rows(activity.wsbsListView3, R.id.work_name));
        page3.findViewById(R.id.ivDeleteText).performClick();
        assertEquals(View.GONE, page3.findViewById(R.id.ivDeleteText).getVisibility());

        // The key holds angle brackets, so the no-match page must show it escaped as &lt; and &gt;
        // inside the key span, and the result list is hidden.
        key.setText("<护照>");
        page3.findViewById(R.id.btn_wsbs_search).performClick();
        WebView fail = ReflectionHelpers.getField(activity, "wapweb");
        Wait.until(() -> fail.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(fail).getLastLoadDataWithBaseURL().data.contains("没有找到与“<span class=\"key\">&lt;护照&gt;</span>”"));
        assertEquals(View.GONE, activity.wsbsListView3.getVisibility());

        // Position 1 is the first matter after the header, 1005, and tapping it opens the flow
        // screen with its id and name.
        click(list, 1);
        Intent flow = assertStarted(activity, ZSFW_WSBS_FLOW_Activity.class);
        assertEquals(1005, flow.getIntExtra("MatterId", 0));
        assertEquals("养老保险查询", flow.getStringExtra("MatterName"));
    }

    @Test
    public void aCategoryChosenWhileAnotherLoadsShowsItsOwnMattersAlone() {
        // Only create() runs here, so the first category answer comes in before the screen is
        // started or shown.
        ActivityController<ZSFW_WSBS_Activity> screen = Robolectric.buildActivity(ZSFW_WSBS_Activity.class,
                new Intent().putExtra("item_pid", 10)).create();
        ZSFW_WSBS_Activity activity = screen.get();
        View page1 = ReflectionHelpers.getField(activity, "view1");
        GridView types = page1.findViewById(R.id.zsfw_wsbs_item_gridview);
        answered("/IntellQA/WorkItemType.aspx", 1);
        assertEquals(types.getCount(), types.getAdapter().getCount()); // the categories wait for the grid to be told
        // Once the screen is started, resumed and visible, the first page of ten matters appears.
        screen.start().resume().visible();
        ListView list = activity.wsbsListView1;
        Wait.until(() -> shown(list) == 10);

        // Category 1 is chosen, and category 2 is chosen before any answer is handled; once three
        // WorkInfo answers are in, only category 2's four matters may show.
        click(types, 1);
        assertEquals(0, shown(list)); // the list is told it was cleared
        click(types, 2);
        answered("/IntellQA/WorkInfo.aspx", 3);
        assertEquals(shown(list), activity.typeListAdapter.getCount()); // both pages wait for the list to be told
        Wait.until(() -> shown(list) > 0); // and the first category's page is dropped
        assertEquals(4, shown(list));
        assertEquals("养老保险查询,医疗保险报销,失业登记,社保卡补办", rows(list, R.id.work_name));
    }

    @Test
    public void aCodeThatIsNoNumberOpensTheErrorPage() throws IOException {
        Intent intent = new Intent().putExtra("item_pid", 10);
        ZSFW_WSBS_Activity activity = Robolectric.buildActivity(ZSFW_WSBS_Activity.class, intent).setup().get();
        Wait.until(() -> shown(activity.wsbsListView1) == 10);
        // From here every request is answered with a code that is not a number, and the returned
        // list of throwables must stay empty.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        // Choosing a category makes the loaded screen fetch matters, while the new screen fetches
        // categories; both answers must lead to the error page.
        click((GridView) ReflectionHelpers.<View>getField(activity, "view1").findViewById(R.id.zsfw_wsbs_item_gridview), 2);
        ZSFW_WSBS_Activity again = Robolectric.buildActivity(ZSFW_WSBS_Activity.class, intent).setup().get();
        // workersEnded and idle let both screens' background loads finish and reach the main
        // thread before the checks.
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        for (ZSFW_WSBS_Activity screen : List.of(activity, again)) { // the matters, then the categories
            Intent error = assertStarted(screen, ErrorTip_WebView_Activity.class);
            assertEquals(screen.getString(R.string.date_error), error.getStringExtra("url"));
        }
    }
}
