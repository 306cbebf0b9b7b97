package com.telvalix.shapp.activity;

import static com.telvalix.shapp.activity.ZSFW_WSBS_ActivityTest.click;
import static com.telvalix.shapp.activity.ZSFW_WSBS_ActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvalix.shapp.Wait;
import com.telvalix.shapp.dal.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WDFW_ActivityTest {
    private BackEnd server;

    @Before
    public void setUp() {
        server = BackEnd.start();
        // DBHelper keeps one helper for the process; a test starts with its own database.
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** appid, count and url of an app's row in table_count. */
    public static String counted(android.content.Context context, String appname) {
        try (Cursor c = DBHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select appid,count,url from table_count where appname=?", new String[]{appname})) {
            return c.moveToFirst() ? c.getString(0) + "," + c.getInt(1) + "," + c.getString(2) : null;
        }
    }

    @Test
    public void servicesOpenPagesSubCategoriesAndTheToiletScreen() {
        ZSFW_WDFW_Activity activity = Robolectric.buildActivity(ZSFW_WDFW_Activity.class,
                new Intent().putExtra("title", "便民服务").putExtra("pid", 3)).setup().get();
        assertEquals("便民服务", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        ListView groups = activity.findViewById(R.id.zsfw_wdfw_info_list);
        Wait.until(() -> groups.getAdapter().getCount() == 2);
        assertEquals("生活服务,便民查询", rows(groups, R.id.zsfw_wdfw_title));
        GridView life = groups.getAdapter().getView(0, null, groups).findViewById(R.id.zsfw_wdfw_gridview);
        assertEquals("公厕指南,社区服务,燃气报修", rows(life, R.id.gridview_item_cell_appname));

        click(life, 2);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebView_Activity.class.getName(), web.getComponent().getClassName());
        assertEquals("燃气报修", web.getStringExtra("title"));
        assertEquals(server.base() + "/IntellQA/svc/303.html", web.getStringExtra("url"));
        assertEquals("303,1," + server.base() + "/IntellQA/svc/303.html", counted(activity, "燃气报修"));

        click(life, 1);
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZSFW_WDFW_Activity.class.getName(), sub.getComponent().getClassName());
        assertEquals("社区服务", sub.getStringExtra("title"));
        assertEquals(4, sub.getIntExtra("pid", 0));

        click(life, 0);
        assertEquals(ZSFW_Toilet_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("47,1,", counted(activity, "公厕指南"));

        GridView query = groups.getAdapter().getView(1, null, groups).findViewById(R.id.zsfw_wdfw_gridview);
        click(query, 1);
        assertEquals("无效的应用", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_tip_msg)).getText().toString());
    }
}
