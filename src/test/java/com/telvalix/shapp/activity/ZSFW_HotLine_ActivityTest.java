/*
 * Tests the hotline screen: a list of categories, and next to it the numbers of the chosen
 * category. Icons are loaded through ImageLoader. On start the screen requests the first
 * category's entries (id=168) and its icon, and marks that category as selected by showing its
 * selected icon in place of the plain one. Tapping a category swaps in its entries, or toasts when
 * it has none. Tapping an entry that has a number opens a call dialog for that number. Further
 * tests check the icons of a recycled row, a non-png icon, and a category list with a bad entry.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
public class ZSFW_HotLine_ActivityTest extends Screens {
    @Test
    public void listsCategoriesAndTheirNumbersAndCallsTheTappedOne() {
        ZSFW_HotLine_Activity activity = Robolectric.setupActivity(ZSFW_HotLine_Activity.class);
        ListView categories = (ListView) activity.findViewById(R.id.categoryList);
        ListView entries = (ListView) activity.findViewById(R.id.addressList);
        // The entries adapter and the first icon request both come after the answers arrive, so
        // the test waits for both.
        Wait.until(() -> entries.getAdapter() != null && server.requests().contains("/IntellQA/images/hotline/smfw_1.png"));
        assertTrue(server.requests().contains("/IntellQA/HotLine.aspx?id=168"));
        assertEquals(4, categories.getAdapter().getCount());
        shadowOf(categories).populateItems();
        // The selected category shows its imgsel view and hides the plain img view.
        assertEquals(View.VISIBLE, categories.getChildAt(0).findViewById(R.id.imgsel).getVisibility());
        assertEquals(View.GONE, categories.getChildAt(0).findViewById(R.id.img).getVisibility());
        assertEquals(3, entries.getAdapter().getCount());

        // Category 3 has no entries: the screen toasts and the entries list is emptied.
        shadowOf(categories).performItemClick(3);
        assertEquals(activity.getString(R.string.str_zsfw_fwrx_meidianhua), ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries.getAdapter().getCount());

        shadowOf(categories).performItemClick(1);
        assertEquals(View.VISIBLE, categories.getChildAt(1).findViewById(R.id.imgsel).getVisibility());
        shadowOf(entries).populateItems();
        assertEquals("出租车调度", text(entries.getChildAt(1), R.id.title));
        shadowOf(entries).performItemClick(2); // no number: the same toast again
        assertEquals(2, ShadowToast.shownToastCount());
        // The dialog must be for the entry tapped last, even though a dialog was already made for
        // the first tap.
        shadowOf(entries).performItemClick(0);
        shadowOf(entries).performItemClick(1);
        assertEquals("拨打电话：96965 ？", text(ShadowDialog.getLatestDialog(), R.id.tvDialogContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:96965", call.getDataString());

        // The search button opens the keyword search screen.
        activity.findViewById(R.id.btn_zsfw_search).performClick();
        assertStarted(activity, ZSFW_HotLineSearch_Activity.class);
    }

    @Test
    public void aRecycledCategoryRowLoadsTheIconsOfItsNewCategory() {
        ZSFW_HotLine_Activity activity = Robolectric.setupActivity(ZSFW_HotLine_Activity.class);
        ListView categories = (ListView) activity.findViewById(R.id.categoryList);
        Wait.until(() -> categories.getAdapter() != null);
        ListAdapter adapter = categories.getAdapter();
        // Row 1 is built from the view made for row 0, as a recycling ListView would do. Both
        // icons must switch to row 1's category: the plain icon and the selected icon, which has
        // "_2" added before ".png". ImageLoader's key for a view is the URI followed by "_" and
        // more, so only the prefix is compared.
        View row = adapter.getView(1, adapter.getView(0, null, categories), categories);
        String icons = server.base() + "/IntellQA/images/hotline/";
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.img)).startsWith(icons + "jtcx.png_"));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.imgsel)).startsWith(icons + "jtcx_2.png_"));
    }

    @Test
    public void aCategoryIconThatIsNotAPngIsAlsoItsSelectedIcon() {
        // Category 3's icon is changed to a jpg in the server data before the screen starts. With
        // no ".png" to insert "_2" before, the selected icon must load the same jpg.
        server.data().getAsJsonArray("hotlines").get(3).getAsJsonObject().addProperty("Img", "/IntellQA/images/hotline/flzx.jpg");
        ZSFW_HotLine_Activity activity = Robolectric.setupActivity(ZSFW_HotLine_Activity.class);
        ListView categories = (ListView) activity.findViewById(R.id.categoryList);
        Wait.until(() -> categories.getAdapter() != null);
        View row = categories.getAdapter().getView(3, null, categories);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.imgsel))
                .startsWith(server.base() + "/IntellQA/images/hotline/flzx.jpg_"));
    }

    @Test
    public void categoriesWithAnEntryThatIsNotAnObjectToast() throws IOException {
        // The second category is a bare string, so the whole category list fails with the single
        // failure toast.
        answerEverythingWith("{\"code\":0,\"data\":[{\"Id\":1,\"Title\":\"市民服务\"},\"交通出行\"]}");
        ZSFW_HotLine_Activity activity = Robolectric.setupActivity(ZSFW_HotLine_Activity.class);
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }
}
