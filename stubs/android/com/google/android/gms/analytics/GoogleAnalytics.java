/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), written for this build because
 * no registry serves it. newTracker reads the tracking id from the tracker XML resource and gives a
 * Tracker that logs its hits; nothing is sent, and the XML's other settings are not applied.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The resource is a <resources> file: the tracking id is <string name="ga_trackingId">.
     */
    public Tracker newTracker(int configResId) {
        XmlResourceParser parser = mContext.getResources().getXml(configResId);
        try {
            String trackingId = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
            return new Tracker(trackingId);
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unreadable tracker resource", e);
        } finally {
            parser.close();
        }
    }
}
