/*
 * Stand-in for Google Analytics (Google Play services): keeps the hits its trackers send and logs
 * them; nothing goes over the network. Only the members the offers library calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    static final String LOG_TAG = "GAv4";

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> localHits = new ArrayList<Map<String, String>>();
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Hits wait here until dispatched. */
    synchronized void keep(Map<String, String> hit) {
        localHits.add(hit);
        Log.i(LOG_TAG, "Hit kept (dispatch every " + localDispatchPeriod + " s): " + hit);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : localHits) {
            Log.i(LOG_TAG, "Hit dispatched: " + hit);
        }
        localHits.clear();
    }
}
