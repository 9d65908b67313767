/*
 * Stand-in for the Tremor Video SDK: once initialized with an app id and started it keeps a video
 * ad ready; showAd plays it (true) or answers false when there is none (no app id, not started).
 */
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TremorVideo {
    private static String appId;
    private static boolean started = false;

    public static synchronized void initialize(Context context, String appId) {
        TremorVideo.appId = appId;
    }

    public static synchronized void start() {
        started = true;
    }

    public static synchronized boolean showAd(Activity activity, int requestCode) {
        if (!started || appId == null || appId.length() == 0) {
            return false;
        }
        Log.d("TremorVideo", "playing ad for " + appId);
        return true;
    }
}
