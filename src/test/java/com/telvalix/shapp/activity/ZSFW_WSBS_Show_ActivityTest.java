/*
 * Tests the text screen that shows a matter or a question entry in a WebView. For a matter it
 * checks the loaded HTML, the title and the publication date, the font size and colour buttons,
 * and the favourite button, which adds and removes a record in DBManager. For an entry opened by
 * Id it checks the entry's own title and the hidden date. It also checks that a stopped server or
 * a non-numeric code ends in the load-error dialog. open() builds each screen from the extras the
 * flow screen sends.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.dal.DBManager;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_WSBS_Show_ActivityTest extends Screens {
    /**
     * The application context used to reach the DBManager instance when favourites are checked.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A new database for each test means no favourite exists before the toggle.
        freshDatabase();
    }

    /**
     * key is "MatterId" or "Id" and selects which kind of entry the screen fetches; title and name
     * are passed as the other extras.
     */
    private static ZSFW_WSBS_Show_Activity open(String key, int id, String title, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZSFW_WSBS_Show_Activity.class);
        intent.putExtra(key, id);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        return Robolectric.buildActivity(ZSFW_WSBS_Show_Activity.class, intent).setup().get();
    }

    @Test
    public void showsTheMatterTextWithTitleAndDateAndTogglesTheFavourite() {
        ZSFW_WSBS_Show_Activity activity = open("MatterId", 1001, "收藏的标题", "办事规程");
        WebView view = (WebView) activity.findViewById(R.id.wsbs_info_content);
        ShadowWebView web = shadowOf(view);
        // The content arrives asynchronously, so the test waits until the WebView has been given
        // HTML.
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>办理地点：户籍所在地派出所。</p>"));
        // For a matter the shown title comes from the answer, not from the title extra passed to
        // open().
        assertEquals("户口迁入申请", text(activity, R.id.wsbs_info_title));
        assertEquals("发布日期：2015-03-01", text(activity, R.id.wsbs_info_pubtime));

        // The font button opens the font panel; one size step raises the text zoom to 110, and
        // colour button 5 calls setModel(5) in the page through a javascript: URL.
        activity.findViewById(R.id.fontImageButton).performClick();
        activity.findViewById(R.id.fontSizeAddImageButton).performClick();
        assertEquals(110, view.getSettings().getTextZoom());
        activity.findViewById(R.id.fontColor5ImageButton).performClick();
        assertEquals("javascript:setModel(5)", web.getLastLoadedUrl());

        // The favourite button toggles: the first tap stores id "1001" with the name, the second
        // removes it, and each shows its own toast.
        activity.findViewById(R.id.collectImageButton).performClick();
        assertEquals("已加入收藏夹", ShadowToast.getTextOfLatestToast());
        assertTrue(DBManager.getInstance(app).checkstore("1001", "办事规程"));
        activity.findViewById(R.id.collectImageButton).performClick();
        assertEquals("已移出收藏夹", ShadowToast.getTextOfLatestToast());
        assertFalse(DBManager.getInstance(app).checkstore("1001", "办事规程"));
    }

    @Test
    public void readsAnEntryByIdWithItsOwnTitleAndReportsAnUnreadableAnswer() {
        // For an entry opened by Id, the title is the one given in the extras and the publication
        // date is hidden.
        ZSFW_WSBS_Show_Activity activity = open("Id", 2, "迁入需要哪些材料？", "便民问答");
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wsbs_info_content));
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>身份证、户口簿及迁入地住房证明。</p>"));
        assertEquals("迁入需要哪些材料？", text(activity, R.id.wsbs_info_title));
        assertEquals(View.GONE, activity.findViewById(R.id.wsbs_info_pubtime).getVisibility());

        // With the server stopped, a second screen cannot load its entry and shows the error
        // dialog.
        server.stop();
        open("Id", 2, "迁入需要哪些材料？", "便民问答");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("数据加载出错", text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));
    }

    @Test
    public void aCodeThatIsNoNumberIsReportedAsAnUnreadableAnswer() throws IOException {
        // Every answer carries a non-numeric code, and the screen must show the same error dialog
        // without any exception reaching the returned list.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        open("Id", 2, "迁入需要哪些材料？", "便民问答");
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        assertEquals("数据加载出错", text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));
    }
}
