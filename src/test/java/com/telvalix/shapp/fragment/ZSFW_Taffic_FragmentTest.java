/*
 * Checks the traffic fragment in MainActivity, whose list shows service groups, each with a grid
 * of its services. setUp resets the database before every test. place puts the fragment in the
 * activity, and each test waits for the group adapter to reach four rows. The tests cover opening
 * a service, rebuilding the view after a detach and attach, and an answer whose code is not a
 * number.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_Taffic_FragmentTest extends Screens {
    @Before
    public void setUp() {
        freshDatabase();
    }

    @Test
    public void groupsListTheirServicesAndOpenThem() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_Taffic_Fragment traffic = place(main, new ZSFW_Taffic_Fragment());
        ListView groups = traffic.getView().findViewById(R.id.listView);
        // The groups arrive asynchronously, so the count is polled until all four are listed.
        Wait.until(() -> groups.getAdapter().getCount() == 4);
        assertEquals("城市交通,交通查询,铁路服务,航班服务", rows(groups, R.id.group_item_textview));
        // Group 3's row is built straight from the adapter, without being laid out in the list, to
        // reach its GridView of services.
        GridView flights = groups.getAdapter().getView(3, null, groups).findViewById(R.id.listview_item_gridview);
        assertEquals(2, flights.getCount());
        ViewGroup bus = (ViewGroup) flights.getAdapter().getView(1, null, flights);
        // Each grid cell is a ViewGroup whose second child is the label; clicking it must open the
        // service, which assertOpens checks by section "交通出行", id 207 and name.
        assertEquals("机场大巴", ((TextView) bus.getChildAt(1)).getText().toString());
        bus.getChildAt(1).performClick();
        assertOpens(main, "交通出行", 207, "机场大巴");
    }

    @Test
    public void groupsBuiltAgainShowOnce() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_Taffic_Fragment traffic = place(main, new ZSFW_Taffic_Fragment());
        Wait.until(() -> ((ListView) traffic.getView().findViewById(R.id.listView)).getAdapter().getCount() == 4);
        View shown = traffic.getView();
        // Detaching and then attaching destroys and recreates the fragment's view; assertNotSame
        // proves a new view was built.
        main.getSupportFragmentManager().beginTransaction().detach(traffic).commit(); // as the pager takes a page down
        idle();
        main.getSupportFragmentManager().beginTransaction().attach(traffic).commit();
        idle();
        assertNotSame(shown, traffic.getView());
        // The new view starts a new load; once it ends, each group must still appear only once,
        // not the earlier rows plus the new ones.
        awaitLoaders(ZSFW_Taffic_Fragment.class);
        idle();
        ListView groups = traffic.getView().findViewById(R.id.listView);
        assertEquals("城市交通,交通查询,铁路服务,航班服务", rows(groups, R.id.group_item_textview));
    }

    @Test
    public void aCodeThatIsNoNumberLeavesTheGroupsEmpty() throws IOException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // answerEverythingWith returns the errors thrown while the answers are handled, so a
        // string code must leave this list empty.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        ZSFW_Taffic_Fragment traffic = place(main, new ZSFW_Taffic_Fragment());
        // The background work must end before the count is read, so the zero below is final and
        // not just early.
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        assertEquals(0, ((ListView) traffic.getView().findViewById(R.id.listView)).getAdapter().getCount());
    }
}
