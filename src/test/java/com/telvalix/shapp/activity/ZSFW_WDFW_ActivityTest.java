/*
 * Covers the service catalogue screen and its two grid adapters. The first test opens the screen
 * for parent id 3, reads its two groups and their grids, and taps items that open a web page, a
 * nested catalogue for a child id, the toilet screen, or a tip dialog for an item that cannot be
 * opened; counted() checks what each tap records. The other tests drive the adapters on their own.
 * One shows that handing setList the same list object again still shows every item, and the other
 * that the services adapter first draws its defaults and takes the server's services only on the
 * UI thread.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.adapter.DefaultApplictionListAdapter;
import com.telvalix.shapp.adapter.DefaultApplictionWdfwListAdapter;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.ServiceInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WDFW_ActivityTest extends Screens {
    @Before
    public void setUp() {
        // Each test starts from a new database, so the records that counted() reads come only from
        // this test's taps.
        freshDatabase();
    }

    @Test
    public void servicesOpenPagesSubCategoriesAndTheToiletScreen() {
        ZSFW_WDFW_Activity activity = Robolectric.buildActivity(ZSFW_WDFW_Activity.class,
                new Intent().putExtra("title", "便民服务").putExtra("pid", 3)).setup().get();
        assertEquals("便民服务", text(activity, R.id.titleTextView));
        ListView groups = activity.findViewById(R.id.zsfw_wdfw_info_list);
        // The groups come from the server, so the test polls for both of them before reading rows.
        Wait.until(() -> groups.getAdapter().getCount() == 2);
        assertEquals("生活服务,便民查询", rows(groups, R.id.zsfw_wdfw_title));
        // Each group row holds its own GridView; getView builds the first group's row, whose grid
        // lists that group's services.
        GridView life = groups.getAdapter().getView(0, null, groups).findViewById(R.id.zsfw_wdfw_gridview);
        assertEquals("公厕指南,社区服务,燃气报修", rows(life, R.id.gridview_item_cell_appname));

        // Position 2 is a web service: the tap starts WebView_Activity with its page under the
        // server base, and counted() shows id 303, a count of 1 and that URL.
        click(life, 2);
        Intent web = assertStarted(activity, WebView_Activity.class);
        assertEquals("燃气报修", web.getStringExtra("title"));
        assertEquals(server.base() + "/IntellQA/svc/303.html", web.getStringExtra("url"));
        assertEquals("303,1," + server.base() + "/IntellQA/svc/303.html", counted(activity, "燃气报修"));

        // Position 1 is a sub-category, so the tap reopens this same activity with its title and
        // its child id 4 as pid.
        click(life, 1);
        Intent sub = assertStarted(activity, ZSFW_WDFW_Activity.class);
        assertEquals("社区服务", sub.getStringExtra("title"));
        assertEquals(4, sub.getIntExtra("pid", 0));

        // Position 0 opens the native toilet screen, and its record has id 47, count 1 and an
        // empty URL, so the string ends with a comma.
        click(life, 0);
        assertStarted(activity, ZSFW_Toilet_Activity.class);
        assertEquals("47,1,", counted(activity, "公厕指南"));

        GridView query = groups.getAdapter().getView(1, null, groups).findViewById(R.id.zsfw_wdfw_gridview);
        // The second item of the second group cannot be opened, so the screen shows a tip dialog
        // instead of starting an activity.
        click(query, 1);
        assertEquals("无效的应用", text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));
    }

    /**
     * Builds a service entry with only a title and an image string; the images used below are a
     * string of digits, an empty string and a decimal.
     */
    private static ServiceInfoVo app(String title, String img) {
        ServiceInfoVo app = new ServiceInfoVo();
        app.setTitle(title);
        app.setImg(img);
        return app;
    }

    @Test
    public void theDefaultAppsGridShowsTheListItIsGivenAgain() {
        Context context = RuntimeEnvironment.getApplication();
        GridView grid = new GridView(context);
        DefaultApplictionListAdapter adapter = new DefaultApplictionListAdapter(context, new DBManager(context));
        grid.setAdapter(adapter);
        List<ServiceInfoVo> apps = new ArrayList<>();
        apps.add(app("气象信息", "2130837547"));
        // setList receives the same list object twice, the second time after two more items were
        // added, and the grid must then show all three.
        adapter.setList(apps);
        apps.add(app("实时公交", ""));
        apps.add(app("公积金查询", "1.5"));
        adapter.setList(apps);
        adapter.notifyDataSetChanged();
        assertEquals("气象信息,实时公交,公积金查询", rows(grid, R.id.gridview_item_cell_appname));
    }

    @Test
    public void theDefaultServicesGridTakesTheServersServicesOnTheUiThread() {
        // The server's data is edited in place before the adapter is created, so the answer it
        // later receives carries the changed entry.
        for (JsonElement group : server.data().getAsJsonArray("services")) {
            for (JsonElement service : group.getAsJsonObject().getAsJsonArray("List")) {
                if (service.getAsJsonObject().get("Id").getAsString().equals("2703")) {
                    service.getAsJsonObject().addProperty("Img", ""); // 出入境 comes without an image
                }
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        GridView grid = new GridView(context);
        DefaultApplictionWdfwListAdapter adapter;
        synchronized (server.data()) { // the stand-in answers once the defaults are drawn
            adapter = new DefaultApplictionWdfwListAdapter(context, context.getCacheDir() + "/live.json");
            grid.setAdapter(adapter);
            // While the answer is held, the grid shows the adapter's four default services.
            assertEquals("铁路服务,出入境,婚姻预约,景区实时信息", rows(grid, R.id.gridview_item_cell_appname));
        }
        // The count is still four after the loader ends, so the loader has not changed the
        // adapter's data from its worker.
        awaitLoaders(DefaultApplictionWdfwListAdapter.class);
        assertEquals(4, adapter.getCount());
        // Only when idle() runs the main looper do the server's two services replace the defaults,
        // including the entry without an image.
        idle();
        assertEquals(2, grid.getCount());
        assertEquals("出入境,公厕指南", rows(grid, R.id.gridview_item_cell_appname));
    }
}
