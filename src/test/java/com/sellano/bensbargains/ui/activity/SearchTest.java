/*
 * Robolectric tests of the search screen and its adapters: keyword and intent searches, the
 * autocomplete list, the empty-query screen of recent searches, categories and top deals, sharing,
 * and pull to refresh. The package-private static helpers open the screen, type a query and fire
 * the keyboard search action, then wait until the loader is gone and the total-results text is
 * set. They are also used by FiltersTest. Expected counts are compared as the plural string the
 * app shows, so a test checks the wording as well as the number.
 */
package com.sellano.bensbargains.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.AutocompleteSearch;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.adapter.SearchAutocompleteAdapter;
import com.sellano.bensbargains.ui.adapter.SearchItemAdapter;
import com.sellano.bensbargains.ui.components.rows.Row;
import com.sellano.bensbargains.ui.components.rows.search.RowSearchItem;
import com.sellano.bensbargains.ui.components.rows.search.RowSearchTop;
import com.sellano.bensbargains.ui.fragments.SearchFragment;
import com.sellano.bensbargains.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchTest extends AppTestBase {

    static SearchActivity open() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The search field is looked up by id after setup; its presence is what the tests wait on
        // before typing into it.
        waitFor(() -> activity.findViewById(R.id.search_src_text) != null);
        return activity;
    }

    static void search(SearchActivity activity, String text) {
        TextView field = activity.findViewById(R.id.search_src_text);
        field.setText(text);
        // Firing the keyboard's search action is what starts the query; setting the text alone
        // only changes the field.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults(activity);
    }

    static void waitForResults(SearchActivity activity) {
        // Both conditions are needed: the loader is hidden before a search starts as well, and the
        // count text stays empty until results have been shown.
        waitFor(() -> activity.findViewById(R.id.loader).getVisibility() == View.GONE && !count(activity).isEmpty());
    }

    static String count(SearchActivity activity) {
        return ((TextView) activity.findViewById(R.id.total_results)).getText().toString();
    }

    static int rows(SearchActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    static String results(int n) {
        // Uses the app's plural resource with n as both quantity and argument, so results(1) and
        // results(4) can be worded differently.
        return RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.search_text_results, n, n);
    }

    /** The rows of the empty-query screen: recent searches, categories, subcategories, top deals. */
    private static List<Row> emptyRows(SearchActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((Row) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static int indexOf(List<Row> rows, String title) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof RowSearchItem && title.equals(((RowSearchItem) rows.get(i)).getTitle())) {
                return i;
            }
        }
        // Returns -1 when no item row has that title; the other rows (categories, top deals) are
        // skipped by the instanceof check.
        return -1;
    }

    @Test
    public void autocompleteSuggestionWithoutTitleShowsOnAClearedQuery() {
        SearchAutocompleteAdapter adapter = new SearchAutocompleteAdapter(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new AutocompleteSearch(1L, null, 1)));
        // With an empty query there is no text to match against the null title; the row must still
        // render, with an empty title.
        adapter.changeQuery("");
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void filteredResultRowsShowTheirOwnDealsAndAClearedFilterTakesEachPageOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        SearchItemAdapter adapter = new SearchItemAdapter(activity);
        // Deal 5 of type "price" with no price shows a slogan; deal 6 has no discount type.
        adapter.addAll(Arrays.asList(DealsTest.deal(5, "price", -1.0), DealsTest.deal(6, null, 10.0)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);

        // Filtering to "deal 6" puts that deal at position 0 of the filtered list.
        filter(adapter, "deal 6");
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Deal 6", ((TextView) holder.itemView.findViewById(R.id.text_title)).getText().toString());

        filter(adapter, "");
        adapter.addAll(Collections.singletonList(DealsTest.deal(7, null, 10.0)));
        // After the filter is cleared, adding a third page must leave 2 + 1 = 3 deals, with no
        // earlier deal listed twice.
        assertEquals(3, adapter.getCount());

        adapter.onBindViewHolder(holder, 0);
        // Deal 5 is bound into the holder first and then deal 6, so the checks below confirm that
        // deal 6's price row and hidden discount type replace what deal 5 set.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.layout_price).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.text_discountType).getVisibility());
    }

    private static void filter(SearchItemAdapter adapter, String query) {
        // A one-element array because the listener lambda can only capture an effectively final
        // variable; the flag turns true once the filter has published its results.
        boolean[] published = {false};
        adapter.getFilter().filter(query, count -> published[0] = true);
        waitFor(() -> published[0]);
    }

    @Test
    public void keywordSearchListsTheMatchingDealsAndTheirCount() {
        SearchActivity activity = open();
        search(activity, "laptop");

        int rows = rows(activity);
        assertTrue(rows > 0);
        // The count text must agree with the number of rows the adapter actually holds.
        assertEquals(results(rows), count(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void searchIntentRunsItsQuery() {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "laptop");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitForResults(activity);

        // The query from the ACTION_SEARCH extra is also put into the search field.
        assertEquals("laptop", ((TextView) activity.findViewById(R.id.search_src_text)).getText().toString());
        assertTrue(rows(activity) > 0);
        assertEquals(results(rows(activity)), count(activity));
    }

    @Test
    public void unknownKeywordShowsNoResult() {
        SearchActivity activity = open();
        search(activity, "qwzxv");

        assertEquals(0, rows(activity));
        assertEquals(results(0), count(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void pickingAStoreFromTheAutocompleteListsItsDeals() {
        SearchActivity activity = open();
        SearchView.SearchAutoComplete field = activity.findViewById(R.id.search_src_text);
        // The stores come from GET /stores into the suggestions, which are matched only when the
        // query changes: until they are in, the last letter is typed again now and then.
        int[] polls = {0};
        waitFor(() -> {
            // The retype happens on the first poll and on every 20th after that, not on every
            // poll.
            if (polls[0]++ % 20 == 0) {
                field.setText("gadge");
                field.setText("gadget");
            }
            // Exactly one suggestion must remain before it is picked at position 0.
            return field.getAdapter().getCount() == 1;
        });
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitForResults(activity);

        assertEquals("GadgetHub", field.getText().toString());
        // seed.json: GadgetHub has 12 deals, 2 of them expired or sold out.
        assertEquals(results(10), count(activity));
        assertEquals(10, rows(activity));
    }

    @Test
    public void emptySearchShowsRecentSearchesCategoriesAndACategorysTopDeals() {
        // Signing up and searching first stores "headphones" as a recent search for the next
        // screen.
        signUp("searcher");
        search(open(), "headphones");

        SearchActivity activity = open();
        // Waiting for an index above 0 leaves position 0 free for the recent search row checked
        // next.
        waitFor(() -> indexOf(emptyRows(activity), "Computers") > 0);
        List<Row> rows = emptyRows(activity);
        assertEquals("headphones", ((RowSearchItem) rows.get(0)).getTitle());

        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(null, indexOf(rows, "Computers"), 0);
        // Choosing a category loads its subcategories and then its top deals; the list is complete
        // once its last row is the top-deals row.
        waitFor(() -> emptyRows(activity).get(emptyRows(activity).size() - 1) instanceof RowSearchTop);

        rows = emptyRows(activity);
        assertEquals("Laptops", ((RowSearchItem) rows.get(1)).getTitle());
        // Only subcategories of the chosen category are listed, so a title from another category
        // has no row.
        assertTrue(indexOf(rows, "Video Games") < 0);
    }

    @Test
    public void sharingATopDealShowsTheShareDialog() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registers one activity for plain-text ACTION_SEND so the share chooser has a target to
        // offer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        SearchActivity activity = open();
        // No user is signed up here, so no recent search row comes first and "Computers" may be at
        // index 0.
        waitFor(() -> indexOf(emptyRows(activity), "Computers") >= 0);
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(null, indexOf(emptyRows(activity), "Computers"), 0);
        waitFor(() -> emptyRows(activity).get(emptyRows(activity).size() - 1) instanceof RowSearchTop);

        int top = emptyRows(activity).size() - 1;
        // The top-deals row is the last one; its view is built from the adapter and its share
        // button clicked.
        list.getAdapter().getView(top, null, list).findViewById(R.id.button_share).performClick();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pullToRefreshBeforeAnySearchListsTheDashboardDeals() {
        SearchActivity activity = open();
        ((SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        waitForResults(activity);
        assertTrue(rows(activity) > 0);
    }

    @Test
    public void aSearchHandedOverBeforeTheResultViewExistsIsIgnored() {
        // The fragment is never attached, so it has no result view; the test passes if handing it
        // a Search throws nothing.
        SearchFragment.newInstance(Constants.SORT_RELEVANT).applyFilter(new Search());
    }
}
