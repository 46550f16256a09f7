/*
 * Sets up process-wide services when the application starts: Crashlytics crash reporting, a
 * notification channel on Android O and later, and a Picasso singleton that downloads images
 * through the OkHttp client built by BenApi. The base context is kept in a static field so other
 * classes, such as the Retrofit error handler, can read resources without a Context of their own.
 * getContext returns null until onCreate has run. The analytics tracker is built lazily from that
 * stored context on first request.
 */
package com.sellano.bensbargains;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sellano.bensbargains.communication.BenApi;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.orm.SugarApp;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import okhttp3.OkHttpClient;

public class BenApplication extends SugarApp {

    private static Tracker sTracker;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        context = getBaseContext();

        createNotificationChannel(context);

        initPicasso();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here lets classes in
        // secondary dex files load before Fabric and Picasso are initialised.
        MultiDex.install(this);
    }

    private void initPicasso(){
        Picasso.Builder builder = new Picasso.Builder(context);

        OkHttpClient client = BenApi.getInstance()
                .createService()
                .build();

        builder.downloader(new OkHttp3Downloader(client));

        // Picasso accepts a singleton only once per process and rejects it if Picasso.with already
        // created a default instance, so this must stay ahead of any other Picasso use.
        Picasso.setSingletonInstance(builder.build());
        Picasso.with(this.getApplicationContext()).setLoggingEnabled(true);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Synchronized so concurrent first callers share one Tracker; it needs the context stored in
     * onCreate.
     */
    synchronized public static Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(context)
                    .newTracker(R.xml.ben_tracker);
        }
        return sTracker;
    }

    /**
     * Returns null below API 26, where notification channels do not exist and nothing is
     * registered.
     */
    public NotificationChannel createNotificationChannel(Context context) {
        NotificationChannel myChannel = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            CharSequence name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            myChannel = new NotificationChannel("bensb_channel", name, importance);

            myChannel.enableLights(true);
            myChannel.setLightColor(Color.BLUE);
            myChannel.enableVibration(true);

            mNotificationManager.createNotificationChannel(myChannel);
        }

        return myChannel;

    }

}
