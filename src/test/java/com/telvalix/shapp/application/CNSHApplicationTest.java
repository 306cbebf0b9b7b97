/*
 * Checks that the application's onCreate subscribes to the push tag only when the push setting is
 * "1". Tags are cleared first, so the setting "0" must leave them empty and "1" must set the
 * single tag.
 */
package com.telvalix.shapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvalix.shapp.util.SPUtil;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CNSHApplicationTest {

    @Test
    public void subscribesThePushTagOnlyWhenPushIsSwitchedOn() {
        CNSHApplication app = (CNSHApplication) RuntimeEnvironment.getApplication();
        // Clears the alias and tags so the first onCreate starts with none.
        JPushInterface.setAliasAndTags(app, null, Collections.<String>emptySet());

        SPUtil.getInstance(app).settuisong("0");
        app.onCreate();
        assertTrue(JPushInterface.getTags().isEmpty());

        SPUtil.getInstance(app).settuisong("1");
        app.onCreate();
        assertEquals(Collections.singleton("tag_shapp"), JPushInterface.getTags());
    }
}
