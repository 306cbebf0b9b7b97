/*
 * Drives the fourth main tab for a logged-in user, then checks the personal page's badges and that
 * each of its rows starts the expected screen. SPUtil preferences and the server's version list
 * are seeded before MainActivity starts. The test waits until the startup check sets the
 * new-version flag, and only then puts the fragment into slot 3, so its views are built with that
 * state.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;
import com.telvalix.shapp.activity.WD_SetUp_Activity;
import com.telvalix.shapp.activity.WD_Store_Activity;
import com.telvalix.shapp.activity.WD_UserSet_Activity;
import com.telvalix.shapp.activity.WebView_Activity;
import com.telvalix.shapp.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WD_HomePage_FragmentTest extends Screens {
    @Test
    public void onTheFourthTabShowsTheBadgesAndOpensItsRows() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setloginuser(8);
        sp.setletters(8, 0);
        // The flag is cleared first, so the wait below shows that the startup check set it from
        // the version entry added here.
        sp.setIsNewVersion(0);
        JsonObject v = new JsonObject();
        v.addProperty("versionName", "chapp_1.1");
        server.data().getAsJsonArray("versions").add(v);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Wait.until(() -> sp.getIsNewVersion() == 1);
        WD_HomePage_Fragment page = new WD_HomePage_Fragment();
        // The fragment is placed in slot 3 before the tab button is clicked, so the click shows
        // this instance and page.getView() is non-null after idle().
        main.replaceFragment(3, page);
        main.findViewById(R.id.Btn_Tab_WD).performClick();
        idle();
        View view = page.getView();
        TextView letters = (TextView) view.findViewById(R.id.wd_email_remind);
        // The letters badge becomes visible only after the page finishes its own work, so its text
        // is read after this wait.
        Wait.until(() -> letters.getVisibility() == View.VISIBLE);
        assertEquals("1", letters.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.wd_shezhi_remind).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.infotip_indicator).getVisibility());

        view.findViewById(R.id.wd_homepage_list_01).performClick();
        assertStarted(main, WD_Store_Activity.class);
        view.findViewById(R.id.wd_homepage_list_02).performClick();
        Intent web = assertStarted(main, WebView_Activity.class);
        // The second row's url is the server base plus a fixed page path with index=3.
        assertEquals(server.base() + "/weixinpage/zjhd.html?index=3", web.getStringExtra("url"));
        view.findViewById(R.id.wd_homepage_list_03).performClick();
        assertStarted(main, WD_SetUp_Activity.class);
        view.findViewById(R.id.rightButton).performClick();
        assertStarted(main, WD_UserSet_Activity.class);
    }
}
