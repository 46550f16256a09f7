/*
 * Runs AsyncTasks on a shared thread pool instead of AsyncTask's default serial executor, so
 * several tasks can run at once. The pool keeps 10 core threads, can grow to 30, and lets threads
 * beyond the core count end after 10 idle seconds. The one-argument overload forwards to the
 * varargs form with a null params array.
 */
package com.sellano.bensbargains.utils;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskExecutor {
    private static final String LOG_TAG = "AsyncTaskExecutor";

    private static final int CORE_POOL_SIZE = 10;
    private static final int MAXIMUM_POOL_SIZE = 30;
    private static final int KEEP_ALIVE = 10;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    /**
     * ThreadPoolExecutor starts threads beyond the 10 core threads only once this 30-slot queue is
     * full. With 30 threads busy and 30 tasks queued, the default abort policy rejects a further
     * task with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> concurrentPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
    private static final ThreadFactory concurrentThreadFactory = new AsyncTaskThreadFactory();

    private static final ThreadPoolExecutor concurrentExecutor =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TIME_UNIT,
                    concurrentPoolWorkQueue, concurrentThreadFactory);

    private AsyncTaskExecutor() {
    }

    private static class AsyncTaskThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so threads are named "AsyncTask #1", "AsyncTask #2" and so on, across the
         * whole pool's lifetime.
         */
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + count.getAndIncrement());
        }
    }

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeConcurrently(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        // Before Honeycomb, executeOnExecutor does not exist, so the task falls back to plain
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(concurrentExecutor, params);
        } else {
            task.execute(params);
        }

        // Logged right after submission, so the counts already include this task, whether it is
        // running or queued.
        Log.d(LOG_TAG, "Active count : " + concurrentExecutor.getActiveCount() + " ; queue : " + concurrentPoolWorkQueue.size());
        return task;
    }

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeConcurrently(
            AsyncTask<Params, Progress, Result> task) {
        // The explicit cast passes a null array to the varargs overload, rather than an array
        // holding one null element.
        return executeConcurrently(task, (Params[]) null);
    }
}
