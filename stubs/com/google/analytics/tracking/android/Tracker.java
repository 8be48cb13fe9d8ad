// Stand-in for the Google Analytics tracker, which can't be had here: it keeps the fields that are
// set and, on send, merges them under the hit's own fields and logs the result. It sends nothing anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    /** Stores a field for every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return fields.get(key);
    }

    /** Logs the stored fields overlaid by the hit's own (tag EasyTracker.TAG). */
    public void send(Map<String, String> hit) {
        Map<String, String> merged;
        synchronized (this) {
            merged = new LinkedHashMap<String, String>(fields);
        }
        if (hit != null) {
            merged.putAll(hit);
        }
        // Only logs the merged hit, while the real Tracker dispatches it to Google Analytics.
        Log.d(EasyTracker.TAG, merged.toString());
    }
}
