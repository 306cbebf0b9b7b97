package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WDFW_ActivityTest extends Screens {
    @Before
    public void setUp() {
        freshDatabase();
    }

    @Test
    public void servicesOpenPagesSubCategoriesAndTheToiletScreen() {
        ZSFW_WDFW_Activity activity = Robolectric.buildActivity(ZSFW_WDFW_Activity.class,
                new Intent().putExtra("title", "便民服务").putExtra("pid", 3)).setup().get();
        assertEquals("便民服务", text(activity, R.id.titleTextView));
        ListView groups = activity.findViewById(R.id.zsfw_wdfw_info_list);
        Wait.until(() -> groups.getAdapter().getCount() == 2);
        assertEquals("生活服务,便民查询", rows(groups, R.id.zsfw_wdfw_title));
        GridView life = groups.getAdapter().getView(0, null, groups).findViewById(R.id.zsfw_wdfw_gridview);
        assertEquals("公厕指南,社区服务,燃气报修", rows(life, R.id.gridview_item_cell_appname));

        click(life, 2);
        Intent web = assertStarted(activity, WebView_Activity.class);
        assertEquals("燃气报修", web.getStringExtra("title"));
        assertEquals(server.base() + "/IntellQA/svc/303.html", web.getStringExtra("url"));
        assertEquals("303,1," + server.base() + "/IntellQA/svc/303.html", counted(activity, "燃气报修"));

        click(life, 1);
        Intent sub = assertStarted(activity, ZSFW_WDFW_Activity.class);
        assertEquals("社区服务", sub.getStringExtra("title"));
        assertEquals(4, sub.getIntExtra("pid", 0));

        click(life, 0);
        assertStarted(activity, ZSFW_Toilet_Activity.class);
        assertEquals("47,1,", counted(activity, "公厕指南"));

        GridView query = groups.getAdapter().getView(1, null, groups).findViewById(R.id.zsfw_wdfw_gridview);
        click(query, 1);
        assertEquals("无效的应用", text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));
    }
}
