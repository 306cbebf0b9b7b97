/*
 * Tests the JavaScript bridge that WebView_Activity registers under "wditObj" by calling its
 * methods directly, as a page script would. setUp resets the database, sets a GPS position of
 * 31.23, 121.47, opens the activity on a hall page, and takes the bridge object from the web
 * view's shadow. The tests check favourites saved in the database, login data kept in SPUtil,
 * dialogs, started activities and their extras, and the position script sent back to the page.
 * Each started activity is read through started(), which runs pending main-thread work first.
 */
package com.telvalix.shapp.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.MapActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.activity.ZSFW_BLDCX;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.dal.DBManager;
import com.telvalix.shapp.util.SPUtil;
import com.telvalix.shapp.util.frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsCallAndroidInterface2Test extends Screens {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebView_Activity activity;
    private WebView web;
    private JsCallAndroidInterface2 page;

    @Before
    public void setUp() {
        freshDatabase();
        locate(LocationManager.GPS_PROVIDER, 31.23, 121.47);
        Intent intent = new Intent(app, WebView_Activity.class);
        intent.putExtra("title", "办事大厅");
        intent.putExtra("url", server.base() + "/hall/index.html");
        activity = Robolectric.buildActivity(WebView_Activity.class, intent).setup().get();
        web = (WebView) activity.findViewById(R.id.ztcx_wapweb);
        // The bridge is looked up by the name the page scripts use and cast to
        // JsCallAndroidInterface2.
        page = (JsCallAndroidInterface2) shadowOf(web).getJavascriptInterface("wditObj");
    }

    /** Calls the bridge as a page's script does, on a thread of its own. */
    private static void fromThePage(Runnable call) throws InterruptedException {
        // join waits until the call returns on its own thread, and idle then runs whatever the
        // call posted to the main thread, such as showing a dialog.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        idle();
    }

    private Intent started() {
        // Work posted to the main thread runs first, so activities started from there are recorded
        // before the next one is read.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageCallsSaveLogInCallOpenScreensAndGetThePosition() throws InterruptedException {
        // The second save keeps the title and changes the URL; it must be refused as a duplicate
        // title, leaving one stored entry.
        page.Collection("户口迁入", "http://www.shanghai.gov.cn/hk.html");
        idle();
        assertEquals("已加入收藏夹", ShadowToast.getTextOfLatestToast());
        page.Collection("户口迁入", "http://www.shanghai.gov.cn/hk2.html");
        idle();
        assertEquals("该标题已经加入收藏夹", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBManager.getInstance(app).getStore(0, 10).size());

        // userlogined stores 7 as the logged-in user and 3 as that user's letter count.
        page.userlogined(7, 3);
        SPUtil sp = SPUtil.getInstance(app);
        assertEquals(7, sp.getloginuser());
        assertEquals(3, sp.getletters(7));

        fromThePage(() -> page.showToast("已提交"));
        assertEquals("已提交", text(ShadowDialog.getLatestDialog(), R.id.txt_tip_msg));
        // The dialog shows the given text, and its call button must dial the second argument with
        // ACTION_CALL.
        fromThePage(() -> page.showInfoDialog("拨打市民服务热线？", "12345"));
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("拨打市民服务热线？", text(call, R.id.tvDialogContent));
        call.findViewById(R.id.btnCall).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        page.gotoMatterInfo("事项", "http://www.shanghai.gov.cn/matter.html");
        assertEquals("http://www.shanghai.gov.cn/matter.html", started().getStringExtra("url"));
        // A URL without a scheme is prefixed with SHAppConstant.HOST_ZWDT, while a full http URL
        // above passes through unchanged.
        page.gotoMatterInfo("事项", "hall/matter_list.html?id=3");
        assertEquals(SHAppConstant.HOST_ZWDT + "hall/matter_list.html?id=3", started().getStringExtra("url"));
        page.showMap("黄浦区行政服务中心", "021-63211111", "上海市黄浦区南京东路100号");
        // showMap passes a MapActivity.Setting centred on the address, whose first marker holds
        // the phone number.
        MapActivity.Setting setting = (MapActivity.Setting) started().getSerializableExtra("setting");
        assertEquals("上海市黄浦区南京东路100号", setting.centerAddress);
        assertEquals("021-63211111", ((MapActivity.ContactEntity) setting.markers.get(0)).tel);

        // GetPosition answers by loading a javascript: URL that calls Position with longitude
        // first and latitude second, taken from the GPS position set in setUp: 121.47,31.23.
        page.GetPosition();
        idle();
        assertEquals("javascript:Position(121.47,31.23)", shadowOf(web).getLastLoadedUrl());

        page.gotoWeb("状态查询", "http://www.shanghai.gov.cn/state.html");
        Intent next = started();
        assertEquals(WebView_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.shanghai.gov.cn/state.html", next.getStringExtra("url"));
        // gotoWeb starts a new WebView_Activity and finishes this one.
        assertTrue(activity.isFinishing());
        page.gotoHandleSearch();
        assertEquals(ZSFW_BLDCX.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void stateSearchAndResultFeedbackOpenTheHallPages() {
        page.gotoStateSearch();
        // loadedPage gives the address opened by the started intent; each hall page carries a tt
        // parameter, and fetching it with frame.readData must return the page with its own title.
        String state = loadedPage(started());
        assertTrue(state.startsWith(server.base() + "/hall/app/StateSearch.jsp?tt="));
        assertTrue(frame.readData(state).contains("<title>状态查询</title>"));
        page.gotoResultFeedbackQuery();
        String feedback = loadedPage(started());
        assertTrue(feedback.startsWith(server.base() + "/hall/app/ResultFeedbackQuery.jsp?tt="));
        assertTrue(frame.readData(feedback).contains("<title>结果反馈</title>"));
    }

    @Test
    public void goToHomeOpensTheMainScreenOnItsFirstTab() {
        // GoToHome starts MainActivity with code 5000; building that activity from the intent must
        // show pager item 0 and leave SHAppConstant.ishome false.
        page.GoToHome();
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(5000, home.getIntExtra("code", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(SHAppConstant.ishome);
    }
}
