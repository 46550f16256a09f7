package com.sellano.bensbargains;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.RegisterTask;
import com.sellano.bensbargains.domain.User;

import com.sellano.bensbargains.server.BenServer;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * Base of the app's tests: points the app at the replacement REST server (stubs/server), started
 * once for the test JVM before any application starts, and waits for the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PASSWORD = "secret1";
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

    /** What a screen's listener hears from one of the app's tasks. */
    protected static class Recorder implements LoadingListener {
        public volatile boolean done;
        public Object result;
        public Exception error;

        @Override
        public void loadStart() {
        }

        @Override
        public void loadFinish(Object result, int taskId) {
            this.result = result;
            done = true;
        }

        @Override
        public void loadError(Exception exception) {
            error = exception;
            done = true;
        }
    }

    /** Runs one of the app's tasks the way the screens do and waits until its listener hears. */
    protected static Recorder run(Function<LoadingListener, AsyncTask<Void, ?, ?>> task) {
        Recorder recorder = new Recorder();
        AsyncTaskExecutor.executeConcurrently(task.apply(recorder));
        waitFor(() -> recorder.done);
        return recorder;
    }

    /** Runs one of the app's tasks and returns its result; an error fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T> T load(Function<LoadingListener, AsyncTask<Void, ?, ?>> task) {
        Recorder recorder = run(task);
        if (recorder.error != null) {
            throw new AssertionError(recorder.error);
        }
        return (T) recorder.result;
    }

    /** A user with a new name, signed up through the app's RegisterTask, which also logs them in. */
    protected static User signUp(String prefix) {
        String name = prefix + Long.toString(System.nanoTime(), 36);
        User user = new User();
        user.setUsername(name);
        user.setPassword(PASSWORD);
        user.setEmail(name + "@example.com");
        return load(l -> new RegisterTask(l, user));
    }
}
