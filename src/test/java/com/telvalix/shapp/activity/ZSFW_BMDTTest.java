/*
 * Tests the map-point search screen. It filters by district, by a type spinner, by a category
 * spinner whose entries depend on the chosen type, and by a keyword. Results come ten at a time.
 * open() builds the screen with an explicit intent and waits for the first ten rows. Besides the
 * main flow, several tests hold server.data()'s monitor to keep answers back. They check that a
 * page joins the list on the main thread, that a second "more" tap asks only once, that a late
 * page of an old search is dropped, and that only the last chosen type's categories are listed. An
 * answer whose code is not a number must open the error page without a crash.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.adapter.BMDTItemTypeAdapter;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_BMDTTest extends Screens {
    private ZSFW_BMDT open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZSFW_BMDT.class);
        ZSFW_BMDT activity = Robolectric.buildActivity(ZSFW_BMDT.class, intent).setup().get();
        // adapter_list stays null until the first answer is handled, so it has to be checked for
        // null before its count.
        Wait.until(() -> activity.adapter_list != null && activity.adapter_list.getCount() == 10);
        return activity;
    }

    @Test
    public void searchesByDistrictTypeCategoryAndKeywordPagesCallsAndMaps() {
        ZSFW_BMDT activity = open();
        GridView districts = (GridView) activity.findViewById(R.id.bmdt_location_gridview);
        assertEquals(5, districts.getAdapter().getCount());
        assertEquals("全部", text(districts.getAdapter().getView(0, null, districts), R.id.item_name));
        Spinner types = (Spinner) activity.findViewById(R.id.zsfw_bmdt_type1_spinner);
        // items() joins the spinner's entries with "|", so this checks all three types in order.
        assertEquals("全部|政府部门|公共服务", items(types));

        ListView list = (ListView) activity.findViewById(R.id.listdata);
        // Page two brings the list to 13. Row 0's call dialog shows the number without the area
        // prefix, and its map intent is centred on row 0's address.
        tapMore(list);
        Wait.until(() -> activity.adapter_list.getCount() == 13);
        View row = activity.adapter_list.getView(0, null, list);
        row.findViewById(R.id.makephone).performClick();
        assertEquals("拨打电话：63211111 ？", text(ShadowDialog.getLatestDialog(), R.id.tvDialogContent));
        row.findViewById(R.id.showmap).performClick();
        assertEquals("上海市黄浦区南京东路100号", setting(shadowOf(activity).getNextStartedActivity()).centerAddress);

        activity.findViewById(R.id.opencategory).performClick();
        Spinner categories = (Spinner) activity.findViewById(R.id.zsfw_bmdt_type2_spinner);
        // Picking the third type loads its categories asynchronously, so the category adapter may
        // still be null when the wait starts.
        types.setSelection(2);
        Wait.until(() -> categories.getAdapter() != null && "全部|医院|图书馆".equals(items(categories)));
        categories.setSelection(1);
        ((EditText) activity.findViewById(R.id.searchtext)).setText("徐汇");
        activity.findViewById(R.id.startsearch).performClick();
        // One MapSearch query carries every filter at once: area left empty, the type as dept, the
        // category, the keyword, start=1 and size=10.
        Wait.until(() -> server.requests().contains("/IntellQA/MapSearch.aspx?area=&dept=公共服务&category=医院&key=徐汇&start=1&size=10"));
        Wait.until(() -> activity.adapter_list.getCount() == 1);
        assertEquals("徐汇区中心医院", text(activity.adapter_list.getView(0, null, list), R.id.title));

        activity.findViewById(R.id.openlocation).performClick();
        // District index 4 adds area=310115 and keeps the other filters. With nothing found, the
        // screen toasts and the list is emptied.
        click(districts, 4);
        Wait.until(() -> server.requests().contains("/IntellQA/MapSearch.aspx?area=310115&dept=公共服务&category=医院&key=徐汇&start=1&size=10"));
        Wait.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.adapter_list.getCount());
    }

    @Test
    public void aPageJoinsTheListOnTheMainThread() throws InterruptedException {
        ZSFW_BMDT activity = open();
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            tapMore((ListView) activity.findViewById(R.id.listdata));
            Thread.sleep(300); // room for the footer to be shown again before the page is asked for
            idle();
        }
        handedOver();
        // The answer is in but the main looper has not run yet, so the list keeps 10 rows until
        // the page is handed to the main thread.
        assertEquals(10, activity.adapter_list.getCount());
        Wait.until(() -> activity.adapter_list.getCount() == 13);
    }

    @Test
    public void aSecondMoreWhileAPageLoadsAsksForItOnce() throws InterruptedException {
        ZSFW_BMDT activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listdata);
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            tapMore(list);
            idle();
            tapMore(list);
            idle();
        }
        Wait.until(() -> activity.adapter_list.getCount() >= 13);
        Thread.sleep(300); // room for a second answer to come in
        idle();
        // Exactly one request for page two (start=11), sent with every filter empty.
        assertEquals(1, requests("/IntellQA/MapSearch.aspx?area=&dept=&category=&key=&start=11").size());
        assertEquals(13, activity.adapter_list.getCount());
    }

    @Test
    public void aPageOfTheOldSearchThatComesLateIsDropped() throws InterruptedException {
        ZSFW_BMDT activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listdata);
        synchronized (server.data()) {
            // Page two is left open and then district 1 is chosen. That makes three MapSearch
            // requests, and the list must show only the new district's four rows.
            tapMore(list);
            idle();
            activity.findViewById(R.id.openlocation).performClick();
            click((GridView) activity.findViewById(R.id.bmdt_location_gridview), 1);
        }
        Wait.until(() -> requests("/IntellQA/MapSearch.aspx").size() == 3 && activity.adapter_list.getCount() >= 4);
        Thread.sleep(300); // room for the old page to come in
        idle();
        assertEquals("黄浦区行政服务中心,黄浦区第一税务所,黄浦区社会保险事务中心,南京东路派出所", rows(list, R.id.title));
    }

    @Test
    public void aTypeChosenWhileAnotherLoadsListsItsOwnCategoriesAlone() throws InterruptedException {
        ZSFW_BMDT activity = open();
        Spinner types = (Spinner) activity.findViewById(R.id.zsfw_bmdt_type1_spinner);
        Spinner categories = (Spinner) activity.findViewById(R.id.zsfw_bmdt_type2_spinner);
        activity.findViewById(R.id.opencategory).performClick();
        synchronized (server.data()) { // the stand-in answers once the second type is chosen
            // The first type's category request goes out and is held. The second type is chosen
            // while that request is still unanswered.
            types.setSelection(1);
            idle();
            Thread.sleep(300); // room for the first type's request to go out
            types.setSelection(2);
            idle();
        }
        awaitLoaders(BMDTItemTypeAdapter.class);
        idle();
        // Both answers arrive after the monitor is released, yet only the second type's categories
        // may be shown.
        assertEquals("全部|医院|图书馆", items(categories));
    }

    @Test
    public void aCodeThatIsNoNumberOpensTheErrorPage() throws IOException {
        // Every request gets a code that is not a number. The returned crash list must stay empty.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        ZSFW_BMDT activity = Robolectric.buildActivity(ZSFW_BMDT.class).setup().get();
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        Intent error = assertStarted(activity, ErrorTip_WebView_Activity.class);
        // The error screen is started with the date_error string as its "url" extra.
        assertEquals(activity.getString(R.string.date_error), error.getStringExtra("url"));
    }

    /**
     * Entries are joined in adapter order, with no separator before index 0. For example, "a",
     * "b", "c" becomes "a|b|c", and an empty adapter gives "".
     */
    private static String items(Spinner spinner) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : "|").append(spinner.getAdapter().getItem(i));
        }
        return s.toString();
    }
}
