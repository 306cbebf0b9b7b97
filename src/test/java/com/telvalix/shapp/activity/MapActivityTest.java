/*
 * Robolectric tests that drive the map screen end to end: a GPS fix and a page's JavaScript call
 * open it, the activity geocodes each contact address through the test server, places one marker
 * per contact and centres the camera on a geocoded point. Each marker's info window offers a phone
 * tap that asks for confirmation before dialling. The tests also check the location-mode button
 * cycle, the marker for an address the geocoder cannot resolve, that the camera move waits for the
 * main looper, and that locating stops when the screen is torn down. The Screens base supplies the
 * server whose requests() are checked, plus helpers such as map, window and idle.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.constant.SHAppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends Screens {

    @Test
    public void showsThePagesPointGeocodedCallsItAndCyclesTheLocationMode() {
        // The fix is set before the map opens, because the test later expects the my-location data
        // to carry exactly these coordinates.
        locate(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
        Intent page = new Intent().putExtra("title", "办事").putExtra("url", "file:///android_asset/html/appsuggest.html");
        WebView_Activity web = Robolectric.buildActivity(WebView_Activity.class, page).setup().get();
        // The map is reached the way a page reaches it: the JavaScript bridge's showMap takes
        // name, phone and address in that order, and the intent it starts is then used to build
        // MapActivity.
        web.jsInterface.showMap("黄浦区行政服务中心", "021-63211111", "上海市黄浦区南京东路100号");
        Intent intent = shadowOf(web).getNextStartedActivity();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        BaiduMap map = map(activity);
        // Geocoding and the location fix arrive asynchronously, so the test polls until the single
        // marker and the location data are both present.
        Wait.until(() -> map.getOverlays().size() == 1 && map.getMyLocationData() != null);

        // The geocoder is asked for exactly this address, with output=json and the app's map key
        // as ak, in that parameter order.
        assertTrue(server.requests().contains("/geocoder/v2/?address=上海市黄浦区南京东路100号&output=json&ak=" + SHAppConstant.BMAPKEY));
        LatLng point = ((Marker) map.getOverlays().get(0)).getPosition();
        // The marker sits on the geocoder's answer, not on the device fix: latitude must match to
        // 1e-5 but longitude only to 1e-4.
        assertEquals(31.238, point.getLatitude(), 1e-5);
        assertEquals(121.485, point.getLongitude(), 1e-4);
        // A zero tolerance means the camera target is the marker's own latitude, and the zoom is
        // fixed at 14.
        assertEquals(point.getLatitude(), map.getMapStatus().getTarget().getLatitude(), 0);
        assertEquals(14f, map.getMapStatus().getZoom(), 0f);
        MyLocationData me = map.getMyLocationData();
        assertEquals(31.2304, me.getLatitude(), 1e-6);
        assertEquals(121.4737, me.getLongitude(), 1e-6);

        // The first marker's info window shows name and address; tapping its phone view asks for
        // confirmation with the number in the message.
        View window = window(map, 0);
        assertEquals("黄浦区行政服务中心", text(window, R.id.name));
        assertEquals("上海市黄浦区南京东路100号", text(window, R.id.address));
        window.findViewById(R.id.tel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打电话：021-63211111 ？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling finish before the started tel: intent is read.
        idle();
        assertEquals("tel:021-63211111", shadowOf(activity).getNextStartedActivity().getDataString());
        // Clicking the info window itself dismisses it, leaving the map with no info window.
        map.getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
        assertNull(map.getInfoWindow());

        // The mode button starts in following mode; each click advances FOLLOWING to COMPASS to
        // NORMAL and back, updating both its label and the map's location configuration, so three
        // clicks return to the start.
        Button mode = (Button) activity.findViewById(R.id.btn_bmapView);
        assertEquals("跟随", mode.getText().toString());
        String[] labels = {"罗盘", "普通", "跟随"};
        LocationMode[] modes = {LocationMode.COMPASS, LocationMode.NORMAL, LocationMode.FOLLOWING};
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals(labels[i], mode.getText().toString());
            assertEquals(modes[i], map.getMyLocationConfigeration().getLocationMode());
        }
    }

    @Test
    public void anAddressTheGeocoderLacksGoesTo00AndAWindowWithoutNumberToasts() {
        // A Setting can carry contacts directly; ContactEntity takes name, address, phone and a
        // trailing int, and the second contact here has an empty phone.
        MapActivity.Setting setting = new MapActivity.Setting();
        setting.markers.add(new MapActivity.ContactEntity("长宁区社保中心", "长宁区某处", "021-62222222", 0));
        setting.markers.add(new MapActivity.ContactEntity("黄浦区社会保险事务中心", "上海市黄浦区福州路300号", "", 0));
        BaiduMap map = map(Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("setting", setting)).setup().get());
        // Both markers are expected even though the first address does not geocode.
        Wait.until(() -> map.getOverlays().size() == 2);

        LatLng nowhere = ((Marker) map.getOverlays().get(0)).getPosition();
        // An unresolved address keeps its marker, placed at latitude and longitude 0, checked here
        // through their sum.
        assertEquals(0.0, nowhere.getLatitude() + nowhere.getLongitude(), 0);
        // The camera is on the second contact's geocoded latitude, not on the 0,0 marker.
        assertEquals(31.234, map.getMapStatus().getTarget().getLatitude(), 1e-5);
        // An empty phone string makes the phone tap show a toast.
        window(map, 1).findViewById(R.id.tel).performClick();
        assertEquals("没有电话信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGeocodedCenterMovesTheMapOnTheMainThread() throws InterruptedException {
        MapActivity.Setting setting = new MapActivity.Setting();
        setting.markers.add(new MapActivity.ContactEntity("黄浦区社会保险事务中心", "上海市黄浦区福州路300号", "", 0));
        MapActivity activity;
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            // The activity is built while the lock is held, so its geocoding request is already
            // pending when the lock is released.
            activity = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("setting", setting)).setup().get();
        }
        BaiduMap map = map(activity);
        handedOver();
        // Before idling, the camera target is not yet the geocoded 31.234, so the result is not
        // applied directly from the background thread.
        assertEquals(31.237183, map.getMapStatus().getTarget().getLatitude(), 1e-6);
        idle();
        // Only after the main looper runs does the target reach the geocoded latitude.
        assertEquals(31.234, map.getMapStatus().getTarget().getLatitude(), 1e-5);
    }

    @Test
    public void leavingTheMapStopsLocating() {
        // setup() drives create through resume, after which at least one location listener must be
        // registered.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Each teardown step runs in order; after destroy no location listener may remain.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }
}
