package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_HotLineSearche_FragmentTest {
    private BackEnd server;

    @Before
    public void setUp() {
        server = BackEnd.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheHotlinesInThePagerAndOpensTheSearch() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_HotLineSearche_Fragment fragment = new ZSFW_HotLineSearche_Fragment();
        main.replaceFragment(0, fragment);
        Wait.until(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.addressList)).getAdapter() != null);
        ListView categories = (ListView) fragment.getView().findViewById(R.id.categoryList);
        ListView entries = (ListView) fragment.getView().findViewById(R.id.addressList);
        assertEquals(4, categories.getAdapter().getCount());

        shadowOf(categories).performItemClick(3);
        assertEquals(main.getString(R.string.str_zsfw_fwrx_meidianhua), ShadowToast.getTextOfLatestToast());
        shadowOf(categories).performItemClick(2);
        shadowOf(entries).populateItems();
        shadowOf(entries).performItemClick(0);
        shadowOf(entries).performItemClick(1);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent);
        assertEquals("拨打电话：12320 ？", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        assertEquals("tel:12320", shadowOf(main).getNextStartedActivity().getDataString());

        fragment.getView().findViewById(R.id.btn_zsfw_search).performClick();
        Wait.until(() -> slot0(main).getView() != null);
        assertTrue(slot0(main) instanceof ZSFW_HotLineSearcheResult_Fragment);
    }

    static Fragment slot0(MainActivity main) {
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
    }
}
