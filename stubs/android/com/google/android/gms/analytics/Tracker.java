/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), written for this build
 * because no registry serves it. send() writes the hit, with the tracking id and the current screen
 * name, to the log (android.util.Log); it sends nothing over the network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, mTrackingId + " screen=" + mScreenName + " " + hit);
    }
}
