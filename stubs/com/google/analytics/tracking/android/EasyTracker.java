// Stand-in for Google Analytics' EasyTracker, which can't be had here: one shared Tracker per
// process that only logs its hits (see Tracker); nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    /** Log tag of every hit the stand-in "sends". */
    public static final String TAG = "AnalyticsStandIn";

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }
}
