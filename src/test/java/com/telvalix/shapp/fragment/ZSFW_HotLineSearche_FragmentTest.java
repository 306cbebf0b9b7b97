package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_HotLineSearche_FragmentTest extends Screens {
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
        assertEquals("拨打电话：12320 ？", text(ShadowDialog.getLatestDialog(), R.id.tvDialogContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        assertEquals("tel:12320", shadowOf(main).getNextStartedActivity().getDataString());

        fragment.getView().findViewById(R.id.btn_zsfw_search).performClick();
        Wait.until(() -> tab(main, 0).getView() != null);
        assertTrue(tab(main, 0) instanceof ZSFW_HotLineSearcheResult_Fragment);
    }
}
