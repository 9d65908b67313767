/*
 * Stand-in for the ad SDK's API (com.zalvebex.fuseapi.FuseAPI) that the game's leFuseboxx drives:
 * a session, and ad zones hosted by the com.zalvebex adapters. Each zone gets the adapter its
 * settings name (stubs/data/fuseapi-zones.properties), handed the zone's settings and loaded on
 * preload; the adapter's availability and rewarded completions reach the session's listener, a
 * show displays the adapter's ad, and a closed ad is loaded again. A zone without an adapter gets
 * no fill. packageName and appName are the app's identity, set when the session starts.
 */
package com.zalvebex.fuseapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvebex.ads.adapters.AdAdapter;
import com.zalvebex.ads.adapters.AdAdapterListener;
import com.zalvebex.ads.adapters.InMobiAdAdapter;
import com.zalvebex.ads.adapters.LiveRailAdAdapter;
import com.zalvebex.ads.adapters.StartAppAdAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FuseAPI {
    static final File ZONES = new File("stubs/data/fuseapi-zones.properties");

    public static String packageName;
    public static String appName;

    public interface Listener {
        void adAvailabilityResponse(String zoneId, boolean available);

        void rewardedAdCompleted(String zoneId);
    }

    private static Listener listener = null;
    private static Activity activity = null;
    private static int nextAdapterId = 1;
    private static final Properties zones = new Properties();
    private static final Map<String, AdAdapter> adapters = new HashMap<String, AdAdapter>();
    private static final List<String> events = new ArrayList<String>();

    public static synchronized void startSession(String appId, Activity activity, boolean ageVerified, Listener sessionListener) {
        listener = sessionListener;
        FuseAPI.activity = activity;
        packageName = activity.getPackageName();
        appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        adapters.clear();
        events.clear();
        zones.clear();
        try {
            // Zones and their adapter settings are read from this local file rather than fetched
            // from the ad service. If the file is missing or unreadable, every zone is left
            // without fill.
            InputStreamReader in = new InputStreamReader(new FileInputStream(ZONES), "UTF-8");
            zones.load(in);
            in.close();
        } catch (IOException e) {
            Log.w("FuseAPI", e);
        }
        event("startSession " + appId + " ageVerified=" + ageVerified);
    }

    /** The adapter the zone's settings name, with those settings, or null when they name none. */
    private static AdAdapter createAdapter(final String zoneId) {
        String name = zones.getProperty(zoneId);
        AdAdapter adapter;
        if (InMobiAdAdapter.name.equals(name)) {
            adapter = new InMobiAdAdapter(activity, nextAdapterId++);
        } else if (StartAppAdAdapter.name.equals(name)) {
            adapter = new StartAppAdAdapter(activity, nextAdapterId++);
        } else if (LiveRailAdAdapter.name.equals(name)) {
            adapter = new LiveRailAdAdapter(activity, nextAdapterId++);
        } else {
            return null;
        }
        HashMap<String, String> settings = new HashMap<String, String>();
        for (String key : zones.stringPropertyNames()) {
            if (key.startsWith(zoneId + ".")) {
                settings.put(key.substring(zoneId.length() + 1), zones.getProperty(key));
            }
        }
        adapter.setRewarded("true".equals(settings.get("rewarded")));
        adapter.setListener(new ZoneListener(zoneId));
        adapter.onSettingsUpdated(activity, settings);
        return adapter;
    }

    public static void preloadAdForZone(String zoneId) {
        AdAdapter adapter;
        synchronized (FuseAPI.class) {
            adapter = adapters.get(zoneId);
            if (adapter == null) {
                adapter = createAdapter(zoneId);
                if (adapter != null) {
                    adapters.put(zoneId, adapter);
                }
            }
        }
        if (adapter != null && adapter.loadAd()) {
            event("preload " + zoneId + " " + adapter.getName());
        } else {
            event("preload " + zoneId + " no fill");
            availability(zoneId, false);
        }
    }

    public static void showAdForZone(String zoneId) {
        AdAdapter adapter;
        synchronized (FuseAPI.class) {
            adapter = adapters.get(zoneId);
        }
        if (adapter == null || !adapter.displayAd()) {
            event("show " + zoneId + ": no ad");
            return;
        }
        event("show " + zoneId);
        availability(zoneId, false);
    }

    public static synchronized void suspendSession() {
        event("suspendSession");
    }

    public static synchronized void resumeSession(Activity activity) {
        FuseAPI.activity = activity;
        for (AdAdapter adapter : adapters.values()) {
            adapter.onSettingsUpdated(activity, null);
        }
        event("resumeSession");
    }

    public static synchronized void endSession() {
        event("endSession");
        listener = null;
        adapters.clear();
    }

    /** What the session went through so far. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    private static synchronized void event(String e) {
        events.add(e);
        Log.d("FuseAPI", e);
    }

    private static void availability(String zoneId, boolean available) {
        Listener l = listener;
        if (l != null) {
            l.adAvailabilityResponse(zoneId, available);
        }
    }

    /** Relays one zone's adapter events to the session. */
    private static class ZoneListener implements AdAdapterListener {
        private final String zoneId;

        ZoneListener(String zoneId) {
            this.zoneId = zoneId;
        }

        public void onAdAvailable(AdAdapter adapter) {
            event("available " + zoneId);
            availability(zoneId, true);
        }

        public void onAdFailedToLoad(AdAdapter adapter) {
            event("no fill " + zoneId + " " + adapter.getError());
            availability(zoneId, false);
        }

        public void onAdDisplayed(AdAdapter adapter) {
            event("displayed " + zoneId);
        }

        public void onAdFailedToDisplay(AdAdapter adapter) {
            event("failed to display " + zoneId);
        }

        public void onAdClicked(AdAdapter adapter) {
            event("clicked " + zoneId);
        }

        public void onWillLeaveApp(AdAdapter adapter) {
        }

        public void onAdSkipped(AdAdapter adapter) {
            event("skipped " + zoneId);
        }

        public void onAdCompleted(AdAdapter adapter) {
            event("completed " + zoneId);
        }

        public void onAdClosed(AdAdapter adapter) {
            event("closed " + zoneId);
            // Loaded again once the closing ad has let go of its view.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        preloadAdForZone(zoneId);
                    }
                }
            });
        }

        public void onRewardedVideoCompleted(AdAdapter adapter) {
            event("rewarded " + zoneId);
            Listener l = listener;
            if (l != null) {
                l.rewardedAdCompleted(zoneId);
            }
        }
    }
}
