/*
 * Robolectric tests of the filter screen, which takes its mode from the "extra_filter_type" extra
 * and returns its choices as a JSON Search under "search_data". Each test opens the screen, ticks
 * stores, categories, prices or expired deals, applies, and then either reads the returned Search
 * or hands it back to the search screen through receiveResult and counts the results. The setup
 * mirrors app start so the store list has rows to tick. Helpers from SearchTest drive the search
 * screen and compare the total-results text.
 */
package com.sellano.bensbargains.ui.activity;

import static com.sellano.bensbargains.ui.activity.SearchTest.count;
import static com.sellano.bensbargains.ui.activity.SearchTest.results;
import static com.sellano.bensbargains.ui.activity.SearchTest.waitForResults;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.GetStoresTask;
import com.sellano.bensbargains.domain.Category;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.adapter.CategoriesAdapter;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;
import com.sellano.bensbargains.utils.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class FiltersTest extends AppTestBase {

    @Before
    public void startLikeTheApp() {
        // The splash screen clears the filters and fills the local store table.
        FormatUtils.clearAllFilters();
        // The store list on the filter screen is read from the local table, so the tests wait
        // until this task has saved at least one store.
        AsyncTaskExecutor.executeConcurrently(new GetStoresTask(null, true));
        waitFor(() -> Store.count(Store.class) > 0);
    }

    private static FiltersActivity open(Intent intent) {
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    private static FiltersActivity open(int type) {
        // Every FiltersActivity in these tests is opened through this extra; the search screen
        // sets it to Constants.EXTRA_SEARCH, and the other tests pass the home and recent modes
        // directly.
        return open(new Intent().putExtra("extra_filter_type", type));
    }

    /** Ticks the store row with that name, as a tap on it does. */
    private static void tickStore(FiltersActivity activity, String name) {
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Store) list.getAdapter().getItem(i)).getName())) {
                // Clicks the row with position i and id i; the rows are looked up by the Store
                // each adapter item holds, not by text on screen.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row has that name, so a missing seed store shows up here rather
        // than as a wrong result count later.
        throw new AssertionError("no store " + name);
    }

    private static Search apply(FiltersActivity activity) {
        // Apply must finish the screen with RESULT_OK; the returned JSON is parsed back into a
        // Search so tests can check each field.
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("search_data"), Search.class);
    }

    @Test
    public void filterOnSearchResultsIsAppliedAndCleared() {
        SearchActivity search = SearchTest.open();
        // seed.json: two GadgetHub kits ($54.99, $599), one from HomeNest and one in Kitchen.
        SearchTest.search(search, "kit");
        assertEquals(results(4), count(search));

        shadowOf(search).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        // The search screen asks for the filter in its search mode, which is why the categories
        // row is hidden below.
        assertEquals(Constants.EXTRA_SEARCH, started.intent.getIntExtra("extra_filter_type", 0));
        FiltersActivity filters = open(started.intent);
        // The search keeps its own category, so the filter offers none.
        assertEquals(View.GONE, filters.findViewById(R.id.layout_categories).getVisibility());
        tickStore(filters, "GadgetHub");
        ((Spinner) filters.findViewById(R.id.spinner_to)).setSelection(3); // $100
        apply(filters);

        shadowOf(search).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        waitForResults(search);
        // Of the two kits from that store, only the $54.99 one is at or under $100, so the 4
        // results drop to 1.
        assertEquals(results(1), count(search));
        View clear = search.findViewById(R.id.filters_btn_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing the filter runs the search again unfiltered, so the count returns to 4 and the
        // clear button hides itself.
        clear.performClick();
        waitForResults(search);
        assertEquals(results(4), count(search));
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void expiredDealsAreShownOnlyWhenTheFilterAsks() {
        SearchActivity search = SearchTest.open();
        SearchTest.search(search, "console");
        assertEquals(results(1), count(search));

        shadowOf(search).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        FiltersActivity filters = open(started.intent);
        filters.findViewById(R.id.check_expired).performClick();
        apply(filters);
        shadowOf(search).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        waitForResults(search);

        // The same query finds one more deal once expired deals are allowed, 1 becoming 2.
        assertEquals(results(2), count(search));
    }

    @Test
    public void pickedCategoriesAreSentAsCategoryIds() {
        FiltersActivity filters = open(Constants.EXTRA_HOME);
        TextView summary = filters.findViewById(R.id.text_categories);
        waitFor(() -> summary.getText().length() > 0);
        assertEquals("All categories", summary.getText().toString());

        filters.findViewById(R.id.layout_categories).performClick();
        ShadowActivity.IntentForResult started = shadowOf(filters).getNextStartedActivityForResult();
        assertEquals(CategoriesActivity.class.getName(), started.intent.getComponent().getClassName());
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, started.intent).setup().get();
        ExpandableListView list = categories.findViewById(R.id.list_view);
        waitFor(() -> list.getExpandableListAdapter() != null);

        // Tick the whole "Computers" group, then "TVs" alone under "Electronics".
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.multi_text).performClick();
        list.expandGroup(1);
        // With group 0 collapsed and group 1 expanded, flat position 0 is group 0, position 1 is
        // group 1 and position 2 is the first child of group 1.
        list.performItemClick(null, 2, 0);
        // Closing the action mode is what returns the picked categories with RESULT_OK.
        categories.findViewById(R.id.action_mode_close_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());

        shadowOf(filters).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        assertEquals("2 selected", summary.getText().toString());
        String[] ids = apply(filters).getCategories();
        // The order of the returned ids is not fixed, so they are sorted before the comparison.
        Arrays.sort(ids);
        assertArrayEquals(new String[]{"104", "1051"}, ids);
    }

    @Test
    public void tickingACategoryWithoutSubcategoriesSelectsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Category group = new Category();
        group.setCategoryId(109L);
        group.setName("Deals & Services");
        // A single group that has no subcategories.
        CategoriesAdapter adapter = new CategoriesAdapter(activity, Collections.singletonList(group), Constants.EXTRA_HOME);
        adapter.getGroupView(0, false, null, new FrameLayout(activity)).findViewById(R.id.multi_text).performClick();
        // Ticking the group alone must count as one selection even though it has no children to
        // tick.
        assertEquals(1, adapter.getSelectedCount());
    }

    @Test
    public void theFilterReopensAsAppliedAndResetForgetsIt() {
        FiltersActivity filters = open(Constants.EXTRA_RECENT);
        ((Spinner) filters.findViewById(R.id.spinner_from)).setSelection(2); // $50
        filters.findViewById(R.id.check_expired).performClick();
        tickStore(filters, "PlayZone");
        Search search = apply(filters);
        // Spinner position 2 comes back as a lower bound of 50; the untouched upper spinner gives
        // null, and since no category was picked the categories field is null as well.
        assertEquals(Integer.valueOf(50), search.getPriceRangeFrom());
        assertNull(search.getPriceRangeTo());
        assertTrue(search.getIncludeExpired());
        assertArrayEquals(new String[]{"3"}, search.getStores());
        assertNull(search.getCategories());

        FiltersActivity again = open(Constants.EXTRA_RECENT);
        // A new screen in the same mode restores the last applied choices, so the filter must be
        // stored outside the activity.
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_from)).getSelectedItemPosition());
        assertTrue(((CheckBox) again.findViewById(R.id.check_expired)).isChecked());
        shadowOf(again).clickMenuItem(R.id.action_reset);
        // Reset finishes the screen with result code 602 instead of RESULT_OK.
        assertEquals(602, shadowOf(again).getResultCode());

        FiltersActivity reset = open(Constants.EXTRA_RECENT);
        assertEquals(0, ((Spinner) reset.findViewById(R.id.spinner_from)).getSelectedItemPosition());
        assertFalse(((CheckBox) reset.findViewById(R.id.check_expired)).isChecked());
        // After reset a plain apply sends no stores, so the earlier tick is forgotten.
        assertNull(apply(reset).getStores());
    }
}
