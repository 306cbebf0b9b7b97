package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
public class ZSFW_HotLineSearcheResult_FragmentTest {
    private BackEnd server;
    private MainActivity main;
    private View view;

    @Before
    public void setUp() {
        server = BackEnd.start();
        main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_HotLineSearcheResult_Fragment fragment = new ZSFW_HotLineSearcheResult_Fragment();
        main.replaceFragment(0, fragment);
        Wait.until(() -> fragment.getView() != null);
        view = fragment.getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchesInThePagerCallsTheTappedResultAndGoesBack() {
        EditText field = (EditText) view.findViewById(R.id.searchtext);
        ListView results = (ListView) view.findViewById(R.id.fwrx_list_searchresult);
        field.setText("热线");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Wait.until(() -> results.getAdapter() != null);
        assertTrue(server.requests().contains("/IntellQA/HotLineQuery.aspx?key=热线"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_searchresult).getVisibility());
        shadowOf(results).populateItems();
        assertEquals("卫生热线", ((TextView) results.getChildAt(2).findViewById(R.id.title)).getText().toString());

        shadowOf(results).performItemClick(0);
        shadowOf(results).performItemClick(2);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent);
        assertEquals("拨打电话：12320 ？", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        assertEquals("tel:12320", shadowOf(main).getNextStartedActivity().getDataString());

        view.findViewById(R.id.btn_zsfw_search2).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_search).getVisibility());
        view.findViewById(R.id.leftButton).performClick();
        Wait.until(() -> ZSFW_HotLineSearche_FragmentTest.slot0(main).getView() != null);
        assertTrue(ZSFW_HotLineSearche_FragmentTest.slot0(main) instanceof ZSFW_HotLineSearche_Fragment);
    }

    @Test
    public void aFailedSearchToasts() {
        server.stop();
        view.findViewById(R.id.startsearch).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }
}
