/*
 * Stand-in for the YuMe SDK: InitAd fetches a preroll on the main thread, AD_AND_ASSETS_READY when
 * the params name a domain and a server, AD_ABSENT when not or for NO_AD_DOMAIN. ShowAd plays the
 * fetched ad in the parent view (AD_PLAYING, then AD_COMPLETED after AD_LENGTH_MILLIS) and throws
 * when none is ready.
 * Calls before Init or after DeInit throw.
 */
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
    public static final long AD_LENGTH_MILLIS = 20000;
    /** A domain the ad server has no ad for. */
    public static final String NO_AD_DOMAIN = "yume-no-ad-domain";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YuMeAdParams params;
    private YuMeAppInterface app;
    private FrameLayout parentView;
    private View adView;
    private boolean adReady = false;

    private void checkInit() {
        if (app == null) {
            throw new YuMeException("SDK not initialized");
        }
    }

    private void event(final YuMeAdEvent event) {
        final YuMeAppInterface target = app;
        handler.post(new Runnable() {
            public void run() {
                if (target == app) {
                    target.YuMeApp_EventListener(YuMeAdBlockType.PREROLL, event, "");
                }
            }
        });
    }

    public void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) {
        if (this.app != null) {
            throw new YuMeException("SDK already initialized");
        }
        if (params == null || app == null) {
            throw new YuMeException("params and app interface needed");
        }
        this.params = params;
        this.app = app;
    }

    public void YuMeSDK_SetParentView(FrameLayout parentView) {
        checkInit();
        this.parentView = parentView;
    }

    public void YuMeSDK_InitAd(YuMeAdBlockType eAdBlockType) {
        checkInit();
        adReady = params.domainId != null && params.domainId.length() > 0
                && params.adServerUrl != null && params.adServerUrl.length() > 0 && !NO_AD_DOMAIN.equals(params.domainId);
        event(adReady ? YuMeAdEvent.AD_AND_ASSETS_READY : YuMeAdEvent.AD_ABSENT);
    }

    private final Runnable complete = new Runnable() {
        public void run() {
            removeAdView();
            event(YuMeAdEvent.AD_COMPLETED);
        }
    };

    public void YuMeSDK_ShowAd(YuMeAdBlockType eAdBlockType) {
        checkInit();
        if (!adReady || parentView == null) {
            throw new YuMeException("no ad ready to show");
        }
        adReady = false;
        YuMeParentViewInfo info = app.YuMeApp_GetParentViewInfo();
        adView = new View(parentView.getContext());
        parentView.addView(adView, new FrameLayout.LayoutParams(info != null ? info.width : -1, info != null ? info.height : -1));
        event(YuMeAdEvent.AD_PLAYING);
        handler.postDelayed(complete, AD_LENGTH_MILLIS);
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() != null) {
            ((FrameLayout) adView.getParent()).removeView(adView);
        }
        adView = null;
    }

    public void YuMeSDK_StopAd() {
        checkInit();
        handler.removeCallbacks(complete);
        removeAdView();
    }

    public void YuMeSDK_DeInit() {
        checkInit();
        YuMeSDK_StopAd();
        adReady = false;
        params = null;
        app = null;
        parentView = null;
    }
}
