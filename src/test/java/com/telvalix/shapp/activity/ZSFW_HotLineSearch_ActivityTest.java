/*
 * Tests the hotline keyword search. The Enter key in the field, or the search button, sends
 * HotLineQuery with the key, hides the search panel and shows the results. Tapping a result opens
 * a call dialog for that number. A second button brings the search panel back for another search.
 * Two failure cases, a stopped server and a data entry that is not an object, must each end in
 * exactly one failure toast.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZSFW_HotLineSearch_ActivityTest extends Screens {
    @Test
    public void searchesAKeywordAndCallsTheTappedResult() {
        ZSFW_HotLineSearch_Activity activity = Robolectric.setupActivity(ZSFW_HotLineSearch_Activity.class);
        EditText field = (EditText) activity.findViewById(R.id.searchtext);
        ListView results = (ListView) activity.findViewById(R.id.fwrx_list_searchresult);
        field.setText("热线");
        // The Enter key alone must start the search, and the first request carries the key as
        // typed.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Wait.until(() -> results.getAdapter() != null);
        assertEquals("/IntellQA/HotLineQuery.aspx?key=热线", server.requests().get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_searchresult).getVisibility());
        // populateItems lays out the rows so that getChildAt can return them.
        shadowOf(results).populateItems();
        assertEquals("交通服务热线", text(results.getChildAt(1), R.id.title));

        // The dialog is made for the first number tapped; the second tap must dial the second number.
        shadowOf(results).performItemClick(0);
        shadowOf(results).performItemClick(1);
        assertEquals("拨打电话：021-16088160 ？", text(ShadowDialog.getLatestDialog(), R.id.tvDialogContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        assertEquals("tel:021-16088160", shadowOf(activity).getNextStartedActivity().getDataString());

        // The second search button shows the search panel again. An empty key still searches: it
        // sends "key=" and lists more than two results.
        activity.findViewById(R.id.btn_zsfw_search2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search).getVisibility());
        field.setText("");
        activity.findViewById(R.id.startsearch).performClick();
        Wait.until(() -> server.requests().size() == 2 && results.getAdapter().getCount() > 2);
        assertEquals("/IntellQA/HotLineQuery.aspx?key=", server.requests().get(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_searchresult).getVisibility());
    }

    @Test
    public void aFailedSearchToasts() {
        ZSFW_HotLineSearch_Activity activity = Robolectric.setupActivity(ZSFW_HotLineSearch_Activity.class);
        // The server is stopped after the screen is up, so only the search request itself fails.
        server.stop();
        activity.findViewById(R.id.startsearch).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResultThatIsNotAnObjectToasts() throws IOException {
        // The second data entry is a bare string instead of an object. The whole answer then
        // counts as failed, even though the first entry is valid.
        answerEverythingWith("{\"code\":0,\"data\":[{\"Id\":11,\"Title\":\"市民服务热线\",\"Phone\":\"12345\"},\"12315\"]}");
        ZSFW_HotLineSearch_Activity activity = Robolectric.setupActivity(ZSFW_HotLineSearch_Activity.class);
        activity.findViewById(R.id.startsearch).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }
}
