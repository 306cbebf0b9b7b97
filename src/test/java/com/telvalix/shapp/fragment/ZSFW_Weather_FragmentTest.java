package com.telvalix.shapp.fragment;

import static com.telvalix.shapp.activity.ZSFW_WDFW_ActivityTest.counted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.dal.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_Weather_FragmentTest {
    private BackEnd server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = BackEnd.start();
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Puts the fragment into the main pager's first page, as the screens' own back buttons do. */
    public static <F extends Fragment> F place(MainActivity main, F fragment) {
        main.replaceFragment(0, fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The labels of the icon grid, row by row ("" for a blank cell). */
    private static String grid(Fragment f) {
        ViewGroup table = f.getView().findViewById(R.id.pictable);
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(c);
                s.append(c == 0 ? "|" : ",").append(cell.getChildCount() == 0 ? "" : ((TextView) cell.getChildAt(1)).getText());
            }
        }
        return s.toString();
    }

    /** The page a tap opened, and the tap counted under the service's name. */
    static void assertOpens(MainActivity main, BackEnd server, String title, int service, String name) {
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebView_Activity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        String url = server.base() + "/IntellQA/svc/" + service + ".html";
        assertEquals(url, web.getStringExtra("url"));
        assertEquals(service + ",1," + url, counted(main, name));
    }

    @Test
    public void iconGridsOpenTheirServices() {
        ZSFW_Weather_Fragment weather = place(main, new ZSFW_Weather_Fragment());
        Wait.until(() -> grid(weather).equals("|天气预报,空气质量,台风路径|气象预警,,"));
        weather.getView().findViewById(103).performClick();
        assertOpens(main, server, "气象服务", 103, "台风路径");

        ZSFW_More_Server_Fragment more = place(main, new ZSFW_More_Server_Fragment());
        Wait.until(() -> grid(more).equals("|水电煤缴费,违章缴款,出入境|房产查询,旅游服务,"));
        assertEquals("更多服务", ((TextView) more.getView().findViewById(R.id.pageTitle)).getText().toString());
        ((ViewGroup) more.getView().findViewById(2705).getParent()).getChildAt(1).performClick();
        assertOpens(main, server, "更多服务", 2705, "旅游服务");
    }
}
