/*
 * Opens the home page screen and checks its title text. It needs no server, so it does not extend
 * Screens and only imports the static text helper.
 */
package com.telvalix.shapp.activity;

import static com.telvalix.shapp.Screens.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_HomePage_ActivityTest {

    @Test
    public void showsItsTitle() {
        ZSFW_HomePage_Activity activity = Robolectric.setupActivity(ZSFW_HomePage_Activity.class);
        assertEquals("掌上服务", text(activity, R.id.titleTextView));
    }
}
