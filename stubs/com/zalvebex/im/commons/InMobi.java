/*
 * Stand-in for the InMobi SDK's entry point: remembers the property id the app starts it with.
 */
package com.zalvebex.im.commons;

import android.app.Activity;
import android.util.Log;

public final class InMobi {
    private static String propertyId;

    public static void initialize(Activity activity, String propertyId) {
        InMobi.propertyId = propertyId;
        Log.i("InMobi", "initialized with property " + propertyId);
    }
}
