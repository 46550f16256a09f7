/*
 * Exercises the deal lists under Robolectric: the home activity's paged list and its spinner of
 * list types, the row actions for details, sharing and alerts, the home screen's two tabs with
 * filters and refresh, the recently viewed screen and the categories screen's failure path. Most
 * tests build a real HomeActivity and wait until an adapter count or a view state is reached
 * before acting, so each step runs only after the state it depends on has settled.
 * Constants.RESULTS_PER_PAGE is a shared static that some tests lower, and the @After method
 * restores it. Two tests point the API at a port where nothing listens by swapping the ben.api.url
 * property and clearing BenApi's cached instance through reflection. DetailsTest reuses
 * assertShares.
 */
package com.sellano.bensbargains.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.paging.listview.PagingListView;
import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.BenApi;
import com.sellano.bensbargains.communication.tasks.CreateAlertTask;
import com.sellano.bensbargains.communication.tasks.GetDashboardDealsTask;
import com.sellano.bensbargains.communication.tasks.SearchDealsTask;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.ImageUrls;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.adapter.DealsAdapter;
import com.sellano.bensbargains.ui.adapter.HomeCardAdapter;
import com.sellano.bensbargains.ui.adapter.HomeItemAdapter;
import com.sellano.bensbargains.ui.dialogs.CreateAccountDialog;
import com.sellano.bensbargains.ui.fragments.DealsFragment;
import com.sellano.bensbargains.ui.fragments.HomeFragment;
import com.sellano.bensbargains.ui.fragments.HotNewFragment;
import com.sellano.bensbargains.ui.fragments.RecentFragment;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DealsTest extends AppTestBase {

    /**
     * Runs after every test so a page size lowered to 10 by one test does not carry over into the
     * next test that builds the same screens.
     */
    @After
    public void restorePageSize() {
        Constants.RESULTS_PER_PAGE = 30;
    }

    @Test
    public void listPagesOnScrollAndRefreshesOnPull() {
        // With 10 per page the first load fills exactly 10 rows, reaching the last row brings page
        // 2 for 20, and a refresh drops back to 10.
        Constants.RESULTS_PER_PAGE = 10;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PagingListView list = home.findViewById(R.id.list);
        // deals() unwraps the header adapter, so the count covers deal rows only and not the
        // paging footer.
        waitFor(() -> deals(list).getCount() == 10);

        // Row 9 is the last of the first 10, so selecting it reaches the end of the list and asks
        // for the next page.
        list.setSelection(9);
        waitFor(() -> deals(list).getCount() == 20);

        // A pull starts at the top; left at row 9, the refreshed first page would show its end
        // and ask for page 2 at once.
        list.setSelection(0);
        ((DealsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // A count of exactly 10 shows the refresh replaced the list rather than appending a third
        // page.
        waitFor(() -> deals(list).getCount() == 10);
    }

    @Test
    public void recentlyViewedTypeOnlyForSignedInUser() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Signed out, the navigation spinner offers two list types.
        assertEquals(2, ((Spinner) home.findViewById(R.id.spinner_nav)).getCount());

        // After signing up and opening deal 117, the spinner should gain a third entry that lists
        // the deals this user has viewed.
        signUp("deals");
        Activity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("deal_id", 117L)).setup().get();
        // The list becomes shown once the deal has loaded, so the title read next belongs to deal
        // 117.
        waitFor(() -> details.findViewById(R.id.list).isShown());
        CharSequence title = ((TextView) details.findViewById(R.id.text_title)).getText();

        // A new home activity is built so that its spinner is set up after the sign-in.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Spinner spinner = home.findViewById(R.id.spinner_nav);
        assertEquals(3, spinner.getCount());
        PagingListView list = home.findViewById(R.id.list);
        // More than one row means the default list is showing, so the later drop to exactly one
        // row proves the switch to index 2.
        waitFor(() -> deals(list).getCount() > 1);
        spinner.setSelection(2);
        waitFor(() -> deals(list).getCount() == 1
                && title.equals(((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText()));
    }

    @Test
    public void rowOpensDetailsAndSharesTheDeal() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        waitFor(() -> deals(list).getCount() > 0);

        // The click goes to the ripple layout inside the row, which starts DetailsActivity with
        // the deal's id as an extra.
        list.getChildAt(0).findViewById(R.id.ripple_layout).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id from the started intent is used by assertShares to build the expected share link.
        long id = details.getLongExtra("deal_id", 0);

        assertShares(home, list.getChildAt(0).findViewById(R.id.button_share), id);
    }

    @Test
    public void rowAlertAsksForAccountThenSetsAndRemovesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        waitFor(() -> deals(list).getCount() > 0);
        // Signed out, the alert button adds a CreateAccountDialog as a child of the DealsFragment
        // instead of opening the alert screen.
        list.getChildAt(0).findViewById(R.id.create_alert).performClick();
        DealsFragment fragment = (DealsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The dialog is not in the child fragment manager right after the click, so the test waits
        // for it before checking its type.
        waitFor(() -> !fragment.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(fragment.getChildFragmentManager().getFragments().get(0) instanceof CreateAccountDialog);

        // Signed in, the same button on a newly built home activity starts CreateAlertActivity.
        signUp("deals");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView rows = home.findViewById(R.id.list);
        waitFor(() -> deals(rows).getCount() > 0);
        rows.getChildAt(0).findViewById(R.id.create_alert).performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateAlertActivity.class.getName(), create.getComponent().getClassName());

        saveAlertAndReturn(home, create);
        // Idling the main looper lets the delivered result update the row before the button text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = rows.getChildAt(0).findViewById(R.id.create_alert);
        assertEquals(home.getString(R.string.deal_alert_remove), button.getText().toString());

        // A second click removes the alert; the toast marks when the removal has finished, and the
        // button then reads the create text again.
        button.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.deal_alert_create),
                ((Button) rows.getChildAt(0).findViewById(R.id.create_alert)).getText().toString());

        // Two alerts removed one right after the other: each result marks its own row.
        for (int i = 0; i < 2; i++) {
            // Alerts are first saved on the first two rows, one after the other.
            rows.getChildAt(i).findViewById(R.id.create_alert).performClick();
            saveAlertAndReturn(home, shadowOf(home).getNextStartedActivity());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Both removals are started back to back without waiting in between, so the wait checks
        // that each row returns to the create text on its own.
        rows.getChildAt(0).findViewById(R.id.create_alert).performClick();
        rows.getChildAt(1).findViewById(R.id.create_alert).performClick();
        String createText = home.getString(R.string.deal_alert_create);
        waitFor(() -> createText.equals(((Button) rows.getChildAt(0).findViewById(R.id.create_alert)).getText().toString())
                && createText.equals(((Button) rows.getChildAt(1).findViewById(R.id.create_alert)).getText().toString()));
    }

    /**
     * Stands in for the alert screen (tested with the alerts): saves the deal's alert and returns
     * its id to the screen that opened it.
     */
    private static void saveAlertAndReturn(Activity opener, Intent create) {
        Alert alert = new Alert();
        // The keywords come from the extra the row placed on the intent; the deal id falls back to
        // 0 if EXTRA_ID is missing.
        alert.setKeywords(create.getStringExtra("alert_extra_name"));
        alert.setDealId(create.getLongExtra(CreateAlertActivity.EXTRA_ID, 0));
        // load runs CreateAlertTask and hands back the saved alert, whose id becomes the result
        // extra.
        Alert saved = load(l -> new CreateAlertTask(l, alert));
        // receiveResult delivers RESULT_OK to the opener as if the alert screen had finished.
        shadowOf(opener).receiveResult(create, Activity.RESULT_OK,
                new Intent().putExtra(CreateAlertActivity.EXTRA_ID, saved.getId()));
    }

    @Test
    public void clearedCardFilterThenNextPageAddsEachDealOnce() {
        HomeCardAdapter adapter = new HomeCardAdapter(RuntimeEnvironment.getApplication());
        // One deal is present before the filter runs.
        adapter.addAll(Collections.singletonList(deal(1, null, 5.0)));
        boolean[] published = {false};
        // An empty constraint clears the filter. Android filters publish their results later, so
        // the listener sets a flag and the test waits for it.
        adapter.getFilter().filter("", count -> published[0] = true);
        waitFor(() -> published[0]);

        // Adding the next page's deal must leave 2 items, the earlier one plus this one, with
        // neither counted twice.
        adapter.addAll(Collections.singletonList(deal(2, null, 5.0)));
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void rowRecycledFromASloganToAPlainDealShowsThePrice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // Deal 5 of type "price" with no price shows a slogan; deal 6 has no discount type.
        List<Deal> deals = Arrays.asList(deal(5, "price", -1.0), deal(6, null, 10.0));

        HomeItemAdapter items = new HomeItemAdapter(activity);
        items.addAll(deals);
        // The row made for the slogan deal at position 0 is passed as convertView for deal 6, so
        // the recycled row has to switch back to showing the price.
        assertShowsPrice(items.getView(1, items.getView(0, null, parent), parent));

        // The same check runs on the RecyclerView adapter: one holder is bound to position 0 and
        // then to position 1.
        DealsAdapter cards = new DealsAdapter(activity);
        cards.addAll(deals);
        RecyclerView.ViewHolder holder = cards.onCreateViewHolder(parent, 0);
        cards.onBindViewHolder(holder, 0);
        cards.onBindViewHolder(holder, 1);
        assertShowsPrice(holder.itemView);
    }

    private static void assertShowsPrice(View row) {
        // The discount type must be INVISIBLE, not GONE, and the price layout visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_price).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.text_discountType).getVisibility());
        assertEquals("$10", ((TextView) row.findViewById(R.id.text_price)).getText().toString());
    }

    /**
     * Builds a minimal deal named "Deal <id>" with a retail price of 0, posted now and with empty
     * image URLs; the tests pass -1.0 as the price when a deal has none.
     */
    static Deal deal(long id, String discountType, double price) {
        Deal deal = new Deal();
        deal.setId(id);
        deal.setName("Deal " + id);
        deal.setDiscountType(discountType);
        deal.setPrice(price);
        deal.setPriceRetail(0.0);
        deal.setPostedOn(new Date());
        deal.setImage(new ImageUrls());
        return deal;
    }

    /** Both tabs are in, with no load running, and list that many deals (any number if < 0). */
    private static boolean tabsShow(HomeFragment home, int deals) {
        if (home.getChildFragmentManager().getFragments().size() != 2) {
            return false;
        }
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            HomeCardAdapter adapter = ((HotNewFragment) tab).getAdapter();
            // A tab counts as ready only when its view exists, its loader is GONE, getItemCount
            // and getCount agree, and, when deals is 0 or more, the count matches.
            if (tab.getView() == null || tab.getView().findViewById(R.id.loader).getVisibility() != View.GONE
                    || adapter.getItemCount() != adapter.getCount() || (deals >= 0 && adapter.getCount() != deals)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void homeTabsTakeAndDropAFilterAfterTheirViewsAreMadeAgain() {
        Search search = new Search();
        search.setKeywordSearch("air fryer");
        // Page 1 of the search and of the newest dashboard are fetched directly first, and their
        // sizes are the counts the tabs must show.
        Page<Deal> filtered = load(l -> new SearchDealsTask(l, search, 1));
        Page<Deal> dashboard = load(l -> new GetDashboardDealsTask(l, Constants.SORT_NEWEST, 1, null));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        HomeFragment home = HomeFragment.newInstance();
        // commitNow runs the transaction at once, so the fragment is in place before the wait
        // starts.
        manager.beginTransaction().replace(R.id.container, home).commitNow();
        waitFor(() -> tabsShow(home, dashboard.getItems().size()));
        // Detached and attached again, the screen builds its views and tab list anew while its
        // fragment manager keeps the tabs it had.
        manager.beginTransaction().detach(home).commitNow();
        manager.beginTransaction().attach(home).commitNow();
        // Passing -1 only waits for the tabs to be ready again, whatever their count.
        waitFor(() -> tabsShow(home, -1));

        // The filter screen's result carries the Search as JSON under search_data; both tabs must
        // then show the size of the filtered page.
        home.onActivityResult(HomeFragment.RESULT_CODE_FILTERS, Activity.RESULT_OK,
                new Intent().putExtra("search_data", new Gson().toJson(search)));
        waitFor(() -> tabsShow(home, filtered.getItems().size()));

        // The filter screen's reset, then a pull to refresh: the tabs stay on the dashboard.
        home.onActivityResult(HomeFragment.RESULT_CODE_FILTERS, 602, null);
        waitFor(() -> tabsShow(home, dashboard.getItems().size()));
        // Refreshing each tab after the reset must keep the dashboard count and not bring the
        // filter back.
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            ((HotNewFragment) tab).onRefresh();
        }
        waitFor(() -> tabsShow(home, dashboard.getItems().size()));
    }

    @Test
    public void recentlyViewedSignInPromptOpensRegistration() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecentFragment recent = RecentFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, recent).commitNow();

        // On the signed-out recently viewed screen, the account button starts
        // RegistrationActivity.
        recent.getView().findViewById(R.id.button_account).performClick();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentlyViewedErrorArrivingAfterTheScreenIsLeftIsDropped() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the home screen's own loading to end means its requests are finished before
        // the token changes.
        waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        // A session the server does not know: the recently viewed request fails.
        AppSharePreferences.getInstance().saveToken("expired");
        RecentFragment recent = RecentFragment.newInstance();
        FragmentManager manager = home.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.container, recent).commitNow();
        // The loader is kept by reference because the fragment's view is gone once the fragment is
        // removed.
        View loader = recent.getView().findViewById(R.id.loader);
        // The fragment is removed before the failing request can return; the test passes only if
        // the late error is handled without throwing and the loader ends GONE.
        manager.beginTransaction().remove(recent).commitNow();
        waitFor(() -> loader.getVisibility() == View.GONE);
    }

    /**
     * Shares through the share dialog with a mail app and then a social app installed: the mail
     * app gets the mail text and subject, the social app the short text, both with the deal's link.
     */
    static void assertShares(Activity activity, View shareButton, long dealId) {
        // The expected link is the ben.api.url property plus "/deals/<id>"; for example, id 103
        // gives "<base>/deals/103".
        String url = System.getProperty("ben.api.url") + "/deals/" + dealId;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two apps are registered for text/plain ACTION_SEND, and the test expects the mail app at
        // grid position 0 and the social app at position 1.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.example.mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.facebook.katana"));

        shareButton.performClick();
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.resolver_grid);
        grid.performItemClick(null, 0, 0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Picking the mail app turns the share into a message/rfc822 intent whose body embeds the
        // link and which carries a fixed subject.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(activity.getString(R.string.share_mail_body, url), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The button is clicked again and the newest dialog is looked up anew for the second pick.
        shareButton.performClick();
        grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.resolver_grid);
        grid.performItemClick(null, 1, 1);
        Intent social = shadowOf(activity).getNextStartedActivity();
        // The social pick targets that package directly and sends the short text with the link.
        assertEquals("com.facebook.katana", social.getComponent().getPackageName());
        assertEquals(activity.getString(R.string.share_social_text, url), social.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeTabPagesOnAfterAFailedRefreshAndDropsTheOldListsPageOnAFilter() throws Exception {
        // With 10 per page, each scroll to the end adds exactly 10 items, so page 2 brings the
        // count to 20.
        Constants.RESULTS_PER_PAGE = 10;
        Search search = new Search();
        search.setKeywordSearch("air fryer");
        Page<Deal> filtered = load(l -> new SearchDealsTask(l, search, 1));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, home).commitNow();
        waitFor(() -> tabsShow(home, 10));
        HotNewFragment tab = (HotNewFragment) home.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);

        // A refresh asked where nothing listens fails; the next page still follows the shown one.
        Field instance = BenApi.class.getDeclaredField("instance");
        // BenApi's private static instance is cleared so the next request builds it again from the
        // swapped URL.
        instance.setAccessible(true);
        String url = System.getProperty("ben.api.url");
        System.setProperty("ben.api.url", "http://127.0.0.1:1");
        instance.set(null, null);
        tab.onRefresh();
        // The URL and the cached instance are put back right after the refresh, so the following
        // page requests reach the server.
        System.setProperty("ben.api.url", url);
        instance.set(null, null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Scrolling far past the end of the list asks for page 2.
        list.scrollBy(0, 10000);
        waitFor(() -> tabsShow(home, -1) && tab.getAdapter().getCount() == 20);
        // Binding positions 0 and 10 into one holder compares the first deal of each page.
        // Different titles show that page 2 was appended and page 1 was not repeated.
        HomeCardAdapter.ViewHolder row = tab.getAdapter().onCreateView(list, 0);
        tab.getAdapter().onBindView(row, 0);
        String first = ((TextView) row.itemView.findViewById(R.id.text_title)).getText().toString();
        tab.getAdapter().onBindView(row, 10);
        assertNotEquals(first, ((TextView) row.itemView.findViewById(R.id.text_title)).getText().toString());

        // The third page is fetched but not yet handed over when a filter clears the list.
        list.scrollBy(0, 10000);
        // There is no view state that marks the third page as fetched but not yet handed over, so
        // a fixed sleep gives the fetch time to complete.
        Thread.sleep(1000);
        tab.applyFilter(search);
        // The count must equal the filtered page size exactly, so a late third page added to the
        // filtered list would fail the check.
        waitFor(() -> tabsShow(home, -1) && tab.getAdapter().getCount() == filtered.getItems().size());
    }

    @Test
    public void failedCategoriesLoadHidesTheLoaderAndSaysSo() throws Exception {
        // The app's one ApiService is made again for a port where nothing listens.
        Field instance = BenApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        String url = System.getProperty("ben.api.url");
        System.setProperty("ben.api.url", "http://127.0.0.1:1");
        instance.set(null, null);
        // The finally block restores the URL and clears the instance even when an assertion fails,
        // so later tests do not reach the dead port.
        try {
            CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // The toast marks the failed load, after which the loader must be GONE.
            assertEquals(View.GONE, categories.findViewById(R.id.loader).getVisibility());
        } finally {
            System.setProperty("ben.api.url", url);
            instance.set(null, null);
        }
    }

    /**
     * Builds a minimal ResolveInfo whose label, package and activity name ("<package>.Share") all
     * derive from the package name, giving the resolver grid an entry and the started intent a
     * component.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = packageName;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /**
     * The list adapter is a HeaderViewListAdapter, and unwrapping it gives counts and items for
     * deals only.
     */
    private static HomeItemAdapter deals(ListView list) {
        return (HomeItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
