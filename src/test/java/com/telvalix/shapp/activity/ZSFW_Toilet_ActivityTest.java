/*
 * Exercises the toilet screen against a fixed network location. It checks the nearby list with its
 * addresses, hours and distances, the map intents started from a row and from the title bar, and
 * the map screen they open. It also checks that rows reach the adapter only when the main looper
 * runs, and that a second fix leaves the map's position unchanged once the location client has
 * stopped. Each test sets the fix with locate before it builds the activity.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_Toilet_ActivityTest extends Screens {
    @Test
    public void listsTheNearestToiletsWithDistanceAndMapsThem() {
        // The fix must be in place before the activity is built; the map target asserted further
        // down is this same latitude, 31.2304.
        locate(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
        Context app = RuntimeEnvironment.getApplication();
        ZSFW_Toilet_Activity activity = Robolectric.buildActivity(ZSFW_Toilet_Activity.class, new Intent(app, ZSFW_Toilet_Activity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listdata);
        // The adapter is filled asynchronously, so the test polls until it holds the five expected
        // rows instead of asserting right after setup.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        ListAdapter adapter = list.getAdapter();
        // Passing a null convertView makes getView inflate a fresh row, so its texts can be read
        // without laying out the ListView.
        View first = adapter.getView(0, null, list);
        assertEquals("黄浦区人民大道1号(人民广场)", text(first, R.id.address));
        assertEquals("24小时", text(first, R.id.opentime));
        assertEquals("距离：140米", text(first, R.id.distance));
        assertEquals("黄浦区南京东路步行街中段", text(adapter.getView(1, null, list), R.id.address));
        assertEquals("浦东新区锦绣路1001号(世纪公园)", text(adapter.getView(4, null, list), R.id.address));

        // The row's map button starts a MapActivity intent whose Setting is read back with
        // setting(); its latitude 31.231 is the row's own point, not the located 31.2304, and its
        // zoom is 16.
        first.findViewById(R.id.showmap).performClick();
        MapActivity.Setting one = setting(shadowOf(activity).getNextStartedActivity());
        assertEquals(31.231f, one.fMapLat, 0f);
        assertEquals(16f, one.fMapZoom, 0f);

        // The title bar's right button opens the map for all rows; its longitude equals the
        // located 121.4737.
        activity.findViewById(R.id.rightButton).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(121.4737f, setting(all).fMapLng, 0f);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, all).setup().get();
        BaiduMap baiduMap = map(map);
        // There are as many overlays as list rows, and the info window built for the first marker
        // shows the same distance text as the first row.
        assertEquals(5, baiduMap.getOverlays().size());
        assertEquals(31.2304, baiduMap.getMapStatus().getTarget().getLatitude(), 1e-5);
        View window = window(baiduMap, 0);
        assertEquals("距离：140米", text(window, R.id.distance));
    }

    @Test
    public void theToiletsJoinTheListOnTheMainThread() throws InterruptedException {
        locate(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
        ZSFW_Toilet_Activity activity;
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            activity = Robolectric.buildActivity(ZSFW_Toilet_Activity.class).setup().get();
        }
        // After handedOver the adapter is still empty, and only idle(), which runs queued
        // main-looper work, brings it to five rows.
        handedOver();
        assertEquals(0, activity.adapter.getCount());
        idle();
        assertEquals(5, activity.adapter.getCount());
    }

    @Test
    public void aSecondFixLeavesTheMapItDestroysAlone() {
        locate(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
        ZSFW_Toilet_Activity activity = Robolectric.buildActivity(ZSFW_Toilet_Activity.class).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapsViewinF)).getMap();
        // Waiting for location data on the map means the first fix has been applied before the
        // second one is set.
        Wait.until(() -> map.getMyLocationData() != null);
        locate(LocationManager.NETWORK_PROVIDER, 31.2404, 121.4837);
        idle();
        // The client has stopped after the first fix, so the second fix at 31.2404 is not applied
        // and the map keeps 31.2304.
        assertFalse(activity.mLocClient.isStarted());
        assertEquals(31.2304, map.getMyLocationData().getLatitude(), 1e-6);
    }
}
