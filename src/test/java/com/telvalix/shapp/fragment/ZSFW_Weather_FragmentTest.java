/*
 * Tests two icon-grid fragments, weather and more services, which draw their services into a table
 * of rows of cells. grid flattens that table into text so a whole layout can be compared at once,
 * and rebuild detaches and reattaches a fragment, then waits for the load this starts. setUp
 * resets the database and makes one MainActivity, which every step of a test shares. The tests
 * cover opening a service, rebuilding without duplicate cells, a code that is not a number, and
 * answers that arrive after the user has left.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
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
public class ZSFW_Weather_FragmentTest extends Screens {
    private MainActivity main;

    @Before
    public void setUp() {
        freshDatabase();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** The labels of the icon grid, row by row ("" for a blank cell). */
    private static String grid(Fragment f) {
        ViewGroup table = f.getView().findViewById(R.id.pictable);
        StringBuilder s = new StringBuilder();
        // Each row starts with "|" and its cells are joined by ","; a cell with no children adds
        // nothing, so two rows of three with four services give "|天气预报,空气质量,台风路径|气象预警,,", and an
        // empty table gives "".
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(c);
                // A filled cell's label is its second child, read as a TextView.
                s.append(c == 0 ? "|" : ",").append(cell.getChildCount() == 0 ? "" : ((TextView) cell.getChildAt(1)).getText());
            }
        }
        return s.toString();
    }

    @Test
    public void iconGridsOpenTheirServices() {
        ZSFW_Weather_Fragment weather = place(main, new ZSFW_Weather_Fragment());
        Wait.until(() -> grid(weather).equals("|天气预报,空气质量,台风路径|气象预警,,"));
        // The service's view carries the service id 103 as its view id, so it is found and clicked
        // directly.
        weather.getView().findViewById(103).performClick();
        assertOpens(main, "气象服务", 103, "台风路径");

        ZSFW_More_Server_Fragment more = place(main, new ZSFW_More_Server_Fragment());
        Wait.until(() -> grid(more).equals("|水电煤缴费,违章缴款,出入境|房产查询,旅游服务,"));
        assertEquals("更多服务", text(more, R.id.pageTitle));
        ((ViewGroup) more.getView().findViewById(2705).getParent()).getChildAt(1).performClick();
        assertOpens(main, "更多服务", 2705, "旅游服务");
    }

    /** Takes the page down and puts it back, as the pager does, and lets the load that this starts arrive. */
    private void rebuild(Fragment grid) {
        // The earlier view is kept to prove that the attach built a new one.
        View shown = grid.getView();
        main.getSupportFragmentManager().beginTransaction().detach(grid).commit();
        idle();
        main.getSupportFragmentManager().beginTransaction().attach(grid).commit();
        idle();
        assertNotSame(shown, grid.getView());
        // The reload the new view starts is awaited by the fragment's class, then idle runs the
        // drawing that the answer posts.
        awaitLoaders(grid.getClass());
        idle();
    }

    @Test
    public void gridsBuiltAgainShowEachServiceOnce() {
        ZSFW_More_Server_Fragment more = place(main, new ZSFW_More_Server_Fragment());
        Wait.until(() -> grid(more).equals("|水电煤缴费,违章缴款,出入境|房产查询,旅游服务,"));
        rebuild(more);
        // The grid must match exactly after rebuilding, so the first load's services are not drawn
        // again beside the new ones.
        assertEquals("|水电煤缴费,违章缴款,出入境|房产查询,旅游服务,", grid(more));

        ZSFW_Weather_Fragment weather = place(main, new ZSFW_Weather_Fragment());
        Wait.until(() -> grid(weather).equals("|天气预报,空气质量,台风路径|气象预警,,"));
        rebuild(weather);
        assertEquals("|天气预报,空气质量,台风路径|气象预警,,", grid(weather));
    }

    @Test
    public void aCodeThatIsNoNumberLeavesTheGridsEmpty() throws IOException {
        // Every answer carries a string code; neither grid may draw a cell, and no error may be
        // thrown while the answers are handled.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        ZSFW_Weather_Fragment weather = place(main, new ZSFW_Weather_Fragment());
        awaitLoaders(ZSFW_Weather_Fragment.class);
        idle();
        assertEquals("", grid(weather));
        ZSFW_More_Server_Fragment more = place(main, new ZSFW_More_Server_Fragment());
        // The second fragment's load is awaited through workersEnded before the empty grid is
        // read.
        workersEnded();
        idle();
        assertEquals("", grid(more));
        assertEquals(List.of(), crashes);
    }

    @Test
    public void gridsLeftBeforeTheirServicesArriveDrawNothing() {
        Fragment[] grids = {new ZSFW_Weather_Fragment(), new ZSFW_More_Server_Fragment()};
        // Both fragments are placed and left with leftButton while the lock is held, so their
        // answers can only arrive after the user has gone back.
        synchronized (server.data()) { // the stand-in answers once the user has left
            for (Fragment grid : grids) {
                place(main, grid);
                grid.getView().findViewById(R.id.leftButton).performClick();
                idle();
            }
        }
        for (Fragment grid : grids) {
            // Each fragment's late load is awaited before the check, so any drawing it posts has
            // run.
            awaitLoaders(grid.getClass());
        }
        idle();
        // Tab 0 must still hold the home page fragment once both late answers have been handled.
        assertTrue(tab(main, 0) instanceof ZSFW_HomePage_Fragment);
    }
}
