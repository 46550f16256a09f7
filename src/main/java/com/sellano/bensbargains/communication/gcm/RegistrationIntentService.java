/*
 * Fetches an instance-id token for the configured sender and posts it to the server for the saved
 * user. Preferences change in two steps. Once the token is fetched, it is saved with the token
 * flag set and push notifications marked off. Only a successful server post saves the token the
 * server returns and turns push on. A failed fetch clears the token flag.
 */
package com.sellano.bensbargains.communication.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.communication.tasks.LoadingListener;
import com.sellano.bensbargains.communication.tasks.PostPushTask;
import com.sellano.bensbargains.domain.PushRegister;
import com.sellano.bensbargains.utils.AppSharePreferences;

/**
 * Fetches a push token and registers it with the server. IntentService runs onHandleIntent on a
 * worker thread and stops itself once the intent is handled.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            AppSharePreferences.getInstance().setGcmToken(true);
            AppSharePreferences.getInstance().savePushToken(token);
            // Push stays off until the server confirms the registration in loadFinish.
            AppSharePreferences.getInstance().savePushNotification(false);
            sendRegistrationToServer(token);
        } catch (Exception e) {
            AppSharePreferences.getInstance().setGcmToken(false);
        }
    }

    private void sendRegistrationToServer(String token) {
        long userId = AppSharePreferences.getInstance().getUserId();
        PostPushTask task = new PostPushTask(new LoadingListener() {
            @Override
            public void loadStart() {
            }

            @Override
            public void loadFinish(Object data, int taskId) {
                AppSharePreferences.getInstance().setGcmToken(true);
                // The token stored is the one in the server's PushRegister reply, which replaces
                // the one saved after the fetch.
                AppSharePreferences.getInstance().savePushToken(((PushRegister) data).getToken());
                AppSharePreferences.getInstance().savePushNotification(true);
            }

            @Override
            public void loadError(Exception exception) {
                // Errors are only logged, so push remains marked off after a failed post.
                Log.e("ben_bargains", exception.getMessage());
            }


        }, userId, token);
        task.execute();
    }
}
