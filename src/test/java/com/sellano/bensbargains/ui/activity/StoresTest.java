/*
 * Robolectric tests of the store list and store pages. A store list is reached by clicking the
 * stores row of the home drawer; tapping a row yields a StoreActivity intent that is built into a
 * page with a deals tab, paged ten at a time, and a codes tab. Other tests cover the section index
 * of the stores adapter, recreating a store page, leaving the list before its data arrives,
 * copying a code, the read-more screen and an unknown store id. Counts and texts come from the
 * seed data.
 */
package com.sellano.bensbargains.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.adapter.StoresAdapter;
import com.sellano.bensbargains.ui.fragments.StoresFragment;
import com.sellano.bensbargains.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoresTest extends AppTestBase {

    /** Opens Stores from the drawer and waits for the list (the header row plus the stores). */
    private static ListView openStores() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.listview_drawer);
        shadowOf(drawer).performItemClick(Constants.NAV_STORES);
        waitFor(() -> home.findViewById(R.id.list_stores) != null
                && ((ListView) home.findViewById(R.id.list_stores)).getCount() > 1);
        return home.findViewById(R.id.list_stores);
    }

    /** The store page opened by tapping the store's row in the list, once it has loaded. */
    private static StoreActivity openStore(String name) {
        ListView list = openStores();
        // Starts at 1 to skip the header row, whose item is not a Store.
        for (int i = 1; i < list.getCount(); i++) {
            if (((Store) list.getItemAtPosition(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The store page is started through the application, so the intent is read from its shadow
        // and built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The page is ready once its action bar shows the store's name.
        waitFor(() -> name.equals(store.getSupportActionBar().getTitle()));
        return store;
    }

    private static RecyclerView page(StoreActivity store, int tab) {
        ViewPager pager = store.findViewById(R.id.pager);
        // Relies on the pager's children being in tab order, 0 for deals and 1 for codes.
        return pager.getChildAt(tab).findViewById(R.id.recycler_view);
    }

    @Test
    public void sectionsStartAtTheirFirstStoreAlsoForStoresAddedLater() {
        StoresAdapter adapter = new StoresAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(store(1, "Apple"), store(2, "Best Buy"))));
        // Two stores with different first letters: the store at position 1 is in section 1.
        assertEquals(1, adapter.getSectionForPosition(1));

        adapter.addItems(new ArrayList<>(Arrays.asList(store(3, "Costco"))));
        assertEquals(3, adapter.getCount());
        // Stores added after creation must get their own section too: the third store's section 2
        // starts at position 2.
        assertEquals(2, adapter.getPositionForSection(2));
    }

    private static Store store(long id, String name) {
        Store store = new Store(id, name, null);
        // The id is set through setId as well as through the constructor.
        store.setId(id);
        return store;
    }

    @Test
    public void storesAreListedAtoZWithTheirLettersAndFeaturedRow() {
        ListView list = openStores();
        List<String> names = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        // Starts at 1 to skip the header, which holds the featured stores.
        for (int i = 1; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.text_name)).getText().toString());
            letters.add(((TextView) row.findViewById(R.id.text_letter)).getText().toString());
        }
        assertEquals(Arrays.asList("GadgetHub", "HomeNest", "PlayZone", "StyleLane", "Trail & Peak", "Vital Market"), names);
        // Each row shows the first letter of its store's name.
        assertEquals(Arrays.asList("G", "H", "P", "S", "T", "V"), letters);
        RecyclerView featured = list.findViewById(R.id.recycler_view);
        // The featured list sits in the header row and holds three stores; tapping the first opens
        // that store's page.
        assertEquals(3, featured.getAdapter().getItemCount());
        featured.getChildAt(0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("GadgetHub", ((Store) intent.getParcelableExtra(StoreActivity.EXTRA_STORE)).getName());
    }

    @Test
    public void storePageShowsItsDealsPageByPageAndItsCodes() {
        StoreActivity store = openStore("GadgetHub");
        assertEquals("Laptops, phones and everything with a battery.",
                ((TextView) store.findViewById(R.id.text_description)).getText().toString());
        TabLayout tabs = store.findViewById(R.id.tab_layout);
        assertEquals("Deals", tabs.getTabAt(0).getText());
        assertEquals("Codes", tabs.getTabAt(1).getText());

        RecyclerView deals = page(store, 0);
        // The first page of its 12 current deals, and the loading footer.
        assertEquals(10 + 1, deals.getAdapter().getItemCount());
        // Scrolling well past the end asks for the next page; 12 items means both pages are in and
        // the footer is gone.
        deals.scrollBy(0, 10000);
        waitFor(() -> deals.getAdapter().getItemCount() == 12);
        // The codes tab has two codes.
        assertEquals(2, page(store, 1).getAdapter().getItemCount());
    }

    @Test
    public void storePageKeepsItsTabsFilledAndPagingWhenRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                .putExtra(StoreActivity.EXTRA_STORE, new Store(1L));
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, intent).setup();
        waitFor(() -> page(controller.get(), 0).getAdapter().getItemCount() == 10 + 1);

        controller.recreate();
        waitFor(() -> page(controller.get(), 0).getAdapter().getItemCount() == 10 + 1);
        // The codes tab is filled again after recreation too, not only the deals tab.
        assertEquals(2, page(controller.get(), 1).getAdapter().getItemCount());
        // The restored deals tab asks for the next page of its own store.
        RecyclerView deals = page(controller.get(), 0);
        deals.scrollBy(0, 10000);
        waitFor(() -> deals.getAdapter().getItemCount() == 12);
    }

    @Test
    public void storesArrivingAfterTheScreenIsLeftAreDropped() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager manager = home.getSupportFragmentManager();
        StoresFragment stores = StoresFragment.newInstance();
        manager.beginTransaction().replace(R.id.container, stores).commitNow();
        View loader = stores.getView().findViewById(R.id.loader);
        // The fragment is removed before its stores arrive; its loader view is kept and must still
        // end up hidden, with no error raised.
        manager.beginTransaction().remove(stores).commitNow();
        waitFor(() -> loader.getVisibility() == View.GONE);
    }

    @Test
    public void gettingACodeCopiesItAndOpensTheStoreLink() {
        StoreActivity store = openStore("GadgetHub");
        ((TabLayout) store.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView codes = page(store, 1);
        // Clicking get-code on the first code copies it, shows a toast and opens the code's link
        // with ACTION_VIEW.
        codes.getChildAt(0).findViewById(R.id.text_get_code).performClick();

        ClipboardManager clipboard = (ClipboardManager) store.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LAPTOP10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied to clipboard", ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://gadgethub.example/laptops", browser.getDataString());
    }

    @Test
    public void readMoreShowsTheDescriptionAndFeaturedStores() {
        StoreActivity store = openStore("GadgetHub");
        // Read more opens a details screen that shows the description and loads three featured
        // stores.
        store.findViewById(R.id.text_read_more).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        StoreDetailsActivity details = Robolectric.buildActivity(StoreDetailsActivity.class, intent).setup().get();
        RecyclerView featured = details.findViewById(R.id.recycler_view);
        waitFor(() -> featured.getAdapter().getItemCount() == 3);
        assertEquals("Laptops, phones and everything with a battery.",
                ((TextView) details.findViewById(R.id.text_feature)).getText().toString());
    }

    @Test
    public void unknownStoreShowsTheErrorAndClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                .putExtra(StoreActivity.EXTRA_STORE, new Store(999L));
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The page closes itself when the store id is not known to the server.
        waitFor(store::isFinishing);
        // GetStoreTask reads "data" as a store without unwrapping the fail reply, so the toast is
        // the JSON error that quotes the server's message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Unknown store"));
    }
}
