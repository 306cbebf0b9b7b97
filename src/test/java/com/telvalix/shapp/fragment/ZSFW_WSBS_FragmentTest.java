package com.telvalix.shapp.fragment;

import static com.telvalix.shapp.activity.ZSFW_WSBS_ActivityTest.click;
import static com.telvalix.shapp.activity.ZSFW_WSBS_ActivityTest.rows;
import static com.telvalix.shapp.fragment.ZSFW_Weather_FragmentTest.place;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WSBS_FragmentTest {
    private BackEnd server;

    @Before
    public void setUp() {
        server = BackEnd.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void choosingACategoryReloadsTheMattersAndAMatterOpensItsSteps() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_WSBS_Fragment wsbs = place(main, new ZSFW_WSBS_Fragment());
        assertEquals("法人办事", ((TextView) wsbs.getView().findViewById(R.id.titleTextView)).getText().toString());
        Wait.until(() -> "企业设立登记,税务登记".equals(rows(wsbs.wsbsListView1, R.id.work_name)));
        GridView types = (GridView) wsbs.wsbsListView1.getRootView().findViewById(R.id.zsfw_wsbs_item_gridview);
        click(types, 2);
        Wait.until(() -> "税务登记".equals(rows(wsbs.wsbsListView1, R.id.work_name)));

        click(wsbs.wsbsListView1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment flow = main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
        assertEquals("税务登记", ((TextView) flow.getView().findViewById(R.id.wsbs_item_title)).getText().toString());
        GridView steps = flow.getView().findViewById(R.id.zsfw_wsbs_flowitem_gridview);
        Wait.until(() -> "办事指南".equals(rows(steps, R.id.flow_item_name)));
    }
}
