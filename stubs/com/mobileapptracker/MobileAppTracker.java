/*
 * Stand-in for the MobileAppTracker (MAT) app-tracking SDK: it records and logs the sessions and
 * events it is asked to measure and sends nothing.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker instance = null;

    private final String advertiserId;
    private boolean debugMode = false;
    private boolean allowDuplicates = true;
    private String referralSource = null;
    private int sessions = 0;
    private final List<MATEvent> events = new ArrayList<MATEvent>();

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId);
        Log.d("MAT", "init " + advertiserId + " for " + context.getPackageName());
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    /** The referrer is the package that started the activity, if any. */
    public void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
    }

    /**
     * Only counts and logs, where the SDK would send the session to its servers, and the stored
     * debug and duplicate settings change nothing here.
     */
    public synchronized void measureSession() {
        sessions++;
        Log.d("MAT", "session " + sessions + " (" + advertiserId + ", referrer " + referralSource + ")");
    }

    public synchronized void measureEvent(MATEvent event) {
        events.add(event);
        Log.d("MAT", "event " + event.getEventName() + " revenue " + event.getRevenue() + " " + event.getCurrencyCode());
    }

    public synchronized int getSessionCount() {
        return sessions;
    }

    public synchronized List<MATEvent> getEvents() {
        return new ArrayList<MATEvent>(events);
    }
}
