/*
 * Robolectric tests of the favourites list: it reads collected items from DBManager newest first,
 * ten to a page, lets each row's star remove or restore the item, and opens a tapped row on a
 * screen picked by its type name. Helpers build NewsVO rows, read a row's title or star by
 * building its view from an adapter, and tap a row through the list so the activity's item click
 * handling runs. Each test starts from freshDatabase and adds its own rows.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.telvalix.shapp.Screens.assertStarted;
import static com.telvalix.shapp.Screens.freshDatabase;
import static com.telvalix.shapp.Screens.idle;
import static com.telvalix.shapp.Screens.idleASecond;
import static com.telvalix.shapp.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.entity.NewsVO;
import com.telvalix.shapp.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WD_Store_ActivityTest {

    @Test
    public void listsNewestFirstTenAPageTogglesTheStarAndOpensByType() {
        Application app = RuntimeEnvironment.getApplication();
        freshDatabase();
        WD_Store_Activity activity = Robolectric.setupActivity(WD_Store_Activity.class);
        XListView list = activity.listview;
        idle();
        // The footer is the list adapter's last item; with no rows it shows the empty-favourites
        // message.
        View footerRow = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView footer = (TextView) footerRow.findViewById(R.id.refreshable_list_text);
        assertEquals(app.getString(R.string.str_info_load_store_empty), footer.getText().toString());

        DBManager db = DBManager.getInstance(app);
        for (int i = 1; i <= 9; i++) {
            db.add(item(String.valueOf(i), "文章" + i, "http://127.0.0.1/a" + i, "申边政务"));
        }
        // Twelve items under four type names: nine articles, one matter, one question and one web
        // page; the question reuses article id "2" but is kept separately because its type
        // differs.
        db.add(item("1001", "户口迁入申请", "", "办事规程"));
        db.add(item("2", "迁入需要哪些材料？", "", "便民问答"));
        db.add(item("u-1", "网页", "http://127.0.0.1/p.html", "WebView"));
        list.startRefresh();
        idleASecond();
        // Refresh loads the first page of ten; loading more adds the remaining two.
        assertEquals(10, activity.adapter.getCount());
        list.startGetMore();
        idleASecond();
        assertEquals(12, activity.adapter.getCount());
        // The first item added, 文章1, ends up last, so rows are ordered newest first.
        assertEquals("文章1", title(list, activity.adapter.getCount() - 1));

        // Row 0 is the web page added last; its star removes and then restores the stored entry,
        // keyed by id and type.
        View star = activity.adapter.getView(0, null, list).findViewById(R.id.wd_store_right_ico);
        star.performClick();
        assertFalse(db.checkstore("u-1", "WebView"));
        star.performClick();
        assertTrue(db.checkstore("u-1", "WebView"));

        // Newest first gives rows u-1, the question, the matter and article 9; each type opens a
        // different screen with different extras.
        Intent web = tap(activity, 0, WebView_Activity.class);
        assertEquals("http://127.0.0.1/p.html", web.getStringExtra("url"));
        Intent other = tap(activity, 1, ZSFW_WSBS_Show_Activity.class);
        // The question passes its id as the int extra Id and its type as name, while the matter
        // passes MatterId.
        assertEquals(2, other.getIntExtra("Id", 0));
        assertEquals("便民问答", other.getStringExtra("name"));
        Intent matter = tap(activity, 2, ZSFW_WSBS_Show_Activity.class);
        assertEquals(1001, matter.getIntExtra("MatterId", 0));
        // A news article opens with its string id and address.
        Intent news = tap(activity, 3, WebView_ButtonActivity.class);
        assertEquals("9", news.getStringExtra("id"));
        assertEquals("http://127.0.0.1/a9", news.getStringExtra("url"));
    }

    @Test
    public void anUncollectedRowStaysUncollectedAndTheNextPageSkipsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        freshDatabase();
        DBManager db = DBManager.getInstance(app);
        for (int i = 1; i <= 12; i++) {
            db.add(item(String.valueOf(i), "文章" + i, "http://127.0.0.1/a" + i, "申边政务"));
        }
        WD_Store_Activity activity = Robolectric.setupActivity(WD_Store_Activity.class);
        XListView list = activity.listview;
        // The first page holds articles 12 down to 3; the first two stars uncollect articles 12
        // and 11.
        star(activity, 0).performClick();
        star(activity, 1).performClick();
        // Touching the second row leaves the first alone: article 12 stays uncollected.
        assertFalse(db.checkstore("12", "申边政务"));

        ImageView again = star(activity, 0);
        // An uncollected row keeps its place and shows the common_tool_collect image, and tapping
        // it again restores the entry.
        assertEquals(R.drawable.common_tool_collect, shadowOf(again.getDrawable()).getCreatedFromResId());
        again.performClick();
        assertTrue(db.checkstore("12", "申边政务"));

        list.startGetMore();
        idleASecond();
        // The list ends at twelve rows with articles 2 and 1 at indexes 10 and 11, so nothing is
        // skipped even though article 11, still shown, is no longer stored.
        assertEquals(12, activity.adapter.getCount());
        assertEquals("文章2", title(list, 10));
        assertEquals("文章1", title(list, 11));
    }

    /**
     * Builds a fresh row view from the activity's own adapter, whose positions exclude list
     * headers.
     */
    private static ImageView star(WD_Store_Activity activity, int position) {
        return (ImageView) activity.adapter.getView(position, null, activity.listview).findViewById(R.id.wd_store_right_ico);
    }

    /**
     * Only id, title, url and type name are set; every other field keeps NewsVO's defaults.
     */
    private static NewsVO item(String id, String title, String url, String type) {
        NewsVO vo = new NewsVO();
        vo.setId(id);
        vo.setTitle(title);
        vo.setUrl(url);
        vo.setTypeName(type);
        return vo;
    }

    private static String title(XListView list, int position) {
        // The list's adapter includes header rows, so the data position is shifted by the header
        // count.
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return text(row, R.id.wd_store_title);
    }

    private static Intent tap(WD_Store_Activity activity, int position, Class<? extends Activity> screen) {
        View row = activity.adapter.getView(position, null, activity.listview);
        // The click position includes headers while the id is the data position; the helper
        // returns the intent of the screen this starts.
        activity.listview.performItemClick(row, position + activity.listview.getHeaderViewsCount(), position);
        return assertStarted(activity, screen);
    }
}
