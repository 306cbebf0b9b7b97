/*
 * Tests the flow screen for one matter, whose five steps each open a list of rows, a text screen
 * or a web page. The tests check what each step and row starts, and that steps and rows are added
 * only as their views are notified. They also check that a matter whose steps fail to load opens
 * the error page and finishes, and that a non-numeric code in any answer does the same without
 * throwing.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WSBS_FLOW_ActivityTest extends Screens {
    @Test
    public void stepsOpenTheirListsTextsAndPages() {
        ZSFW_WSBS_FLOW_Activity activity = Robolectric.buildActivity(ZSFW_WSBS_FLOW_Activity.class,
                new Intent().putExtra("MatterId", 1001).putExtra("MatterName", "户口迁入申请")).setup().get();
        assertEquals("户口迁入申请", text(activity, R.id.wsbs_item_title));
        GridView steps = activity.findViewById(R.id.zsfw_wsbs_flowitem_gridview);
        Wait.until(() -> steps.getAdapter().getCount() == 5);
        assertEquals("办事指南,表格下载,便民问答,相关法规,在线办理", rows(steps, R.id.flow_item_name));

        // Step 1 loads a list of forms, and tapping a form opens its file with ACTION_VIEW on its
        // address under the server base.
        click(steps, 1);
        ListView infos = activity.findViewById(R.id.zsfw_wsbs_flowinfo_list);
        Wait.until(() -> "户口迁入申请表".equals(rows(infos, R.id.flow_list_name)));
        // The bottom tip appears once rows are shown in the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wsbs_flow_bottom_infotip).getVisibility());
        click(infos, 0);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals(server.base() + "/IntellQA/forms/hkqr.doc", form.getDataString());

        // Steps 3 and 2 each replace the rows of the same list, so each wait matches the single
        // row of that step.
        click(steps, 3);
        Wait.until(() -> "上海市常住户口管理规定".equals(rows(infos, R.id.flow_list_name)));
        click(steps, 2);
        Wait.until(() -> "迁入需要哪些材料？".equals(rows(infos, R.id.flow_list_name)));
        // A question row opens the text screen by its own entry Id 2, with the step's name and the
        // row's title.
        click(infos, 0);
        Intent text = assertStarted(activity, ZSFW_WSBS_Show_Activity.class);
        assertEquals("迁入需要哪些材料？", text.getStringExtra("title"));
        assertEquals("便民问答", text.getStringExtra("name"));
        assertEquals(2, text.getIntExtra("Id", 0));

        // Step 0 opens the same text screen but passes the MatterId instead of an entry Id.
        click(steps, 0);
        Intent guide = assertStarted(activity, ZSFW_WSBS_Show_Activity.class);
        assertEquals("办事指南", guide.getStringExtra("name"));
        assertEquals(1001, guide.getIntExtra("MatterId", 0));

        // Step 4 opens its page under the server base in WebView_Activity, titled with the step's
        // name.
        click(steps, 4);
        Intent online = assertStarted(activity, WebView_Activity.class);
        assertEquals("在线办理", online.getStringExtra("title"));
        assertEquals(server.base() + "/IntellQA/work/online.html", online.getStringExtra("url"));
    }

    @Test
    public void stepsAndRowsJoinTheirListsOnlyAsTheListsAreTold() {
        // Only create() runs here, so the step answer arrives before the grid is shown.
        ActivityController<ZSFW_WSBS_FLOW_Activity> screen = Robolectric.buildActivity(ZSFW_WSBS_FLOW_Activity.class,
                new Intent().putExtra("MatterId", 1001).putExtra("MatterName", "户口迁入申请")).create();
        ZSFW_WSBS_FLOW_Activity activity = screen.get();
        GridView steps = activity.findViewById(R.id.zsfw_wsbs_flowitem_gridview);
        answered("/IntellQA/WorkFlowItem.aspx", 1);
        assertEquals(steps.getCount(), steps.getAdapter().getCount()); // the steps wait for the grid to be told
        // Once the screen is visible, all five steps appear.
        screen.start().resume().visible();
        Wait.until(() -> steps.getCount() == 5);

        click(steps, 1);
        ListView infos = activity.findViewById(R.id.zsfw_wsbs_flowinfo_list);
        // The rows' answer is awaited the same way before the list and its adapter are compared.
        answered("/IntellQA/WorkFlowInfo.aspx", 1);
        assertEquals(infos.getCount(), infos.getAdapter().getCount()); // and the rows for the list
        Wait.until(() -> infos.getCount() == 1);
    }

    @Test
    public void stepsThatFailToLoadOpenTheErrorPage() {
        ZSFW_WSBS_FLOW_Activity activity = Robolectric.buildActivity(ZSFW_WSBS_FLOW_Activity.class,
                new Intent().putExtra("MatterId", 999)).setup().get();
        // Waiting for isFinishing ensures the error page has been started before it is read.
        Wait.until(activity::isFinishing);
        Intent error = assertStarted(activity, ErrorTip_WebView_Activity.class);
        assertEquals(activity.getString(R.string.date_error), error.getStringExtra("url"));
    }

    @Test
    public void aCodeThatIsNoNumberOpensTheErrorPage() throws IOException {
        Intent intent = new Intent().putExtra("MatterId", 1001).putExtra("MatterName", "户口迁入申请");
        ZSFW_WSBS_FLOW_Activity activity = Robolectric.buildActivity(ZSFW_WSBS_FLOW_Activity.class, intent).setup().get();
        GridView steps = activity.findViewById(R.id.zsfw_wsbs_flowitem_gridview);
        Wait.until(() -> steps.getCount() == 5);
        // Every request from here is answered with a code that is not a number, and the returned
        // list of throwables must stay empty.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        // Step 1 makes the open screen ask for rows, while the new screen asks for steps; both
        // must reach the error page.
        click(steps, 1);
        ZSFW_WSBS_FLOW_Activity again = Robolectric.buildActivity(ZSFW_WSBS_FLOW_Activity.class, intent).setup().get();
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        for (ZSFW_WSBS_FLOW_Activity screen : List.of(activity, again)) { // the rows, then the steps
            Intent error = assertStarted(screen, ErrorTip_WebView_Activity.class);
            assertEquals(screen.getString(R.string.date_error), error.getStringExtra("url"));
        }
    }
}
