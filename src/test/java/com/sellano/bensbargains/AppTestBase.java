package com.sellano.bensbargains;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellano.bensbargains.server.BenServer;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: points the app at the replacement REST server (stubs/server), started
 * once for the test JVM before any application starts, and waits for the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final long TIMEOUT_MILLIS = 10000;

    static {
        // Spinners report a selection after layout, as on a device; Robolectric's own spinner
        // would report it at once, before the screens' spinner rows exist.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @BeforeClass
    public static void startServer() {
        synchronized (System.class) {
            if (System.getProperty("ben.api.url") == null) {
                System.setProperty("ben.api.url", BenServer.start(0).getUrl());
            }
        }
    }

    /**
     * Robolectric starts a new application, with empty preferences, for each test, but these
     * process-wide singletons would outlive it: BenApplication sets Picasso's on every start, and
     * AppSharePreferences keeps the first application's preferences.
     */
    @After
    public void resetSingletons() throws Exception {
        clearStatic(Picasso.class, "singleton");
        clearStatic(AppSharePreferences.class, "instance");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds: the app's tasks run on their own threads
     * and post their results back to it.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the app");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
