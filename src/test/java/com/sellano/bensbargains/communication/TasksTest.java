/*
 * Each test chains tasks so that later calls depend on what earlier ones left on the server or in
 * AppSharePreferences; for example, sign-up stores the token that authenticates the rest. Tasks
 * run through AsyncTaskExecutor and wait on their listener via load, run or the local count.
 * countOffline swaps the BenApi singleton and the URL property to point at a dead port. signUp's
 * unique names keep tests apart on the shared server. Parser tests feed fixed replies through
 * reply instead of the network.
 */
package com.sellano.bensbargains.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Parcel;

import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.DealParser;
import com.sellano.bensbargains.communication.parsers.HistoryParserV2;
import com.sellano.bensbargains.communication.parsers.ResponseExtractor;
import com.sellano.bensbargains.communication.tasks.ChangePasswordTask;
import com.sellano.bensbargains.communication.tasks.CreateAlertTask;
import com.sellano.bensbargains.communication.tasks.DeleteAlertTask;
import com.sellano.bensbargains.communication.tasks.DeletePushTask;
import com.sellano.bensbargains.communication.tasks.FacebookLoginTask;
import com.sellano.bensbargains.communication.tasks.ForgotPasswordTask;
import com.sellano.bensbargains.communication.tasks.GetAlertTask;
import com.sellano.bensbargains.communication.tasks.GetAllAlertsTask;
import com.sellano.bensbargains.communication.tasks.GetAllCategoriesTask;
import com.sellano.bensbargains.communication.tasks.GetCategoriesTask;
import com.sellano.bensbargains.communication.tasks.GetCommentsTask;
import com.sellano.bensbargains.communication.tasks.GetDashboardDealsTask;
import com.sellano.bensbargains.communication.tasks.GetDealHistoryTaskV2;
import com.sellano.bensbargains.communication.tasks.GetDealTask;
import com.sellano.bensbargains.communication.tasks.GetRecentDealsTask;
import com.sellano.bensbargains.communication.tasks.GetRecentlyViewedTask;
import com.sellano.bensbargains.communication.tasks.GetStoreTask;
import com.sellano.bensbargains.communication.tasks.GetStoresTask;
import com.sellano.bensbargains.communication.tasks.GetUserProfileTask;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.LoginTask;
import com.sellano.bensbargains.communication.tasks.LogoutTask;
import com.sellano.bensbargains.communication.tasks.PostCommentTask;
import com.sellano.bensbargains.communication.tasks.PostPushTask;
import com.sellano.bensbargains.communication.tasks.PostRecentDeal;
import com.sellano.bensbargains.communication.tasks.PostVote;
import com.sellano.bensbargains.communication.tasks.SearchDealsTask;
import com.sellano.bensbargains.communication.tasks.SearchRecentTask;
import com.sellano.bensbargains.communication.tasks.ShareCounterTask;
import com.sellano.bensbargains.communication.tasks.UpdateAlertTask;
import com.sellano.bensbargains.domain.Alert;
import com.sellano.bensbargains.domain.Category;
import com.sellano.bensbargains.domain.Comment;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.DealHistoryV2;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.PushRegister;
import com.sellano.bensbargains.domain.Recent;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.domain.User;
import com.sellano.bensbargains.domain.Vote;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.sellano.bensbargains.utils.Constants;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Every task of communication/tasks against the replacement server, one chain per endpoint
 * family, run the way the screens run them.
 */
public class TasksTest extends AppTestBase {

    /**
     * Builds login credentials without registering them. The email follows the same pattern signUp
     * uses.
     */
    private static User account(String name, String password) {
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        user.setEmail(name + "@example.com");
        return user;
    }

    /**
     * Keeps the page's order, so the tests can assert ordering and not just membership.
     */
    private static List<Long> ids(Page<Deal> page) {
        List<Long> ids = new ArrayList<>();
        for (Deal deal : page.getItems()) {
            ids.add(deal.getId());
        }
        return ids;
    }

    /**
     * Looked up on each call because AppTestBase clears the singleton after every test.
     */
    private static AppSharePreferences prefs() {
        return AppSharePreferences.getInstance();
    }

    /** Also counts the listener's calls and keeps the task id it is told. */
    private static class Counter extends Recorder {
        /**
         * Counts both outcomes, so a value above 1 shows that the listener was told more than
         * once.
         */
        int calls;
        int taskId;

        @Override
        public void loadFinish(Object result, int taskId) {
            // calls is updated before super sets the volatile done flag, so a thread that sees
            // done in waitFor also sees the new count.
            calls++;
            this.taskId = taskId;
            super.loadFinish(result, taskId);
        }

        @Override
        public void loadError(Exception exception) {
            calls++;
            super.loadError(exception);
        }
    }

    /**
     * Same as AppTestBase.run, but returns a Counter so call counts and task ids can be checked.
     */
    private static Counter count(Function<LoadingListener, AsyncTask<Void, ?, ?>> task) {
        Counter counter = new Counter();
        AsyncTaskExecutor.executeConcurrently(task.apply(counter));
        waitFor(() -> counter.done);
        return counter;
    }

    /** Runs a task built while the app's server address is a closed port, as when offline. */
    private static Counter countOffline(Function<LoadingListener, AsyncTask<Void, ?, ?>> task) throws Exception {
        // Saves the live BenApi instance, then clears it, so the next getInstance builds one from
        // the offline URL.
        Field instance = BenApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object online = instance.get(null);
        String url = System.getProperty("ben.api.url");
        try {
            // Nothing listens on port 1, so requests fail quickly with a connection error instead
            // of timing out.
            System.setProperty("ben.api.url", "http://127.0.0.1:1");
            instance.set(null, null);
            // task.apply runs inside count, so both building and running the task happen while the
            // dead address is in effect.
            return count(task);
        } finally {
            // The finally block restores the URL and instance even when waitFor fails, so later
            // tests still reach the server.
            System.setProperty("ben.api.url", url);
            instance.set(null, online);
        }
    }

    /** A server reply with the given data, as the parsers read it. */
    private static Response reply(String data) {
        // The status and URL are placeholders the parsers ignore. The body wraps data in the same
        // success envelope the server uses.
        return new Response("http://127.0.0.1/", 200, "OK", Collections.emptyList(),
                new TypedString("{\"status\":\"success\",\"data\":" + data + "}"));
    }

    @Test
    public void accountsRegisterReadChangeLogOutLogInAndFacebook() {
        User registered = signUp("acc");
        String name = registered.getUsername();
        // signUp goes through RegisterTask, which stores the new access token and sets the
        // remember flag.
        assertEquals(registered.getAccessToken(), prefs().getToken());
        assertTrue(prefs().isUserRemember());

        User profile = load(GetUserProfileTask::new);
        assertEquals(registered.getId(), profile.getId());
        // The new password secret2 is the one the later LoginTask must use.
        User changed = load(l -> new ChangePasswordTask(l, PASSWORD, "secret2"));
        assertEquals(name + "@example.com", changed.getEmail());

        assertFalse(AppTestBase.<String>load(LogoutTask::new).isEmpty());
        // Logging in with remember set to false must both replace the token and clear the remember
        // flag.
        User back = load(l -> new LoginTask(l, account(name, "secret2"), false));
        assertEquals(registered.getId(), back.getId());
        assertEquals(back.getAccessToken(), prefs().getToken());
        assertFalse(prefs().isUserRemember());

        String sent = load(l -> new ForgotPasswordTask(l, name + "@example.com"));
        assertTrue(sent.contains(name + "@example.com"));

        // The server reports a Facebook account under the name with a facebook_ prefix, and its
        // token replaces the previous one.
        User facebook = load(l -> new FacebookLoginTask(l, "fb-token", name, null));
        assertEquals("facebook_" + name, facebook.getUsername());
        assertEquals(facebook.getAccessToken(), prefs().getToken());
    }

    @Test
    public void dealsSearchOpenHistoryViewedRecentAndDashboard() {
        signUp("deals");
        Search search = new Search();
        search.setKeywordSearch("laptop");
        Page<Deal> found = load(l -> new SearchDealsTask(l, search, 1));
        assertTrue(ids(found).contains(101L));
        // A total equal to the item count means every match fits on page 1.
        assertEquals(found.getTotalItems(), found.getItems().size());

        Deal deal = load(l -> new GetDealTask(l, 101L));
        assertTrue(deal.getName().startsWith("Aero 14 Laptop"));
        assertTrue(deal.getImage().getLarge().contains("/images/3x/"));
        DealHistoryV2 history = load(l -> new GetDealHistoryTaskV2(l, 101L));
        assertEquals(deal.getName(), history.getTitle());
        // Dates and each price series are parallel lists, so they must have the same length.
        assertEquals(4, history.getPriceHistory().getDates().size());
        assertEquals(4, history.getPriceHistory().getBensPrices().size());
        assertEquals(2, history.getStoreHistory().size());

        assertNull(load(l -> new PostRecentDeal(l, 101L)));
        assertNull(load(l -> new PostRecentDeal(l, 124L)));
        // Deal 101 was viewed first, so the reversed order shows that the newest view comes first.
        assertEquals(Arrays.asList(124L, 101L), ids(load(l -> new GetRecentlyViewedTask(l, 1))));
        assertEquals(Arrays.asList(101L, 124L),
                ids(load(l -> new GetRecentDealsTask(l, new String[] {"101", "124"}))));

        Page<Deal> hottest = load(l -> new GetDashboardDealsTask(l, Constants.SORT_HOTTEST, 1, false));
        for (int i = 1; i < hottest.getItems().size(); i++) {
            // Each adjacent pair must be non-increasing in hotness.
            assertTrue(hottest.getItems().get(i - 1).getHotnessMeter() >= hottest.getItems().get(i).getHotnessMeter());
            assertFalse(hottest.getItems().get(i).getHotnessLabel().equals("EXPIRED"));
        }
        Page<Deal> viewed = load(l -> new GetDashboardDealsTask(l, Constants.SORT_NEWEST, 1, true));
        // viewed set to true limits the dashboard to the user's recently viewed deals, the two
        // posted above.
        assertEquals(2, viewed.getTotalItems());
    }

    @Test
    public void commentsReadPostAndVote() {
        String name = signUp("cmt").getUsername();
        // The count is taken first so the later assertion holds whatever comments deal 113 already
        // has.
        Page<Comment> before = load(l -> new GetCommentsTask(l, 0, 113L, 1));
        Comment posted = load(l -> new PostCommentTask(l, 113L, "Crisp fries"));
        assertEquals(name, posted.getUsername());
        assertEquals("Crisp fries", posted.getMessage());

        Vote up = load(l -> new PostVote(l, posted.getId(), PostVote.UP));
        assertEquals(1, up.getUp());
        Vote down = load(l -> new PostVote(l, posted.getId(), PostVote.DOWN));
        // A down vote replaces the up vote, so up drops back to 0 rather than both counts being 1.
        assertEquals(0, down.getUp());
        assertEquals(1, down.getDown());
        Vote none = load(l -> new PostVote(l, posted.getId(), PostVote.UNVOTE));
        assertEquals(0, none.getDown());

        Page<Comment> after = load(l -> new GetCommentsTask(l, 0, 113L, 1));
        assertEquals(before.getTotalItems() + 1, after.getTotalItems());
        // The new comment comes first, so comments are listed newest first.
        assertEquals(posted.getId(), after.getItems().get(0).getId());
    }

    @Test
    public void storesAndCategoriesAreReadAndSaved() {
        List<Store> stores = load(l -> new GetStoresTask(l, true));
        assertEquals(6, stores.size());
        // true saves the stores locally. Store.count with null filters counts every saved row,
        // which must match the list.
        assertEquals(6, Store.count(Store.class, null, null));
        Store store = load(l -> new GetStoreTask(l, 1L, 1));
        assertEquals("GadgetHub", store.getName());
        assertEquals(2, store.getCodes().size());
        assertEquals(10, store.getDeals().size());
        // Ten deals on page 1 with two pages in total.
        assertEquals(2, store.getDealsTotalPages());

        List<Category> top = load(GetCategoriesTask::new);
        // Reading the top-level categories also saves them, one row each.
        assertEquals(top.size(), Category.count(Category.class, null, null));
        List<Category> all = load(GetAllCategoriesTask::new);
        assertEquals(top.size(), all.size());
        assertEquals("Computers", all.get(0).getName());
        assertEquals(3, all.get(0).getSubCategories().size());
    }

    @Test
    public void alertsCreateUpdateReadListAndDelete() {
        signUp("alert");
        Alert alert = new Alert();
        alert.setKeywords("tv");
        alert.setName("TVs");
        alert.setEndPrice(500);
        alert.setNotifyType("Daily");
        Alert created = load(l -> new CreateAlertTask(l, alert));
        assertEquals("tv", created.getKeywords());
        // The alert names no deal, so it must come back as a keyword alert.
        assertFalse(created.isDealAlert());

        created.setName("Big TVs");
        created.setEndPrice(900);
        // The explicit type argument lets the call be chained, since load's T cannot be inferred
        // from an argument.
        assertEquals("Big TVs", TasksTest.<Alert>load(l -> new UpdateAlertTask(l, created)).getName());
        assertEquals(900, TasksTest.<Alert>load(l -> new GetAlertTask(l, created.getId())).getEndPrice());
        Page<Alert> listed = load(l -> new GetAllAlertsTask(l, 1));
        assertEquals(created.getId(), listed.getItems().get(0).getId());

        assertFalse(AppTestBase.<String>load(l -> new DeleteAlertTask(l, created.getId())).isEmpty());
        // The user is new, so after the delete the list must be empty.
        assertEquals(0, TasksTest.<Page<Alert>>load(l -> new GetAllAlertsTask(l, 1)).getTotalItems());
    }

    @Test
    public void pushRegistersAndForgetsTheDevice() {
        User user = signUp("push");
        String name = user.getUsername();
        // The token carries the unique name, so it cannot match another test's device.
        PushRegister push = load(l -> new PostPushTask(l, user.getId(), "device-" + name));
        assertEquals("device-" + name, push.getToken());
        assertNull(load(l -> new DeletePushTask(l, user.getId(), "device-" + name)));
    }

    @Test
    public void shareCounterCountsTheUsersShares() {
        User user = signUp("share");
        ShareCounterTask task = new ShareCounterTask();
        // The task takes no listener, so completion is detected through its AsyncTask status
        // instead of a Recorder.
        AsyncTaskExecutor.executeConcurrently(task);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        String counted = ResponseExtractor.getStringBody(BenApi.getInstance().getService().shareCount(user.getId()));
        // The response body is passed as the failure message, so a mismatch shows what the server
        // counted.
        assertTrue(counted, counted.contains("\"share_count\":2"));
    }

    @Test
    public void recentSearchesListTheUsersSearchesNewestFirst() {
        signUp("recent");
        for (String keyword : new String[] {"tent", "laptop"}) {
            Search search = new Search();
            search.setKeywordSearch(keyword);
            // setUserSearch(true) makes each search count as the user's own search, so it is
            // recorded for the recent list.
            search.setUserSearch(true);
            load(l -> new SearchDealsTask(l, search, 1));
        }
        List<Recent> recent = load(SearchRecentTask::new);
        assertEquals(2, recent.size());
        assertEquals("laptop", recent.get(0).getTitle());
        assertEquals("tent", recent.get(1).getTitle());
    }

    @Test
    public void aRefusedRequestReachesLoadErrorWithTheServersMessage() {
        String name = signUp("fail").getUsername();
        // run rather than load, so the refusal is recorded instead of failing the test. The
        // remember flag does not matter when login fails.
        Recorder wrong = run(l -> new LoginTask(l, account(name, "not-it"), true));
        assertTrue(wrong.error instanceof ApiException);
        assertEquals("Wrong username or password", wrong.error.getMessage());
        assertFalse(prefs().isLogged());
    }

    @Test
    public void missingPreferencesReadAsALoggedOutUser() {
        // The preferences are one instance for the whole JVM; clear() leaves every key missing.
        prefs().clear();
        // A missing token reads as an empty string, the BasePreferences default for String.
        assertEquals("", prefs().getToken());
        assertFalse(prefs().isLogged());
        // getUserId returns null rather than 0, because missing Long keys read as null.
        assertNull(prefs().getUserId());
        assertNull(prefs().getRecentDealIds());
        assertFalse(prefs().isUserRemember());
        assertFalse(prefs().isFacebookUser());
        // With no token the interceptor sends no Access-Key, so the server sees an anonymous caller.
        assertEquals("Please log in", run(GetUserProfileTask::new).error.getMessage());
    }

    @Test
    public void failuresWhileOfflineReachLoadErrorOnce() throws Exception {
        signUp("offline");
        Counter comments = countOffline(l -> new GetCommentsTask(l, 0, 113L, 1));
        // A connection failure reaches the listener as an ApiException, the same type as a refusal
        // from the server.
        assertTrue(comments.error instanceof ApiException);
        Counter logout = countOffline(LogoutTask::new);
        assertTrue(logout.error instanceof ApiException);
        assertTrue(countOffline(l -> new DeleteAlertTask(l, 1L)).error instanceof ApiException);
        // Exactly one call shows a failing alert task does not report its error twice.
        assertEquals(1, countOffline(l -> new GetAlertTask(l, 1L)).calls);
        assertEquals(1, countOffline(l -> new GetAllAlertsTask(l, 1)).calls);
    }

    @Test
    public void alertTasksTellTheirListenerOnceAndSearchTellsItsOwnId() {
        signUp("once");
        assertEquals(1, count(l -> new GetAllAlertsTask(l, 1)).calls);
        // The last argument, 42, is the task id the listener is expected to receive back.
        Counter search = count(l -> new SearchDealsTask(l, "laptop", null, null, null, null, null,
                null, 1, null, null, 42));
        assertEquals(1, search.calls);
        assertEquals(42, search.taskId);
        // The result is recorded as Object, so it is cast back to the page type.
        assertTrue(ids((Page<Deal>) search.result).contains(101L));
    }

    @Test
    public void recentSearchesAtNoonSortAfterTheMorningOnes() throws Exception {
        // Both searches fall on the same day and differ only in time of day, so the order tests
        // the time part of search_time.
        List<Recent> recent = DealParser.parseUserRecent(reply("{\"recent\":["
                + "{\"type\":\"deal\",\"id\":1,\"title\":\"morning\",\"search_time\":\"2026-01-05 09:00:00\"},"
                + "{\"type\":\"deal\",\"id\":2,\"title\":\"noon\",\"search_time\":\"2026-01-05 12:30:00\"}]}"));
        assertEquals("noon", recent.get(0).getTitle());
        assertEquals("morning", recent.get(1).getTitle());
    }

    @Test
    public void priceHistoryFromLastDecemberLiesInThePast() throws Exception {
        // The single price date has a month and day but no year, so the parser must choose the
        // year itself.
        DealHistoryV2 history = HistoryParserV2.parseHistory(reply("{\"title\":\"TV\",\"bens_price\":1,"
                + "\"retail_price\":2,\"amazon_price\":3,\"store_history\":[],\"price_history\":{"
                + "\"dates\":[\"12/31\"],\"datasets\":{\"bens_price\":[1],\"retail_price\":[2],\"amazon_price\":[3]}}}"));
        // The test requires that choice to keep the date from lying after now.
        assertFalse(history.getPriceHistory().getDates().get(0).after(new Date()));
    }

    @Test
    public void alertsAndStoresWithoutIdsSurviveAParcel() {
        Alert alert = new Alert();
        alert.setId(5L);
        alert.setName("TVs");
        Parcel parcel = Parcel.obtain();
        alert.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        Alert alertCopy = Alert.CREATOR.createFromParcel(parcel);
        assertEquals("TVs", alertCopy.getName());
        // The alert has no deal id, so the copy must restore null and not a default number.
        assertNull(alertCopy.getDealId());

        // A null store id must also survive writing and reading back.
        Store store = new Store(null, "GadgetHub", null);
        store.setDescription("Gadgets");
        parcel = Parcel.obtain();
        store.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Store storeCopy = Store.CREATOR.createFromParcel(parcel);
        assertNull(storeCopy.getStoreId());
        assertEquals("GadgetHub", storeCopy.getName());
        assertEquals("Gadgets", storeCopy.getDescription());
    }
}
