/*
 * Tests deal alerts under Robolectric: the list in the alerts fragment, creating and editing in
 * CreateAlertActivity, deleting by swipe, action mode or the edit screen, and showing an alert's
 * deals in AlertViewActivity. Test data is made directly through load and the communication tasks,
 * while user steps go through views, synthetic touches and the toolbar menu. A screen started by a
 * tap is read from the fragment's activity as the next started Intent, then built by hand with
 * openCreate or openDeals. Reopening the alerts screen builds a new HomeActivity, so counts after
 * a change come from a fresh load.
 */
package com.sellano.bensbargains.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.CreateAlertTask;
import com.sellano.bensbargains.communication.tasks.GetAllAlertsTask;
import com.sellano.bensbargains.communication.tasks.GetAlertTask;
import com.sellano.bensbargains.communication.tasks.SearchDealsTask;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.ui.adapter.DealAlertAdapter;
import com.sellano.bensbargains.ui.dialogs.DealAlertDialog;
import com.sellano.bensbargains.ui.fragments.DealAlertFragment;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Deal alerts: the list in HomeActivity's alerts screen, the create/edit screen and the deals of
 * an alert, against the replacement server.
 */
public class AlertsTest extends AppTestBase {

    /**
     * Creates the alert through CreateAlertTask, bypassing the screen. load returns the task's
     * result, which the tests use for its id.
     */
    private static Alert createAlert(String keywords) {
        Alert alert = new Alert();
        alert.setKeywords(keywords);
        alert.setEndPrice(2001);
        return load(l -> new CreateAlertTask(l, alert));
    }

    /** Opens the alerts screen from HomeActivity's drawer and waits for its first answer. */
    private static DealAlertFragment openAlerts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer row is clicked at position NAV_ALERTS, so that constant is used as the row's
        // position.
        shadowOf((ListView) home.findViewById(R.id.listview_drawer)).performItemClick(Constants.NAV_ALERTS);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DealAlertFragment);
        DealAlertFragment fragment = (DealAlertFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        View view = fragment.getView();
        // The loader turning GONE marks the first answer, whether that is a list, the empty state
        // or the sign-in prompt.
        waitFor(() -> view.findViewById(R.id.loader).getVisibility() == View.GONE);
        return fragment;
    }

    private static ListView list(DealAlertFragment fragment) {
        return fragment.getView().findViewById(R.id.list_view);
    }

    private static DealAlertAdapter adapter(DealAlertFragment fragment) {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter that
        // wraps the DealAlertAdapter.
        return (DealAlertAdapter) ((HeaderViewListAdapter) list(fragment).getAdapter()).getWrappedAdapter();
    }

    /** A finger from fromX to toX over the row at position: right edits, left deletes, still taps. */
    private static void swipe(DealAlertFragment fragment, int position, float fromX, float toX) {
        // Only DOWN and UP are sent, both at y=10, so the horizontal distance alone decides the
        // gesture. 100 to 560 swipes right, 500 to 80 swipes left, and 200 to 200 is a tap.
        View row = fragment.getViewByPosition(position, list(fragment));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static Intent nextStarted(DealAlertFragment fragment) {
        // Consumes the intent, so each call returns the next start after the previous one.
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    private static CreateAlertActivity openCreate(Intent intent) {
        CreateAlertActivity activity = Robolectric.buildActivity(CreateAlertActivity.class, intent).setup().get();
        // Lets work posted during setup finish before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps save; false when the item is missing or disabled. */
    private static boolean save(Activity activity) {
        // performIdentifierAction returns whether the item handled the action, so an error shown
        // on save still counts as true.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    private static Intent result(Activity activity) {
        waitFor(activity::isFinishing);
        // Waits for the screen to finish and requires RESULT_OK before handing back the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutShowsTheSignInPromptAndNoAddButton() {
        View view = openAlerts().getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_try).getVisibility());
        assertEquals("Sign in to use deal alerts", text(view, R.id.text_title));
        assertEquals(View.GONE, view.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void noAlertsShowsTheEmptyState() {
        signUp("alerts");
        View view = openAlerts().getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_noAlerts).getVisibility());
        assertEquals("You have no deal alerts yet", text(view, R.id.text_title));
    }

    @Test
    public void createFromKeywordsThenListed() {
        signUp("alerts");
        DealAlertFragment fragment = openAlerts();
        fragment.getView().findViewById(R.id.fab).performClick();
        CreateAlertActivity create = openCreate(nextStarted(fragment));
        type(create, R.id.edit_keywords, "air fryer");
        type(create, R.id.edit_name, "Kitchen");
        assertTrue(save(create));
        assertEquals("Alert Kitchen created", result(create).getStringExtra(CreateAlertActivity.EXTRA_RESULT));

        // Reopening builds a new HomeActivity, so the single row comes from a fresh load of the
        // server's list.
        DealAlertAdapter adapter = adapter(openAlerts());
        assertEquals(1, adapter.getCount());
        assertEquals("air fryer", ((Alert) adapter.getItem(0)).getKeywords());
    }

    @Test
    public void createPrefilledFromADealThenTapOpensTheDeal() {
        signUp("alerts");
        Search search = new Search();
        search.setKeywordSearch("air fryer");
        // A real search supplies the deal. createProductIntent prefills the keywords with the
        // deal's name, and the stored alert must keep the deal's id.
        Page<Deal> deals = load(l -> new SearchDealsTask(l, search, 1));
        Deal deal = deals.getItems().get(0);
        CreateAlertActivity create = openCreate(CreateAlertActivity.createProductIntent(deal));
        assertEquals(deal.getName(), ((EditText) create.findViewById(R.id.edit_keywords)).getText().toString());
        assertTrue(save(create));
        long alertId = result(create).getLongExtra(CreateAlertActivity.EXTRA_ID, 0);
        Alert alert = load(l -> new GetAlertTask(l, alertId));
        assertEquals(deal.getId(), (long) alert.getDealId());

        DealAlertFragment fragment = openAlerts();
        // A tap on a deal alert opens DetailsActivity for that deal, while a keyword alert opens
        // AlertViewActivity, as in tapOpensTheAlertsDeals.
        swipe(fragment, 0, 200, 200);
        Intent details = nextStarted(fragment);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(deal.getId(), details.getLongExtra("deal_id", 0));
    }

    @Test
    public void swipeRightEditsTheAlert() {
        signUp("alerts");
        long id = createAlert("tent").getId();
        DealAlertFragment fragment = openAlerts();
        // Moves 460 pixels to the right, which opens the alert in the edit screen.
        swipe(fragment, 0, 100, 560);
        CreateAlertActivity edit = openCreate(nextStarted(fragment));
        assertEquals("tent", ((EditText) edit.findViewById(R.id.edit_keywords)).getText().toString());
        type(edit, R.id.edit_keywords, "backpacking tent");
        type(edit, R.id.edit_name, "Camping");
        assertTrue(save(edit));
        assertEquals("Alert Camping updated", result(edit).getStringExtra(CreateAlertActivity.EXTRA_RESULT));
        // Reading the alert back by id shows the server kept the new keywords.
        Alert alert = load(l -> new GetAlertTask(l, id));
        assertEquals("backpacking tent", alert.getKeywords());
    }

    @Test
    public void deleteFromTheEditScreen() {
        signUp("alerts");
        Alert alert = createAlert("dumbbells");
        CreateAlertActivity edit = openCreate(CreateAlertActivity.editAlertIntent(alert));
        edit.findViewById(R.id.text_delete).performClick();
        // -1 in EXTRA_ID marks a deletion. The default 0 would mean the extra was missing.
        assertEquals(-1L, result(edit).getLongExtra(CreateAlertActivity.EXTRA_ID, 0));
        assertEquals(View.VISIBLE, openAlerts().getView().findViewById(R.id.layout_noAlerts).getVisibility());
    }

    @Test
    public void swipeLeftOnTheSecondPageDeletesThatAlert() {
        signUp("alerts");
        // i runs from 0 to RESULTS_PER_PAGE inclusive, one alert more than a page. With 20 per
        // page, for example, that makes 21 alerts, so page two holds one.
        for (int i = 0; i <= Constants.RESULTS_PER_PAGE; i++) {
            createAlert("bulk" + i);
        }
        DealAlertFragment fragment = openAlerts();
        DealAlertAdapter adapter = adapter(fragment);
        assertEquals(Constants.RESULTS_PER_PAGE, adapter.getCount());
        // Selecting the last row of page one makes the list fetch page two, after which the
        // adapter holds the extra row.
        list(fragment).setSelection(Constants.RESULTS_PER_PAGE - 1);
        waitFor(() -> adapter.getCount() == Constants.RESULTS_PER_PAGE + 1);

        // Newest first, so the second page holds the first alert made.
        swipe(fragment, Constants.RESULTS_PER_PAGE, 500, 80);
        waitFor(() -> adapter.getCount() == Constants.RESULTS_PER_PAGE);
        // A fresh load of the list shows the server deleted "bulk0", rather than only the adapter.
        DealAlertAdapter reloaded = adapter(openAlerts());
        assertEquals(Constants.RESULTS_PER_PAGE, reloaded.getCount());
        for (int i = 0; i < reloaded.getCount(); i++) {
            assertFalse("bulk0".equals(((Alert) reloaded.getItem(i)).getKeywords()));
        }
    }

    @Test
    public void deleteActionDeletesTheSelectedAlerts() {
        signUp("alerts");
        createAlert("kettle");
        createAlert("toaster");
        DealAlertFragment fragment = openAlerts();
        DealAlertAdapter adapter = adapter(fragment);
        // The fragment serves as the action-mode callback, and its callbacks are called directly
        // to check row 0 and press delete.
        ActionMode mode = fragment.getActivity().startActionMode(fragment);
        // Newest first: row 0 is the toaster.
        fragment.onItemCheckedStateChanged(mode, 0, 0, true);
        fragment.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_delete));

        // The adapter drops the row at once. The server side is polled by loading page 1 until
        // only one alert remains.
        assertEquals(1, adapter.getCount());
        assertEquals("kettle", ((Alert) adapter.getItem(0)).getKeywords());
        waitFor(() -> AlertsTest.<Page<Alert>>load(l -> new GetAllAlertsTask(l, 1)).getItems().size() == 1);
    }

    @Test
    public void anErrorArrivingAfterTheScreenIsLeftIsDropped() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        // A session the server does not know: the alerts request fails.
        AppSharePreferences.getInstance().saveToken("expired");
        DealAlertFragment fragment = DealAlertFragment.newInstance();
        FragmentManager manager = home.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.container, fragment).commitNow();
        View loader = fragment.getView().findViewById(R.id.loader);
        // Removing the fragment right after adding it makes the failure land on a detached
        // fragment. The test passes if the loader ends GONE and nothing throws.
        manager.beginTransaction().remove(fragment).commitNow();
        waitFor(() -> loader.getVisibility() == View.GONE);
    }

    /** Opens AlertViewActivity and waits for its first page of deals. */
    private static ListView openDeals(Intent intent) {
        ListView list = Robolectric.buildActivity(AlertViewActivity.class, intent).setup().get().findViewById(R.id.list);
        // Waits until the first page of deals holds at least one row.
        waitFor(() -> dealTitles(list).size() > 0);
        return list;
    }

    private static List<String> dealTitles(ListView list) {
        ListAdapter deals = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < deals.getCount(); i++) {
            // Each row is built with getView(i, null, list), so titles come from freshly bound
            // rows whatever is on screen.
            titles.add(text(deals.getView(i, null, list), R.id.text_title));
        }
        return titles;
    }

    @Test
    public void tapOpensTheAlertsDeals() {
        signUp("alerts");
        createAlert("game console");
        DealAlertFragment fragment = openAlerts();
        swipe(fragment, 0, 200, 200);
        Intent intent = nextStarted(fragment);
        assertEquals(AlertViewActivity.class.getName(), intent.getComponent().getClassName());
        // The first deal's title must mention the searched product, capitalised as the deal data
        // has it.
        assertTrue(dealTitles(openDeals(intent)).get(0).contains("Game Console"));
    }

    @Test
    public void alertOpenedByIdShowsEachDealOnce() {
        signUp("alerts");
        long id = createAlert("game console").getId();
        // This opens by EXTRA_ALERT_ID, so the activity loads the alert itself before searching.
        ListView list = openDeals(new Intent().putExtra(AlertViewActivity.EXTRA_ALERT_ID, id));
        // A second search, had one been started with the first, ends before this one.
        Search search = new Search();
        search.setKeywordSearch("game console");
        Page<Deal> expected = load(l -> new SearchDealsTask(l, search, 1));
        List<String> titles = dealTitles(list);
        assertEquals(expected.getItems().size(), titles.size());
        // Equal sizes of list and set mean no title appears twice, and the count must match one
        // page of the same search.
        assertEquals(titles.size(), new HashSet<>(titles).size());
    }

    @Test
    public void createScreenKeepsWhatWasTypedWhenRecreated() {
        ActivityController<CreateAlertActivity> controller = Robolectric.buildActivity(
                CreateAlertActivity.class, CreateAlertActivity.createCustomIntent()).setup();
        type(controller.get(), R.id.edit_keywords, "kayak");

        // recreate rebuilds the activity, and the typed keywords must survive through saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kayak", ((EditText) controller.get().findViewById(R.id.edit_keywords)).getText().toString());
    }

    @Test
    public void alertDialogKeepsItsAlertWhenRecreated() {
        Alert alert = new Alert();
        alert.setId(5L);
        // Setting dealId makes this a deal alert. No sign-up is needed because the dialog is only
        // shown, not used.
        alert.setDealId(117L);
        ActivityController<CreateAlertActivity> controller = Robolectric.buildActivity(
                CreateAlertActivity.class, CreateAlertActivity.createCustomIntent()).setup();
        DealAlertDialog.newInstance(alert).show(controller.get().getSupportFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found again by the tag it was shown with, after the fragment manager
        // restored it.
        DealAlertDialog dialog = (DealAlertDialog) controller.get().getSupportFragmentManager().findFragmentByTag("alert");
        // A deal alert offers no edit row.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.text_edit).getVisibility());
    }

    @Test
    public void createRefusesEmptyKeywordsAndAnInvertedPriceRange() {
        signUp("alerts");
        CreateAlertActivity create = openCreate(CreateAlertActivity.createCustomIntent());
        EditText keywords = create.findViewById(R.id.edit_keywords);
        type(create, R.id.edit_name, "Nothing");
        // Saving with no keywords is still handled, but it sets an error on the field.
        assertTrue(save(create));
        assertEquals("Enter at least one keyword", keywords.getError().toString());

        type(create, R.id.edit_keywords, "laptop");
        ((Spinner) create.findViewById(R.id.spinner_from)).setSelection(5);
        ((Spinner) create.findViewById(R.id.spinner_to)).setSelection(3);
        // With keywords present, from index 5 and to index 3 give a minimum above the maximum.
        // That is refused by toast, the keyword error clears and the screen stays open.
        assertTrue(save(create));
        assertNull(keywords.getError());
        assertEquals("The minimum price must be lower than the maximum price", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }
}
