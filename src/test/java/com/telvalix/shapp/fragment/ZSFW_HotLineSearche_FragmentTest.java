/*
 * Exercises the hotline category fragment in the first pager tab: its category and entry lists,
 * the call dialog, opening the search, the category icons loaded through Universal Image Loader,
 * and the failure toast. Most tests build a MainActivity, put a new fragment in tab 0 with
 * replaceFragment, and wait until a list has an adapter, which marks that the categories have
 * arrived; placeAndWait wraps this for the icon tests. Tests that change the answer do so before
 * the fragment is placed, editing server.data() or answering everything with one body, so the
 * changed answer is the one the fragment's load receives.
 */
package com.telvalix.shapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;
import com.telvalix.shapp.activity.MainActivity;
import com.telvalix.shapp.activity.R;

import java.io.IOException;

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
        // The wait is on addressList's adapter as well as on the view, so the entries are loaded
        // before the counts and clicks below.
        Wait.until(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.addressList)).getAdapter() != null);
        ListView categories = (ListView) fragment.getView().findViewById(R.id.categoryList);
        ListView entries = (ListView) fragment.getView().findViewById(R.id.addressList);
        // The server's hotline data yields four categories, so index 3 is the last one.
        assertEquals(4, categories.getAdapter().getCount());

        // Tapping category 3 must show the str_zsfw_fwrx_meidianhua toast; category 2 then fills
        // the entry list used below.
        shadowOf(categories).performItemClick(3);
        assertEquals(main.getString(R.string.str_zsfw_fwrx_meidianhua), ShadowToast.getTextOfLatestToast());
        shadowOf(categories).performItemClick(2);
        shadowOf(entries).populateItems();
        // Entry 0 is tapped before entry 1, so the latest dialog must belong to entry 1, with
        // number 12320.
        shadowOf(entries).performItemClick(0);
        shadowOf(entries).performItemClick(1);
        assertEquals("拨打电话：12320 ？", text(ShadowDialog.getLatestDialog(), R.id.tvDialogContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        assertEquals("tel:12320", shadowOf(main).getNextStartedActivity().getDataString());

        // btn_zsfw_search swaps tab 0 to the result fragment; the wait covers the pager building
        // its view.
        fragment.getView().findViewById(R.id.btn_zsfw_search).performClick();
        Wait.until(() -> tab(main, 0).getView() != null);
        assertTrue(tab(main, 0) instanceof ZSFW_HotLineSearcheResult_Fragment);
    }

    @Test
    public void aRecycledCategoryRowLoadsTheIconsOfItsNewCategory() {
        ListView categories = (ListView) placeAndWait().findViewById(R.id.categoryList);
        ListAdapter adapter = categories.getAdapter();
        // Passing the row built for position 0 as the convertView for position 1 repeats what
        // ListView recycling does; both icons must then point at category 1's images (jtcx), not
        // at those left over from category 0.
        View row = adapter.getView(1, adapter.getView(0, null, categories), categories);
        String icons = server.base() + "/IntellQA/images/hotline/";
        // Universal Image Loader keys a loading view by the image URI followed by "_" and a size,
        // so only the start of the key is compared; the selected icon adds "_2" before ".png".
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.img)).startsWith(icons + "jtcx.png_"));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.imgsel)).startsWith(icons + "jtcx_2.png_"));
    }

    @Test
    public void aCategoryIconThatIsNotAPngIsAlsoItsSelectedIcon() {
        // Category 3's Img becomes a .jpg before the fragment is placed, so no "_2" name can be
        // formed by inserting it before ".png", and imgsel must load that same jpg.
        server.data().getAsJsonArray("hotlines").get(3).getAsJsonObject().addProperty("Img", "/IntellQA/images/hotline/flzx.jpg");
        ListView categories = (ListView) placeAndWait().findViewById(R.id.categoryList);
        View row = categories.getAdapter().getView(3, null, categories);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.imgsel))
                .startsWith(server.base() + "/IntellQA/images/hotline/flzx.jpg_"));
    }

    @Test
    public void categoriesWithAnEntryThatIsNotAnObjectToast() throws IOException {
        // The second data entry is a bare string, not an object, which must end in the failure
        // toast rather than a list.
        answerEverythingWith("{\"code\":0,\"data\":[{\"Id\":1,\"Title\":\"市民服务\"},\"交通出行\"]}");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.replaceFragment(0, new ZSFW_HotLineSearche_Fragment());
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadThatFailsAfterTheUserWentBackStillToasts() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The hotlines property is replaced with an empty array before the fragment is placed;
        // this load must still end in the failure toast.
        server.data().add("hotlines", new JsonArray());
        ZSFW_HotLineSearche_Fragment fragment = new ZSFW_HotLineSearche_Fragment();
        synchronized (server.data()) { // the stand-in answers nothing while the test holds its data
            main.replaceFragment(0, fragment);
            Wait.until(() -> fragment.getView() != null);
            // leftButton leaves the screen while the request is still unanswered; waiting for
            // isAdded to turn false makes sure the fragment has gone before the lock is released.
            fragment.getView().findViewById(R.id.leftButton).performClick();
            Wait.until(() -> !fragment.isAdded());
        }
        // Once the lock is released the answer reaches a fragment that is no longer added, and the
        // failure toast must still appear exactly once.
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.str_zsfw_fwrx_huoqushibai), ShadowToast.getTextOfLatestToast());
    }

    /** The fragment in the pager, once its categories are listed. */
    private View placeAndWait() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ZSFW_HotLineSearche_Fragment fragment = new ZSFW_HotLineSearche_Fragment();
        main.replaceFragment(0, fragment);
        // Only categoryList's adapter is awaited here, because the icon tests read category rows
        // and never the entries.
        Wait.until(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.categoryList)).getAdapter() != null);
        return fragment.getView();
    }
}
