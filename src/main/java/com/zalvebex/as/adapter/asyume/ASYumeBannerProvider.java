/*
 * Shows YuMe DFP banner ads in an ASAdView. getInstance checks that the YuMe view class can be
 * loaded. Under a lock, it creates the single shared provider once and reconfigures it with each
 * call's properties, so requestBanner uses whichever settings were passed last. requestBanner
 * builds the ad view on the UI thread, adds it to the view group and starts the DFP load.
 */
package com.zalvebex.as.adapter.asyume;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.zalvebex.as.ASAdView;
import com.zalvebex.as.adapter.BannerProvider;
import com.zalvebex.as.adapter.Provider;
import com.zalvebex.as.utils.ReflectionUtils;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.banner.YuMeAdSize;
import com.yume.android.sdk.banner.YuMeAdView;
import com.yume.android.sdk.banner.YuMeBannerProvider;
import com.yume.android.sdk.banner.YuMeBannerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * ASYumeBannerProvider retrieves banner ads using the YuMe SDK
 */

public class ASYumeBannerProvider implements BannerProvider {
    private ASYumeBannerProvider() {
    }

    private static ASYumeBannerProvider instance;
    /**
     * Lock guarding both the creation and the reconfiguration of the shared instance.
     */
    private static Object monitor = new Object();

    BaseConfig baseConfig;
    ViewGroup viewGroup;

    public void configure(final Properties properties) {
        // baseConfig is replaced before viewGroup is checked, so a call missing viewGroup still
        // changes the shared config and keeps the old view group.
        baseConfig = new BaseConfig(properties);

        if (properties.get("viewGroup") == null)
            throw new IllegalArgumentException("properties does not contain viewGroup");
        viewGroup = (ViewGroup) properties.get("viewGroup");
    }

    /**
     * Returns the BannerProvider singleton for Yume, configured with the given properties
     */
    public static Provider getInstance(Properties properties) {
        if (!ReflectionUtils.canFindClass("com.yume.android.sdk.banner.YuMeAdView"))
            throw new IllegalStateException("could not find class.  failing over");

        synchronized (monitor) {
            if (instance == null)
                instance = new ASYumeBannerProvider();

            instance.configure(properties);
        }

        return instance;
    }

    @Override
    public void requestBanner() {
        ((Activity) baseConfig.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is created and attached on the UI thread because the context is an
                // Activity and Android views must be touched from that thread.
                YuMeAdView adView = new YuMeAdView(baseConfig.getContext());
                adView.domainId = baseConfig.getDomain();
                adView.eBannerProvider = YuMeBannerProvider.DFP;
                adView.eBannerType = YuMeBannerType.INLINE;
                adView.activity = ((Activity) baseConfig.getContext());

                List<YuMeAdSize> listOfSizes = new ArrayList<YuMeAdSize>();
                listOfSizes.add(YuMeAdSize.SMART_BANNER);

                adView.eAdSizeList = listOfSizes;
                ((ASAdView) viewGroup).addView(adView);

                // Calling the API to start the ad flow at last having set
                // the parameters
                try {
                    // The impression is reported as soon as YuMeSDK_LoadDFPAd returns without a
                    // YuMeException, not when an ad is shown; other exceptions are not caught
                    // here.
                    baseConfig.getProviderListener().onProviderAttempt();
                    adView.YuMeSDK_LoadDFPAd();
                    baseConfig.getProviderListener().onProviderImpression();
                } catch (YuMeException e) {
                    Log.e(getClass().getName(), "There was an error loading yume sdk2sdk2");
                    baseConfig.getProviderListener().onProviderFailure();
                }
            }
        });
    }
}
