/*
 * Robolectric test of the user guide: it pages the ViewPager through four images, checking each
 * page shows its expected drawable, then closes the screen.
 */
package com.telvalix.shapp.activity;

import static com.telvalix.shapp.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WD_UserGuide_ActivityTest {

    @Test
    public void pagesThroughTheGuideImagesAndCloses() {
        WD_UserGuide_Activity activity = Robolectric.setupActivity(WD_UserGuide_Activity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePages);
        int[] images = {R.drawable.userguide_1, R.drawable.userguide_2, R.drawable.userguide_3, R.drawable.userguide_4};
        assertEquals(images.length, pager.getAdapter().getCount());
        for (int page = 0; page < images.length; page++) {
            // Jumping without smooth scrolling, then idling, lets the pager lay out the chosen
            // page.
            pager.setCurrentItem(page, false);
            idle();
            assertEquals(page, pager.getCurrentItem());
            // The pager also keeps neighbouring pages as children, so the shown one is the child
            // whose left edge equals the scroll offset; child 0 is only the fallback.
            ImageView shown = (ImageView) pager.getChildAt(0);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    shown = (ImageView) pager.getChildAt(i);
                }
            }
            assertEquals(images[page], shadowOf(shown.getDrawable()).getCreatedFromResId());
        }

        activity.findViewById(R.id.userguide_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
