/*
 * Stand-in for the Vindico SDK's loaded ad: its response, and full-screen rendering that plays
 * for AD_LENGTH_MILLIS and then tells the render listener it closed.
 */
package com.vindicogroup.android.vindico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdFacade {
    public static final long AD_LENGTH_MILLIS = 15000;

    public interface RenderListener {
        void onClosed();
    }

    private final AdResponse adResponse;

    AdFacade(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public void renderAsInterstitial(Context context, final RenderListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    listener.onClosed();
                }
            }, AD_LENGTH_MILLIS);
        }
    }
}
