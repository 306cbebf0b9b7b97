/*
 * Robolectric test of the personal centre screen: from SPUtil values it shows badges for unread
 * letters and a new version, and its rows open web pages, favourites and settings.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WD_UserSet_ActivityTest extends Screens {
    @Test
    public void rowsOpenTheirScreensAndBadgesShowLettersAndNewVersion() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        // User 7 starts with a stored letter count of 0; after start both the badge and the stored
        // count for user 7 must read 2, so the screen writes the count it obtains back.
        sp.setloginuser(7);
        sp.setletters(7, 0);
        // A new-version flag of 1 shows the settings badge with the text "1".
        sp.setIsNewVersion(1);
        WD_UserSet_Activity activity = Robolectric.setupActivity(WD_UserSet_Activity.class);
        TextView letters = (TextView) activity.findViewById(R.id.wd_email_remind);
        // The letter count appears asynchronously, so the test polls for the badge.
        Wait.until(() -> letters.getVisibility() == View.VISIBLE);
        assertEquals("2", letters.getText().toString());
        assertEquals(2, sp.getletters(7));
        TextView version = (TextView) activity.findViewById(R.id.wd_shezhi_remind);
        assertEquals(View.VISIBLE, version.getVisibility());
        assertEquals("1", version.getText().toString());

        // Each of the six rows opens a WebView_Activity whose address is one shared prefix plus
        // the page name and .do.
        int[] rows = {R.id.wd_Url_list_01, R.id.wd_Url_list_02, R.id.wd_Url_list_03, R.id.wd_Url_list_04,
                R.id.wd_Url_list_05, R.id.wd_Url_list_06};
        String[] pages = {"myApplyForWechat", "myAppointmentForWechat", "myShareForWechat",
                "myEvaluationListForWechat", "myFavoriteListForWechat", "myZhaoChaForCenter"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent web = assertStarted(activity, WebView_Activity.class);
            assertEquals("http://portal.example/zwdtSW/zwdtSW/gxhpt/" + pages[i] + ".do", web.getStringExtra("url"));
        }
        // The first homepage row opens favourites and the third opens settings.
        activity.findViewById(R.id.wd_homepage_list_01).performClick();
        assertStarted(activity, WD_Store_Activity.class);
        activity.findViewById(R.id.wd_homepage_list_03).performClick();
        assertStarted(activity, WD_SetUp_Activity.class);
    }
}
