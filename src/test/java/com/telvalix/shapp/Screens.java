package com.telvalix.shapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.MapActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.dal.DBHelper;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.fragment.ZSFW_App_Details_Fragment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import backend.BackEnd;

/**
 * What the screens' tests share: a subclass's tests each run against their own back-end stand-in, and the steps below
 * read, tap and wait for the app's views.
 */
public abstract class Screens {
    protected BackEnd server;

    @Before
    public void startServer() {
        server = BackEnd.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** DBHelper and DBManager keep one instance for the process; a test starts with its own database. */
    public static void freshDatabase() {
        // These are looked up by field name, so renaming either field makes this throw. With the
        // fields null, the next getInstance builds a new object.
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DBManager.class, "INSTANCE", null);
    }

    public static void idle() {
        // Runs only tasks that are due now; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** XListView's pull and load-more start their work after 1 s. */
    public static void idleASecond() {
        // Advances the looper's clock by 1 s and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    /** The next activity the screen started, which must be the given one. */
    public static Intent assertStarted(Activity activity, Class<? extends Activity> screen) {
        // Each call takes the next start off the queue, so repeated calls check successive starts.
        // With no start queued, intent is null and this throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The stand-in's requests on one path, in order; other loads (images) run beside them. */
    protected List<String> requests(String path) {
        // This is a prefix match, so "/a" also counts requests on "/ab".
        return server.requests().stream().filter(r -> r.startsWith(path)).collect(Collectors.toList());
    }

    /** Starts the page screen with that intent and gives the address it loads once the server's check lets it in. */
    public static String loadedPage(Intent intent) {
        WebView_Activity activity = Robolectric.buildActivity(WebView_Activity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.ztcx_wapweb));
        // Waits for either an address carrying "tt=" or the error page, then fails if it was the
        // error page.
        Wait.until(() -> web.getLastLoadedUrl().contains("tt=") || web.getLastLoadDataWithBaseURL() != null);
        assertNull("the error page", web.getLastLoadDataWithBaseURL());
        return web.getLastLoadedUrl();
    }

    /** The texts of one view in each row of a list or grid (header and footer have none). */
    public static String rows(AdapterView<?> list, int textId) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no view to reuse. Rows without that id, such as the
            // header or footer, are skipped. The result looks like "A,B".
            TextView label = adapter.getView(i, null, list).findViewById(textId);
            if (label != null) texts.append(texts.length() == 0 ? "" : ",").append(label.getText());
        }
        return texts.toString();
    }

    public static void click(AdapterView<?> list, int position) {
        // The row's position is also passed as its id.
        list.performItemClick(((ListAdapter) list.getAdapter()).getView(position, null, list), position, position);
    }

    /** Taps the list's last row, its "more" footer. */
    public static void tapMore(ListView list) {
        // The adapter count includes footers, so the last position is the footer.
        click(list, list.getAdapter().getCount() - 1);
    }

    /** Rows the list shows (its own count, set when the adapter notifies it), header and footer left out. */
    public static int shown(ListView list) {
        // For example, a count of 12 with one header and one footer gives 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Makes the provider on and at that point. */
    public static void locate(String provider, double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(provider);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Sets the fix's time to now.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(provider, true);
        shadowOf(manager).simulateLocation(here);
    }

    public static MapActivity.Setting setting(Intent intent) {
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        return (MapActivity.Setting) intent.getSerializableExtra("setting");
    }

    public static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    /** Taps the marker and gives the view of the info window it opens. */
    public static View window(BaiduMap map, int marker) {
        // onMarkerClick must return true. The marker index is its position among the map's
        // overlays.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick((Marker) map.getOverlays().get(marker)));
        return map.getInfoWindow().getBitmapDescriptor().getView();
    }

    /** The fragment in the main pager's tab at that position. */
    public static Fragment tab(MainActivity main, int position) {
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    /** Puts the fragment into the main pager's first page, as the screens' own back buttons do. */
    public static <F extends Fragment> F place(MainActivity main, F fragment) {
        main.replaceFragment(0, fragment);
        // The fragment transaction is posted to the main looper; idling runs it, so the fragment
        // has its view on return.
        idle();
        return fragment;
    }

    /** appid, count and url of an app's row in table_count. */
    public static String counted(Context context, String appname) {
        // The cursor is closed here. If no row matches, the result is null; only the first
        // matching row is read.
        try (Cursor c = DBHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select appid,count,url from table_count where appname=?", new String[]{appname})) {
            return c.moveToFirst() ? c.getString(0) + "," + c.getInt(1) + "," + c.getString(2) : null;
        }
    }

    /** The page a tap opened, and the tap counted under the service's name. */
    protected void assertOpens(MainActivity main, String title, int service, String name) {
        Intent web = assertStarted(main, WebView_Activity.class);
        assertEquals(title, web.getStringExtra("title"));
        String url = server.base() + "/IntellQA/svc/" + service + ".html";
        assertEquals(url, web.getStringExtra("url"));
        // One tap gives a count of 1, for example "12,1,<base>/IntellQA/svc/12.html".
        assertEquals(service + ",1," + url, counted(main, name));
    }

    /** Places the details of an app into the pager, with the arguments the catalogue gives its details. */
    protected ZSFW_App_Details_Fragment openDetails(MainActivity activity, String appId, String url) {
        Bundle args = new Bundle();
        args.putString("url", server.base() + url);
        args.putString("title", "应用广场");
        args.putString("appId", appId);
        args.putString("logoImg", server.base() + "/IntellQA/images/app/" + appId + ".png");
        ZSFW_App_Details_Fragment details = new ZSFW_App_Details_Fragment();
        details.setArguments(args);
        activity.replaceFragment(0, details);
        Wait.until(() -> details.getView() != null && text(details, R.id.app_name).length() > 0);
        return details;
    }

    /** Offers a newer version (chapp_1.1) with that remark; not required. */
    protected JsonObject newVersion(String remark) {
        JsonObject version = new JsonObject();
        version.addProperty("versionName", "chapp_1.1");
        version.addProperty("reMark", remark);
        version.addProperty("Url", "/IntellQA/download/shapp_1.1.apk");
        version.addProperty("isUpdate", "false");
        server.data().getAsJsonArray("versions").add(version);
        return version;
    }

    private HttpServer second;

    /**
     * Points HOST_URL at a second server that answers every request with that body until the test ends, and gives
     * what ends a thread from now on: on a device, each of those would close the app.
     */
    protected List<Throwable> answerEverythingWith(String body) throws IOException {
        // Earlier workers must end first, so that none of them lands in the crash list.
        workersEnded();
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        second = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        second.createContext("/", exchange -> {
            // Every path and method gets the same body. The length is sent, so the client reads
            // exactly that many bytes.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        second.start();
        // HOST_URL is static, so every request built from it after this goes to the second server.
        SHAppConstant.HOST_URL = "http://127.0.0.1:" + second.getAddress().getPort() + "/IntellQA/";
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // This handler is process-wide; stopSecondServer clears it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    @After
    public void stopSecondServer() {
        if (second != null) {
            second.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Waits until every thread that the app's own classes started has ended. */
    public static void workersEnded() {
        // Matching is by thread class name, so only Thread subclasses declared in the app's
        // packages count. A plain Thread running app code does not.
        Wait.until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.telvalix.shapp.")));
    }

    /** Waits, without running it, until a worker thread has handed something to the main thread (10 s at most). */
    public static void handedOver() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Ends as soon as something is queued on the main looper, or after 10 s without failing.
        // Nothing queued is run here.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Waits, leaving the main looper alone, until the stand-in has answered that many requests on the path, then gives
     * the app's workers time to read the answers and post what they found.
     */
    protected void answered(String path, int count) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (requests(path).size() < count) {
                // Fails after 10 s.
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            // This is a fixed pause, not a signal from the workers.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, without running the main looper, until the loader threads that the class starts have ended. */
    public static void awaitLoaders(Class<?> owner) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            try {
                // The "$" prefix matches the owner's inner and anonymous thread classes. Each join
                // waits at most 10 s, and a thread still alive after that does not fail the test.
                if (t.getClass().getName().startsWith(owner.getName() + "$")) t.join(10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
