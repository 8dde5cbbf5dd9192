/*
 * Sends analytics hits through the Tracker that the application object supplies: screen views,
 * user events, and view hits carrying one custom dimension.
 */
package com.calvifen.community.helper.googleanalytics;

import com.calvifen.community.AufApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {

    public final static void sendScreen(AufApplication app, String screenName) {
        // A null or empty name returns without sending any hit.
        if (screenName != null && !screenName.equals("")) {
            Tracker t = app.getTracker();
            t.setScreenName(screenName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public final static void sendEvent(AufApplication app, String eventName, String eventLabel, String screenName) {
        Tracker t = app.getTracker();
        // setScreenName stays on that Tracker, so later hits sent through it carry the same screen
        // name.
        t.setScreenName(screenName);
        t.send(new HitBuilders.EventBuilder()
                              .setCategory("user-event")
                              .setAction(eventName)
                              .setLabel(eventLabel)
                              .build());
    }

    public final static void sendCustomDimension(AufApplication app, String value, int dimension) {
        Tracker t = app.getTracker();
        // No screen name is set here, so the hit reports under whatever name the tracker last
        // held.
        t.send(new HitBuilders.AppViewBuilder().setCustomDimension(dimension, value).build());
    }
}
