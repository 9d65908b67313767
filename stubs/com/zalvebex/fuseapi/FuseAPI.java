/*
 * Stand-in for the ad SDK's API (com.zalvebex.fuseapi.FuseAPI) that the game's leFuseboxx drives:
 * a session, ad zones preloaded, their availability and rewarded completions reported to the
 * session's listener, and the session's pause, resume and end. Which zones get an ad, and whether
 * it rewards, comes from stubs/data/fuseapi-zones.properties (zone = interstitial | rewarded); a
 * zone not named there gets no fill. A shown ad plays to its end at once.
 */
package com.zalvebex.fuseapi;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class FuseAPI {
    static final File ZONES = new File("stubs/data/fuseapi-zones.properties");

    public interface Listener {
        void adAvailabilityResponse(String zoneId, boolean available);

        void rewardedAdCompleted(String zoneId);
    }

    private static Listener listener = null;
    private static final Properties zones = new Properties();
    private static final Set<String> loaded = new HashSet<String>();
    private static final List<String> events = new ArrayList<String>();

    public static synchronized void startSession(String appId, Activity activity, boolean ageVerified, Listener sessionListener) {
        listener = sessionListener;
        loaded.clear();
        events.clear();
        zones.clear();
        try {
            InputStreamReader in = new InputStreamReader(new FileInputStream(ZONES), "UTF-8");
            zones.load(in);
            in.close();
        } catch (IOException e) {
            Log.w("FuseAPI", e);
        }
        event("startSession " + appId + " ageVerified=" + ageVerified);
    }

    public static void preloadAdForZone(String zoneId) {
        boolean available;
        synchronized (FuseAPI.class) {
            available = zones.getProperty(zoneId) != null;
            if (available) {
                loaded.add(zoneId);
            }
            event("preload " + zoneId + " " + (available ? "filled" : "no fill"));
        }
        listener.adAvailabilityResponse(zoneId, available);
    }

    public static synchronized boolean isAdAvailableForZone(String zoneId) {
        return loaded.contains(zoneId);
    }

    public static void showAdForZone(String zoneId) {
        boolean rewarded;
        synchronized (FuseAPI.class) {
            if (!loaded.remove(zoneId)) {
                event("show " + zoneId + ": no ad");
                return;
            }
            rewarded = "rewarded".equals(zones.getProperty(zoneId));
            event("show " + zoneId);
        }
        listener.adAvailabilityResponse(zoneId, false);
        if (rewarded) {
            listener.rewardedAdCompleted(zoneId);
        }
    }

    public static synchronized void suspendSession() {
        event("suspendSession");
    }

    public static synchronized void resumeSession(Activity activity) {
        event("resumeSession");
    }

    public static synchronized void endSession() {
        event("endSession");
        listener = null;
    }

    /** What the session went through so far. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    private static void event(String e) {
        events.add(e);
        Log.d("FuseAPI", e);
    }
}
