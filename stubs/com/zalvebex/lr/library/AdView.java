/*
 * Stand-in for the LiveRail SDK's VPAID ad view: initAd answers AdLoaded on the main thread when a
 * publisher id is set and AdError when not; startAd plays AdStarted and AdVideoStart, then after
 * AD_LENGTH_MILLIS of play AdVideoComplete and AdStopped. pauseAd/resumeAd hold and go on with the
 * play time; stopAd ends a running ad with AdStopped.
 */
package com.zalvebex.lr.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays no video and makes no network request: it only times and dispatches VPAID events, whereas
 * the real LiveRail view loads and shows a served ad.
 */
public class AdView extends FrameLayout {
    /**
     * Every ad lasts this fixed length here; with the real SDK the length comes from the served
     * video.
     */
    public static final long AD_LENGTH_MILLIS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
    private boolean loaded = false;
    private boolean playing = false;
    private boolean running = false;
    private long remaining = AD_LENGTH_MILLIS;
    private long resumedAt;

    public AdView(Context context) {
        super(context);
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<VPAIDEventListener>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void dispatch(String type) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list != null) {
            for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(list)) {
                listener.onEvent(new VPAIDEvent(type));
            }
        }
    }

    public void initAd(Map<String, Object> options) {
        Object id = options.get("LR_PUBLISHER_ID");
        // Whether an ad is filled depends only on a non-empty LR_PUBLISHER_ID, not on an ad
        // server.
        final boolean fill = id != null && id.toString().length() > 0;
        handler.post(new Runnable() {
            public void run() {
                loaded = fill;
                dispatch(fill ? "AdLoaded" : "AdError");
            }
        });
    }

    private final Runnable complete = new Runnable() {
        public void run() {
            playing = false;
            running = false;
            loaded = false;
            dispatch("AdVideoComplete");
            dispatch("AdStopped");
        }
    };

    public void startAd() {
        if (!loaded) {
            dispatch("AdError");
            return;
        }
        playing = true;
        remaining = AD_LENGTH_MILLIS;
        dispatch("AdStarted");
        dispatch("AdVideoStart");
        resumeAd();
    }

    public void pauseAd() {
        if (running) {
            handler.removeCallbacks(complete);
            remaining -= SystemClock.uptimeMillis() - resumedAt;
            running = false;
        }
    }

    public void resumeAd() {
        if (playing && !running) {
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(complete, Math.max(0, remaining));
            running = true;
        }
    }

    public void stopAd() {
        handler.removeCallbacks(complete);
        running = false;
        if (playing) {
            playing = false;
            loaded = false;
            dispatch("AdStopped");
        }
    }
}
