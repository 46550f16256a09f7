/*
 * Robolectric tests of app start and navigation: the splash screen refreshes the local store table
 * and, after a two-second delay on the main looper, opens registration or home depending on the
 * remember-user flag, or nothing after back. The drawer tests click every row of the home drawer
 * in order and check what each one shows. Logged out and logged in differ only in the fifth row.
 */
package com.sellano.bensbargains.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.ui.fragments.DealAlertFragment;
import com.sellano.bensbargains.ui.fragments.DealsFragment;
import com.sellano.bensbargains.ui.fragments.SettingFragment;
import com.sellano.bensbargains.ui.fragments.StoresFragment;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StartTest extends AppTestBase {

    @Test
    public void splashRefreshesStoresThenOpensRegistration() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification channel already exists when the test starts.
        assertNotNull(notifications.getNotificationChannel("bensb_channel"));
        AppSharePreferences.getInstance().setRememberUser(false);
        // A store that is not in the seed data; the refresh must delete it.
        new Store(999L, "Stale", null).save();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> Store.find(Store.class, "name = ?", "Stale").isEmpty());
        List<String> names = new ArrayList<>();
        for (Store store : Store.listAll(Store.class)) {
            names.add(store.getName());
        }
        List<String> seed = new ArrayList<>();
        for (JsonElement store : JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/seed.json")))
                .getAsJsonObject().getAsJsonArray("stores")) {
            seed.add(store.getAsJsonObject().get("name").getAsString());
        }
        // The refreshed table must hold exactly the seed stores, in the order of seed.json's
        // "stores" array.
        assertEquals(seed, names);

        // Nothing opens until the main looper has run for two seconds.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(RegistrationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash screen finishes itself after handing over, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensHomeForRememberedUserAndNothingAfterBack() {
        AppSharePreferences.getInstance().setRememberUser(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back pressed before the delay runs out means no screen is opened once the looper reaches
        // it.
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void drawerOpensEachItemLoggedOut() {
        checkDrawer(DealsFragment.class, StoresFragment.class, SearchActivity.class, DealAlertFragment.class,
                RegistrationActivity.class, Constants.FEEDBACK_URL, Constants.TERMS_URL, Constants.PRIVACY_POLICY);
    }

    @Test
    public void drawerOpensEachItemLoggedIn() {
        signUp("start");
        checkDrawer(DealsFragment.class, StoresFragment.class, SearchActivity.class, DealAlertFragment.class,
                SettingFragment.class, Constants.FEEDBACK_URL, Constants.TERMS_URL, Constants.PRIVACY_POLICY);
    }

    /**
     * Clicks each drawer row in turn: that row is the checked one, and it opens its screen, a
     * fragment class, an activity class or the URL of a web page.
     */
    private void checkDrawer(Object... screens) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listview_drawer);
        for (int row = 0; row < screens.length; row++) {
            // Each row is clicked with the id the list reports for that position.
            list.performItemClick(null, row, list.getItemIdAtPosition(row));
            // The main looper is idled so the fragment transaction or activity start from the
            // click has taken effect before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(row, list.getCheckedItemPosition());
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
            Intent started = shadowOf(home).getNextStartedActivity();
            // A String is a URL loaded in the web view of the fragment now shown; an Activity
            // subclass is checked on the started intent; any other class is the shown fragment's
            // class.
            if (screens[row] instanceof String) {
                WebView web = shown.getView().findViewById(R.id.web_view);
                assertEquals(screens[row], shadowOf(web).getLastLoadedUrl());
            } else if (Activity.class.isAssignableFrom((Class<?>) screens[row])) {
                assertEquals(((Class<?>) screens[row]).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(screens[row], shown.getClass());
            }
        }
    }
}
