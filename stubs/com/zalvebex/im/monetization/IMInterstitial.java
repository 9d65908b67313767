/*
 * Stand-in for the InMobi SDK's interstitial: a load answers on the main thread with an ad when the
 * app id is set and with NO_FILL when it isn't; a shown ad opens, plays AD_LENGTH_MILLIS and closes.
 */
package com.zalvebex.im.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
    public enum State { INIT, LOADING, READY, ACTIVE }

    public static final long AD_LENGTH_MILLIS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private String appId;
    private IMInterstitialListener listener;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public State getState() {
        return state;
    }

    public void loadInterstitial() {
        state = State.LOADING;
        // Fill depends only on a non-empty app id, and no ad request is made.
        final boolean fill = appId != null && appId.length() > 0;
        handler.post(new Runnable() {
            public void run() {
                state = fill ? State.READY : State.INIT;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onInterstitialLoaded(IMInterstitial.this);
                } else {
                    listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.ACTIVE;
        if (listener != null) {
            listener.onShowInterstitialScreen(this);
        }
        // The ad closes by itself after AD_LENGTH_MILLIS, while a real InMobi interstitial stays
        // up until the user dismisses it.
        handler.postDelayed(new Runnable() {
            public void run() {
                state = State.INIT;
                if (listener != null) {
                    listener.onDismissInterstitialScreen(IMInterstitial.this);
                }
            }
        }, AD_LENGTH_MILLIS);
    }
}
