/*
 * Sends analytics to two back ends: Firebase Analytics and the Google Analytics Tracker held by
 * BenApplication. The public trackScreen reports to both, first setting Firebase's current screen
 * for the activity and then sending a Tracker screen view through the private overload. The two
 * event methods go to the Tracker only, and trackEvent goes to Firebase only.
 */
package com.sellano.bensbargains.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sellano.bensbargains.BenApplication;

public class AnalyticUtils {

    public static void trackEvent(Context context, String event, Bundle params) {
        // Firebase keeps one instance, so fetching it on each call does not create a new client.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(event, params);
    }

    public static void trackScreen(Activity context, String name) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // setCurrentScreen takes the Activity itself; the null class override keeps Firebase's own
        // screen class.
        mFirebaseAnalytics.setCurrentScreen(context, name, null);
        trackScreen(name);
    }

    public static void trackEventByCategory(String category, String action) {
        Tracker mTracker = BenApplication.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    /**
     * Same as trackEventByCategory but attaches a numeric value to the event.
     */
    public static void trackEventByValue(String category, String action, long value) {
        Tracker mTracker = BenApplication.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
    }

    private static void trackScreen(String name) {
        Tracker mTracker = BenApplication.getDefaultTracker();
        // The screen name is set on the shared tracker, so it also stays on the hits that tracker
        // sends later.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
