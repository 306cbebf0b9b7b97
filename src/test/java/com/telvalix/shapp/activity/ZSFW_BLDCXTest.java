/*
 * Tests the service-point search screen, which lists points by district and by industry ten rows
 * at a time and has a "more" footer. open() reaches the screen the way a portal page does, through
 * the web screen's JavaScript bridge object, and then waits for the first ten rows. The tests
 * cover filtering, paging to the end, calling a point through a confirm dialog, and opening one
 * point or all points on the map. They also check the toasts for rows without a phone or an
 * address, and three timing cases. In the timing cases the test holds server.data()'s monitor to
 * keep answers back while it acts.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_BLDCXTest extends Screens {
    /** A page of the portal calls wditObj.gotoHandleSearch(); the screen it opens, started as the bridge starts it. */
    private ZSFW_BLDCX open() {
        // The url is a page bundled with the app. The bridge method is then called directly
        // instead of from JavaScript.
        Intent page = new Intent().putExtra("title", "办事").putExtra("url", "file:///android_asset/html/appsuggest.html");
        WebView_Activity web = Robolectric.buildActivity(WebView_Activity.class, page).setup().get();
        web.jsInterface.gotoHandleSearch();
        // The screen is built from the very intent the bridge started, so it sees the extras the
        // bridge set.
        Intent intent = assertStarted(web, ZSFW_BLDCX.class);
        ZSFW_BLDCX activity = Robolectric.buildActivity(ZSFW_BLDCX.class, intent).setup().get();
        // adapter_list stays null until the first answer is handled, so it has to be checked for
        // null before its count.
        Wait.until(() -> activity.adapter_list != null && activity.adapter_list.getCount() == 10);
        return activity;
    }

    @Test
    public void searchesPointsByDistrictAndIndustryPagesCallsAndMaps() {
        ZSFW_BLDCX activity = open();
        GridView districts = (GridView) activity.findViewById(R.id.bldcx_location_gridview);
        GridView industries = (GridView) activity.findViewById(R.id.bldcx_category_gridview);
        assertEquals(5, districts.getAdapter().getCount());
        assertEquals("全部", text(districts.getAdapter().getView(0, null, districts), R.id.item_name));
        assertEquals("税务", text(industries.getAdapter().getView(1, null, industries), R.id.item_name));

        ListView list = (ListView) activity.findViewById(R.id.listdata);
        // The second page adds three rows, for 13 in all. A further tap has nothing left to load
        // and shows the all-loaded toast.
        tapMore(list);
        Wait.until(() -> activity.adapter_list.getCount() == 13);
        tapMore(list);
        Wait.until(() -> "数据已全部加载".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.opencategory).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bmdt_category_linear).getVisibility());
        // Choosing an industry starts a new search from start=1 with id=01&type=2. It replaces the
        // list with two rows and hides the menu panel.
        click(industries, 1);
        Wait.until(() -> server.requests().contains("/IntellQA/PointSearch.aspx?id=01&type=2&start=1&size=10"));
        Wait.until(() -> activity.adapter_list.getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.title_menu_list).getVisibility());

        activity.findViewById(R.id.openlocation).performClick();
        // The district chosen next narrows the list to three rows, and row 0 shows the first
        // result's title and phone.
        click(districts, 2);
        Wait.until(() -> activity.adapter_list.getCount() == 3);
        View row = activity.adapter_list.getView(0, null, list);
        assertEquals("徐汇区行政服务中心", text(row, R.id.title));
        assertEquals("021-64871111", text(row, R.id.phonenum));

        // The dialog shows the number without its "021-" prefix, and the call intent dials that
        // shortened number as a tel: URI.
        row.findViewById(R.id.makephone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打电话：64871111 ？", text(dialog, R.id.tvDialogContent));
        dialog.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:64871111", call.getDataString());

        row.findViewById(R.id.showmap).performClick();
        // setting() reads the MapActivity.Setting out of the started intent. A single row gives
        // zoom 14, centred on its address, with its one marker.
        MapActivity.Setting one = setting(shadowOf(activity).getNextStartedActivity());
        assertEquals("上海市徐汇区漕溪北路500号", one.centerAddress);
        assertEquals(14f, one.fMapZoom, 0f);
        assertEquals("021-64871111", ((MapActivity.ContactEntity) one.markers.get(0)).tel);

        // The right button maps every row in the list: three markers at zoom 12.
        activity.findViewById(R.id.rightButton).performClick();
        MapActivity.Setting all = setting(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, all.markers.size());
        assertEquals(12f, all.fMapZoom, 0f);
    }

    @Test
    public void rowsWithoutPhoneOrAddressToast() {
        ZSFW_BLDCX activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listdata);
        // On the first page, row 2 has no phone and row 8 has no address. Each tap only toasts, so
        // no activity may be started.
        View noPhone = activity.adapter_list.getView(2, null, list);
        noPhone.findViewById(R.id.makephone).performClick();
        assertEquals("没有电话信息", ShadowToast.getTextOfLatestToast());
        View noAddress = activity.adapter_list.getView(8, null, list);
        noAddress.findViewById(R.id.showmap).performClick();
        assertEquals("没有地址信息", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void rowsJoinTheListsOnTheMainThread() throws InterruptedException {
        // The screen is built without the bridge's intent, while answers are held back so that
        // none of them arrives during setup.
        ZSFW_BLDCX activity;
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            activity = Robolectric.buildActivity(ZSFW_BLDCX.class).setup().get();
        }
        // The answer is in but the main looper has not run yet, so the district and category lists
        // must still hold their single first entry. The rows have to be added on the main thread.
        handedOver();
        assertEquals(1, activity.adapter_location.getCount());
        assertEquals(1, activity.adapter_category.getCount());
        Wait.until(() -> activity.adapter_list != null && activity.adapter_list.getCount() == 10);
        synchronized (server.data()) {
            tapMore((ListView) activity.findViewById(R.id.listdata));
            Thread.sleep(300); // room for the footer to be shown again before the page is asked for
            idle();
        }
        handedOver();
        // Page two follows the same rule: the list keeps 10 rows until the main thread takes the
        // page, and then grows to 13.
        assertEquals(10, activity.adapter_list.getCount());
        Wait.until(() -> activity.adapter_list.getCount() == 13);
    }

    @Test
    public void aSecondMoreWhileAPageLoadsAsksForItOnce() throws InterruptedException {
        ZSFW_BLDCX activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listdata);
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            // The second tap comes while the first page-two request is still unanswered. Only one
            // request for start=11 may go out, and the list grows by one page only.
            tapMore(list);
            idle();
            tapMore(list);
            idle();
        }
        Wait.until(() -> activity.adapter_list.getCount() >= 13);
        Thread.sleep(300); // room for a second answer to come in
        idle();
        assertEquals(1, requests("/IntellQA/PointSearch.aspx?id=0&type=1&start=11").size());
        assertEquals(13, activity.adapter_list.getCount());
    }

    @Test
    public void aPageOfTheOldSearchThatComesLateIsDropped() throws InterruptedException {
        ZSFW_BLDCX activity = open();
        ListView list = (ListView) activity.findViewById(R.id.listdata);
        synchronized (server.data()) {
            // Page two is left open and then an industry is chosen, which makes three PointSearch
            // requests in all.
            tapMore(list);
            idle();
            activity.findViewById(R.id.opencategory).performClick();
            click((GridView) activity.findViewById(R.id.bldcx_category_gridview), 1);
        }
        Wait.until(() -> requests("/IntellQA/PointSearch.aspx").size() == 3 && activity.adapter_list.getCount() >= 2);
        Thread.sleep(300); // room for the old page to come in
        idle();
        // Only the new search's two titles may be listed, so the old search's page two, which
        // arrives late, must not have been added.
        assertEquals("黄浦区第一税务所,徐汇区税务所", rows(list, R.id.title));
    }
}
