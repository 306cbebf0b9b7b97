/*
 * Checks the app-details screen when it is opened with the extras that a catalogue row tap gives.
 * The screen must fill in the app's fields from the server and load its logo and screenshots.
 * Exactly one indicator dot must be selected, in step with the ViewPager, and the download button
 * must start a view intent for the apk. A second test answers every request with a code that is
 * not a number. It checks that no crash reaches the test and that the fields stay empty. Both
 * tests need a custom intent, so they use buildActivity instead of setupActivity.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_APP_Details_ActivityTest extends Screens {
    /** Which dot shows as selected: the one with point_1. */
    private static int selectedDot(ViewGroup dots) {
        // -1 means no dot has been found yet. The assertion inside the loop fails as soon as a
        // second dot also has the point_1 background, so the method returns the one selected index
        // or -1.
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.point_1) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void showsTheAppsDetailsScreenshotsAndDownloadsIt() {
        String apk = server.base() + "/IntellQA/download/suishenban.apk";
        // the extras the catalogue's row tap gives
        Intent intent = new Intent().putExtra("url", apk).putExtra("title", "应用广场").putExtra("appId", "1")
                .putExtra("logoImg", server.base() + "/IntellQA/images/app/1.png").putExtra("webUrl", apk);
        ZSFW_APP_Details_Activity activity = Robolectric.buildActivity(ZSFW_APP_Details_Activity.class, intent).setup().get();
        // The fields are filled after an asynchronous answer, so the test waits for the name
        // before reading any field.
        Wait.until(() -> text(activity, R.id.app_name).length() > 0);
        assertEquals("随申办", text(activity, R.id.app_name));
        assertEquals("上海市大数据中心", text(activity, R.id.app_com));
        assertEquals("政务 | 12.5M", text(activity, R.id.app_type));
        assertEquals("上海政务服务移动端", text(activity, R.id.app_desc));
        assertEquals("开发商：上海市大数据中心", text(activity, R.id.app_develop));
        assertEquals("更新日期：2015-05-01", text(activity, R.id.app_update));
        assertEquals("版本：2.1", text(activity, R.id.app_version));
        assertEquals("兼容性：Android 4.0以上", text(activity, R.id.app_platform));
        assertEquals("无", text(activity, R.id.app_warning));
        ImageView logo = (ImageView) activity.findViewById(R.id.img);
        Wait.until(() -> logo.getDrawable() != null);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.img_pager);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
        // Three screenshots give three pages and three dots, and the first dot starts out
        // selected.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, selectedDot(dots));
        // idle() runs the page-change handling on the main looper, so the dots are updated before
        // they are checked.
        pager.setCurrentItem(2);
        idle();
        assertEquals(2, selectedDot(dots));
        // Only the screenshots of the pages shown so far need to be fetched here: the first and
        // the third.
        Wait.until(() -> server.requests().containsAll(List.of("/IntellQA/images/app/1_a.png", "/IntellQA/images/app/1_c.png")));

        activity.findViewById(R.id.app_down).performClick();
        // The download button must start an ACTION_VIEW intent whose data is the apk URL given as
        // the "url" extra.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());
    }

    @Test
    public void aCodeThatIsNoNumberLeavesTheScreenUnfilled() throws IOException {
        // The list returned here must stay empty. With no readable code, the name stays "", so the
        // screen is never filled.
        List<Throwable> crashes = answerEverythingWith("{\"code\":\"error\"}");
        Intent intent = new Intent().putExtra("title", "应用广场").putExtra("appId", "1");
        ZSFW_APP_Details_Activity activity = Robolectric.buildActivity(ZSFW_APP_Details_Activity.class, intent).setup().get();
        // Both calls come before the assertions, so anything the handling of the answer does
        // afterwards is already done when the screen is checked.
        workersEnded();
        idle();
        assertEquals(List.of(), crashes);
        assertEquals("", text(activity, R.id.app_name));
    }
}
