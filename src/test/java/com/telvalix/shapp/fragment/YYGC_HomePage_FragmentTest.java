/*
 * Checks the app-square grid reached through the fourth tab: the six entries it shows, the
 * category buttons that filter them, and which entries open a web page. Two entries in the
 * server's list are changed before startup: one gets a tel: Url and one an empty image. The test
 * then shows that the http entry starts WebView_Activity with its title and full url, while the
 * tel: entry starts nothing.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YYGC_HomePage_FragmentTest extends Screens {
    /**
     * Joins the visible cells' app names with spaces, in grid order, so a whole filter result
     * compares as one string.
     */
    private static String shown(GridView grid) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.append(((TextView) grid.getChildAt(i).findViewById(R.id.gridview_item_cell_appname)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void appSquareFiltersByTypeAndOpensHttpItems() {
        server.data().getAsJsonArray("applyList").get(3).getAsJsonObject().addProperty("Url", "tel:021-12333");
        // Blanking one entry's image must not stop the grid from filling with all six cells.
        server.data().getAsJsonArray("applyList").get(4).getAsJsonObject().addProperty("Img", "");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.Btn_Tab_WD).performClick();
        Wait.until(() -> activity.findViewById(R.id.wd_yygc_gridview) != null);
        GridView grid = (GridView) activity.findViewById(R.id.wd_yygc_gridview);
        // The grid fills after the list is loaded, so the count is polled before the titles are
        // read.
        Wait.until(() -> grid.getChildCount() == 6);
        assertEquals("黄浦区 浦东新区 市公安局 市人社局 公积金查询 交通违法查询", shown(grid));

        // Each button is paired with the titles it should leave, in order; the last button
        // restores the full list.
        int[] tabs = {R.id.Btn_Tab_qx, R.id.Btn_Tab_bm, R.id.Btn_Tab_fw, R.id.Btn_Tab_all};
        String[] expected = {"黄浦区 浦东新区", "市公安局 市人社局", "公积金查询 交通违法查询",
                "黄浦区 浦东新区 市公安局 市人社局 公积金查询 交通违法查询"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(expected[i], shown(grid));
        }

        // The clicked position matches applyList index 5, so the url expected is the server base
        // plus that entry's Url.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Intent web = assertStarted(activity, WebView_Activity.class);
        assertEquals("交通违法查询", web.getStringExtra("title"));
        String url = server.data().getAsJsonArray("applyList").get(5).getAsJsonObject().get("Url").getAsString();
        assertEquals(server.base() + url, web.getStringExtra("url"));
        // Position 3 carries the tel: Url set above, so no activity may start.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
