package com.zalvebex.as.adapter.asspecificmedia;

import android.os.Build;

import com.zalvebex.as.adapter.InterstitialProvider;
import com.zalvebex.as.adapter.Provider;
import com.zalvebex.as.utils.ReflectionUtils;
import com.vindico.common.AdType;
import com.vindicogroup.android.vindico.AdFacade;
import com.vindicogroup.android.vindico.Vindico;

import java.util.Properties;

import org.json.JSONException;

/**
 * ASSpecificMediaInterstitialProvider retrieves interstitial ads using the Specific Media SDK
 */
public class ASSpecificMediaInterstitialProvider implements InterstitialProvider {
    BaseConfig baseConfig;

    /**
     * No viewGroup is required, since the SDK renders the interstitial itself.
     */
    public ASSpecificMediaInterstitialProvider(Properties properties) throws JSONException {
        baseConfig = new BaseConfig(properties);
    }

    /**
     * Creates the provider if the Vindico SDK is available and the device runs API 15 or higher.
     */
    public static Provider getInstance(Properties properties) throws JSONException {
        if (!ReflectionUtils.canFindClass("com.vindicogroup.android.vindico.AdFacade"))
            throw new IllegalStateException("could not find class.  failing over");

	// Same API 15 guard as the banner provider; it throws RuntimeException rather than returning
	// null.
	if (Build.VERSION.SDK_INT < 15)
	    throw new RuntimeException(String.format("vindico SDK requires API 15+ calls.  Current API is %d",Build.VERSION.SDK_INT));

	return new ASSpecificMediaInterstitialProvider(properties); 
    }

    @Override
    public void requestInterstitial() {
        try {
            Vindico vindicoAd = new Vindico();

            baseConfig.getProviderListener().onProviderAttempt();

            // Interstitials request AdType.Video, while the banner provider requests
            // AdType.Display.
            vindicoAd.getAd(baseConfig.getContext(), baseConfig.getLocationId(), AdType.Video, new Vindico.IAdListener() {

		/**
		 *
		 * This method will only called if the ad request does not have any ad.
		 */
		@Override
            	public void onAdUnavailable() {
                    baseConfig.getProviderListener().onProviderFailure();
		}  

		/**
		 * Called when the ad request fails with an exception.
		 */
		@Override
                public void onError(Exception e) {
                    baseConfig.getProviderListener().onProviderFailure();
		}

		@Override
		public void onAdAvailable(AdFacade adFacade) {
                    // Impression is reported as soon as renderAsInterstitial returns, not when the
                    // ad is closed or finishes.
                    adFacade.renderAsInterstitial(baseConfig.getContext(), null);
                    baseConfig.getProviderListener().onProviderImpression();
		}
            });
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            baseConfig.getProviderListener().onProviderFailure();
        } catch (java.lang.Error e) {
            e.printStackTrace();
            baseConfig.getProviderListener().onProviderFailure();
        }
    }
}
