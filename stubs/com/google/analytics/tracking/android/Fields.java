// Stand-in for Google Analytics' field names, which can't be had here: the hit keys the stand-in
// Tracker and MapBuilder use; nothing is sent anywhere.
package com.google.analytics.tracking.android;

public final class Fields {
    public static final String TRACKING_ID = "&tid";
    public static final String HIT_TYPE = "&t";
    public static final String EVENT_CATEGORY = "&ec";
    public static final String EVENT_ACTION = "&ea";
    public static final String EVENT_LABEL = "&el";
    public static final String EVENT_VALUE = "&ev";
    public static final String SCREEN_NAME = "&cd";

    private Fields() {
    }

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
