/*
 * Walks the online affairs fragment in one MainActivity: its title, its matter list, narrowing the
 * list by a category in the type grid, and opening one matter's steps. Each step waits on the list
 * or grid rows, because they fill asynchronously.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WSBS_FragmentTest extends Screens {
    @Test
    public void choosingACategoryReloadsTheMattersAndAMatterOpensItsSteps() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_WSBS_Fragment wsbs = place(main, new ZSFW_WSBS_Fragment());
        assertEquals("法人办事", text(wsbs, R.id.titleTextView));
        Wait.until(() -> "企业设立登记,税务登记".equals(rows(wsbs.wsbsListView1, R.id.work_name)));
        // The type grid is looked up from the root of the list's view tree rather than from the
        // fragment.
        GridView types = (GridView) wsbs.wsbsListView1.getRootView().findViewById(R.id.zsfw_wsbs_item_gridview);
        click(types, 2);
        // Choosing type 2 reloads the list, which must then hold only "税务登记".
        Wait.until(() -> "税务登记".equals(rows(wsbs.wsbsListView1, R.id.work_name)));

        click(wsbs.wsbsListView1, 1);
        idle();
        // Opening a matter replaces the fragment in tabcontent with its flow screen; the title
        // must match the tapped matter, and the step grid loads separately.
        Fragment flow = main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
        assertEquals("税务登记", text(flow, R.id.wsbs_item_title));
        GridView steps = flow.getView().findViewById(R.id.zsfw_wsbs_flowitem_gridview);
        Wait.until(() -> "办事指南".equals(rows(steps, R.id.flow_item_name)));
    }
}
