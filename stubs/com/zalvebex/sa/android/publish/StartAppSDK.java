/*
 * Stand-in for the StartApp SDK's initialisation: keeps the developer and app ids for the ads.
 */
package com.zalvebex.sa.android.publish;

import android.app.Activity;

public class StartAppSDK {
    static String devId;
    static String appId;

    public static void init(Activity activity, String devId, String appId, boolean returnAds) {
        StartAppSDK.devId = devId;
        StartAppSDK.appId = appId;
    }
}
