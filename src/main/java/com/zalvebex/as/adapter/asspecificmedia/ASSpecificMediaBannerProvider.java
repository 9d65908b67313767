/*
 * Shows banner ads from the Vindico SDK inside a ViewGroup supplied by the caller. getInstance
 * checks that the SDK class can be loaded and that the device API level is high enough. The
 * private constructor then takes the target view and wraps the rest of the properties in
 * BaseConfig. requestBanner reports an attempt, asks the SDK for a Display ad for the configured
 * location, and turns the SDK callbacks into a failure or an impression on the provider listener.
 */
package com.zalvebex.as.adapter.asspecificmedia;

import android.os.Build;
import android.view.ViewGroup;

import com.zalvebex.as.adapter.BannerProvider;
import com.zalvebex.as.adapter.Provider;
import com.zalvebex.as.utils.ReflectionUtils;
import com.zalvebex.as.view.component.ASWebView;
import com.vindico.common.AdType;
import com.vindicogroup.android.vindico.AdFacade;
import com.vindicogroup.android.vindico.Vindico;

import java.util.Properties;

import org.json.JSONException;

/**
 * ASSpecificMediaBannerProvider retrieves banner ads using the Specific Media SDK
 */
public class ASSpecificMediaBannerProvider implements BannerProvider {
    BaseConfig baseConfig;
    ViewGroup viewGroup;

    /**
     * Private so that instances only come from getInstance, which runs the availability checks
     * first.
     */
    private ASSpecificMediaBannerProvider(Properties properties) throws JSONException {
        if (properties.get("viewGroup") == null)
            throw new IllegalArgumentException("properties does not contain viewGroup");
        viewGroup = (ViewGroup) properties.get("viewGroup");

        baseConfig = new BaseConfig(properties);
    }

    /**
     * Creates the provider if the Vindico SDK is available and the device runs API 15 or higher.
     */
    public static Provider getInstance(Properties properties) throws JSONException {
        if (!ReflectionUtils.canFindClass("com.vindicogroup.android.vindico.AdFacade"))
            throw new IllegalStateException("could not find class.  failing over");

	// For example, on API 14 this throws with a message ending "Current API is 14".
	if (Build.VERSION.SDK_INT < 15)
	    throw new RuntimeException(String.format("vindico SDK requires API 15+ calls.  Current API is %d",Build.VERSION.SDK_INT));

        return new ASSpecificMediaBannerProvider(properties);
    }

    @Override
    public void requestBanner() {
        try {
            Vindico vindicoAd = new Vindico();

            // The attempt is reported before the request, so the later failure or impression
            // reports follow it.
            baseConfig.getProviderListener().onProviderAttempt();

            vindicoAd.getAd(baseConfig.getContext(), baseConfig.getLocationId(), AdType.Display, new Vindico.IAdListener() {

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
                    // The ad payload is HTML, loaded into a new ASWebView that is attached to the
                    // view group before the data is loaded.
                    ASWebView webview = new ASWebView(baseConfig.getContext());
                    viewGroup.addView(webview);
                    webview.loadData(adFacade.getAdResponse().getAd().getPayload(), "text/html", "UTF-8");

                    baseConfig.getProviderListener().onProviderImpression();
		}
            });
        } catch (java.lang.Exception e) {
            // Both Exception and Error are caught so that a synchronous failure while creating
            // Vindico or starting the request, such as a missing SDK class, is reported as a
            // provider failure instead of escaping.
            e.printStackTrace();
            baseConfig.getProviderListener().onProviderFailure();
        } catch (java.lang.Error e) {
            e.printStackTrace();
            baseConfig.getProviderListener().onProviderFailure();
        }
    }
}
