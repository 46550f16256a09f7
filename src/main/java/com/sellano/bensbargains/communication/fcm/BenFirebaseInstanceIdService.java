/*
 * Stores each new Firebase messaging token in shared preferences and, when push is enabled, posts
 * it to the server with the saved user id on a background task run through the concurrent
 * executor. The service is its own listener for that task, and its callbacks only log whether the
 * post succeeded or failed.
 */
package com.sellano.bensbargains.communication.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.PostPushTask;
import com.sellano.bensbargains.utils.AppSharePreferences;
import com.sellano.bensbargains.utils.AsyncTaskExecutor;

public class BenFirebaseInstanceIdService extends FirebaseMessagingService implements LoadingListener {

    private static final String TAG = "InstanceIdService";

    @Override
    public void onNewToken(String token) {
        AppSharePreferences.getInstance().savePushToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // The token is always saved first; only the server post depends on the push setting, so
        // with push off nothing is sent.
        if (AppSharePreferences.getInstance().isPushEnabled()) {
            long userId = AppSharePreferences.getInstance().getUserId();
            AsyncTaskExecutor.executeConcurrently(new PostPushTask(this, userId, token));
        }
    }

    @Override
    public void loadStart() {
    }

    @Override
    public void loadFinish(Object data, int taskId) {
        Log.d(TAG, "sendRegistrationToServer success");
    }

    @Override
    public void loadError(Exception exception) {
        Log.d(TAG, "sendRegistrationToServer failed");
    }
}
