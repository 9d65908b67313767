/*
 * Shows Tremor Video interstitial ads. getInstance checks that the Tremor SDK class can be loaded
 * and builds a new provider. Its constructor reads the context, the listener registered for
 * controllerId and the app id from the providerAd JSON, then initializes and starts the SDK.
 * requestInterstitial polls the SDK on a background thread and reports an attempt, then an
 * impression or a failure, to the listener.
 */
package com.zalvebex.as.adapter.astremor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalvebex.as.adapter.InterstitialProvider;
import com.zalvebex.as.controller.listener.ProviderListener;
import com.zalvebex.as.controller.listener.ProviderListenerLocator;
import com.zalvebex.as.model.ad.ThirdPartyProviderAd;
import com.zalvebex.as.utils.ReflectionUtils;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

import java.util.Properties;

import lombok.SneakyThrows;

public class ASTremorInterstitialProvider implements InterstitialProvider {
    Context context;
    ProviderListener providerListener;
    private String controllerId;
    private String appId;

    /**
     * SneakyThrows lets a JSONException from reading the ad data escape the constructor without
     * being declared.
     */
    @SneakyThrows
    public ASTremorInterstitialProvider(Properties properties) {
        if (context == null && providerListener == null && appId == null) {
            if (properties.get("context") == null)
                throw new IllegalArgumentException("properties does not contain key 'context");
            else
                context = (Activity) properties.get("context");

            if (properties.get("controllerId") == null)
                throw new IllegalArgumentException("properties does not contain controllerId");
            else
                controllerId = (String) properties.get("controllerId");

            if (ProviderListenerLocator.getInstance().getProviderListener(controllerId) == null)
                throw new IllegalArgumentException("properties does not contain providerListener");
            else
                providerListener = ProviderListenerLocator.getInstance().getProviderListener(controllerId);

            if (properties.get("providerAd") == null)
                throw new IllegalArgumentException("properties does not contain key 'providerAd");

            // The app id sits under the "ASTremor" object of the third-party ad data, so
            // providerAd must be a ThirdPartyProviderAd.
            appId = ((ThirdPartyProviderAd) properties.get("providerAd")).getData().getJSONObject("ASTremor").getString("appId");
            if (appId == null || appId.length() == 0)
                throw new IllegalArgumentException("properties does not contain key 'appId");

            // Runs on every construction, because a new instance's fields all start null, so each
            // getInstance call initializes and starts the SDK again.
            TremorVideo.initialize(context, appId);
	    TremorVideo.start();
        }
    }

    public static ASTremorInterstitialProvider getInstance(Properties properties) {
        if (!ReflectionUtils.canFindClass("com.tremorvideo.sdk.android.videoad.TremorVideo"))
            throw new IllegalStateException("could not find class.  failing over");

        return new ASTremorInterstitialProvider(properties);
    }

    @Override
    public void requestInterstitial() {
	// The retries sleep on this thread, so the work is moved off the caller's thread; listener
	// callbacks therefore arrive on this background thread.
	Thread thread = new Thread(new Runnable() {
		@Override
			public void run() {
			providerListener.onProviderAttempt();
			try{
			    // retry up to 5 times, one second apart, until an ad is ready
			    int adNotReady = 0;
			    boolean gotAd = TremorVideo.showAd((Activity)context, 1);
			    // At most six showAd calls are made, one and then five more one second apart, so a
			    // request gives up after about five seconds.
			    while ( !gotAd && adNotReady < 5 ) {
				Log.d(getClass().getName(), "No Ad Ready.");
				adNotReady++;
				Thread.sleep(1000);
				gotAd = TremorVideo.showAd((Activity)context, 1);
			    }
			    if (!gotAd){
				providerListener.onProviderFailure();
				return;
			    }
			    providerListener.onProviderImpression();
			} catch ( Exception e ) {
			    // Any exception, including an interrupt during the sleep, is reported as a
			    // failure.
			    Log.d(getClass().getName(), "Failed to load tremor ad");
			    providerListener.onProviderFailure();
			    return;
			}
		    }
	    });
	thread.start();
    }
}
