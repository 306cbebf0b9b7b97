/*
 * Drives the hotline search-result fragment inside the first pager tab of MainActivity under
 * Robolectric. It checks the request a search sends, the result list and its call dialog, the way
 * back to the hotline list, and the toast shown when a search fails. setUp places a new fragment
 * in tab 0 and waits for its view, so every test starts from a built screen and acts on the shared
 * view by id. The tests read the server's recorded requests, and for the error cases either stop
 * the server or make it answer every request with one body.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_HotLineSearcheResult_FragmentTest extends Screens {
    private MainActivity main;
    private View view;

    @Before
    public void setUp() {
        main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_HotLineSearcheResult_Fragment fragment = new ZSFW_HotLineSearcheResult_Fragment();
        // replaceFragment(0, ...) puts the fragment in tab 0, but its view exists only once the
        // pager has run the transaction, so the view is read after the wait.
        main.replaceFragment(0, fragment);
        Wait.until(() -> fragment.getView() != null);
        view = fragment.getView();
    }

    @Test
    public void searchesInThePagerCallsTheTappedResultAndGoesBack() {
        EditText field = (EditText) view.findViewById(R.id.searchtext);
        ListView results = (ListView) view.findViewById(R.id.fwrx_list_searchresult);
        field.setText("热线");
        // Only an Enter ACTION_DOWN is sent, so the search must start from the key-down alone for
        // the checks below to pass.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // An adapter on the result list marks that the answer has arrived; checking the recorded
        // request before this could miss it.
        Wait.until(() -> results.getAdapter() != null);
        assertTrue(server.requests().contains("/IntellQA/HotLineQuery.aspx?key=热线"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_searchresult).getVisibility());
        // populateItems makes the ListView create its child rows, so getChildAt(2) returns the
        // third row rather than null.
        shadowOf(results).populateItems();
        assertEquals("卫生热线", text(results.getChildAt(2), R.id.title));

        // Row 0 is tapped before row 2, so the latest dialog must come from the row 2 tap, with
        // that row's number 12320.
        shadowOf(results).performItemClick(0);
        shadowOf(results).performItemClick(2);
        assertEquals("拨打电话：12320 ？", text(ShadowDialog.getLatestDialog(), R.id.tvDialogContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        // btnCall starts an activity whose data is the tel: URI built from the same number.
        assertEquals("tel:12320", shadowOf(main).getNextStartedActivity().getDataString());

        // btn_zsfw_search2 shows the search panel rl_search again; leftButton then swaps tab 0
        // back to the hotline list fragment once the pager has built it.
        view.findViewById(R.id.btn_zsfw_search2).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_search).getVisibility());
        view.findViewById(R.id.leftButton).performClick();
        Wait.until(() -> tab(main, 0).getView() != null);
        assertTrue(tab(main, 0) instanceof ZSFW_HotLineSearche_Fragment);
    }

    @Test
    public void oneEnterSearchesOnce() {
        EditText field = (EditText) view.findViewById(R.id.searchtext);
        field.setText("热线");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The ACTION_UP of the same Enter press must not start a second search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The fragment's pending loads end before the requests are counted, so a late second
        // request would still be seen.
        awaitLoaders(ZSFW_HotLineSearcheResult_Fragment.class);
        // The query path must be answered once and requested exactly once.
        answered("/IntellQA/HotLineQuery.aspx", 1);
        assertEquals(1, requests("/IntellQA/HotLineQuery.aspx").size());
    }

    @Test
    public void aFailedSearchToasts() {
        // With the server stopped, the request from startsearch fails, and exactly one toast with
        // the load-failure string must appear.
        server.stop();
        view.findViewById(R.id.startsearch).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResultThatIsNotAnObjectToasts() throws IOException {
        // data holds one object and one bare string; an entry that is not an object must end in
        // the same failure toast as a failed request.
        answerEverythingWith("{\"code\":0,\"data\":[{\"Id\":11,\"Title\":\"市民服务热线\",\"Phone\":\"12345\"},\"12315\"]}");
        view.findViewById(R.id.startsearch).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }
}
