/*
 * Stand-in for the StartApp SDK's interstitial: a load answers on the main thread with an ad when
 * the SDK was initialised with ids and with no ad when not; a shown ad plays AD_LENGTH_MILLIS and
 * hides.
 */
package com.zalvebex.sa.android.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {
    public static final long AD_LENGTH_MILLIS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartAppAd(Activity activity) {
    }

    public void loadAd(final AdEventListener listener) {
        final boolean fill = StartAppSDK.devId != null && StartAppSDK.devId.length() > 0
                && StartAppSDK.appId != null && StartAppSDK.appId.length() > 0;
        handler.post(new Runnable() {
            public void run() {
                ready = fill;
                if (fill) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            return false;
        }
        ready = false;
        listener.adDisplayed(this);
        handler.postDelayed(new Runnable() {
            public void run() {
                listener.adHidden(StartAppAd.this);
            }
        }, AD_LENGTH_MILLIS);
        return true;
    }
}
