/*
 * Stand-in for GCM's GcmListenerService (com.google.android.gms.gcm), written for this build
 * because no registry serves it. Each start intent is one received message: its "from" extra is the
 * sender and its other extras are the data, handed to onMessageReceived on the main thread, after
 * which the service stops itself. It does not connect to GCM or receive anything by itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = new Bundle(intent.getExtras());
        data.remove("from");
        onMessageReceived(intent.getStringExtra("from"), data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
