/*
 * Validates the provider properties and holds the settings one provider uses: the context, the
 * controller id, the listener registered for that id, and the SDK ad parameters. Those parameters
 * are built from "domain" and "server" in the ad data's "ASYume" object. Each missing piece throws
 * during construction, so a bad setup fails in configure rather than later during an ad.
 */
package com.zalvebex.as.adapter.asyume;

import android.content.Context;
import android.os.Build;

import com.zalvebex.as.controller.listener.ProviderListener;
import com.zalvebex.as.controller.listener.ProviderListenerLocator;
import com.zalvebex.as.model.ad.ThirdPartyProviderAd;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeStorageMode;

import java.util.Properties;

import lombok.SneakyThrows;

public class BaseConfig {

	private Context context;
	private ProviderListener providerListener;
	private String controllerId;
	private String domain;
	private YuMeAdParams yuMeAdParams;
	private String server;

	public Context getContext() {
		return context;
	}

	public ProviderListener getProviderListener() {
		return providerListener;
	}

	public String getControllerId() {
		return controllerId;
	}

	public String getDomain() {
		return domain;
	}

	public YuMeAdParams getYuMeAdParams() {
		return yuMeAdParams;
	}

	/**
	 * SneakyThrows lets checked exceptions from the ad-data lookups propagate without being
	 * declared.
	 */
	@SneakyThrows
	public BaseConfig(Properties p) {
		// Devices below API level 8 are rejected before any property is read.
		if (Build.VERSION.SDK_INT < 8) {
			throw new IllegalStateException("YuMe does not support SDK lower than 8");
		}
		if (p.get("context") == null) {
			throw new IllegalArgumentException("properties does not contain context");
		}
		context = (Context) p.get("context");
		if (p.get("controllerId") == null) {
			throw new IllegalArgumentException("properties does not contain controllerId");
		}
		controllerId = (String) p.get("controllerId");
		// The listener comes from a shared locator keyed by controller id, so it must be
		// registered there before configure runs.
		if (ProviderListenerLocator.getInstance().getProviderListener(controllerId) == null) {
			throw new IllegalArgumentException("properties does not contain providerListener");
		}
		providerListener = ProviderListenerLocator.getInstance().getProviderListener(controllerId);
		if (p.get("providerAd") == null) {
			throw new IllegalArgumentException("properties does not contain providerAd");
		}

		ThirdPartyProviderAd thirdPartyProviderAd = (ThirdPartyProviderAd) p.get("providerAd");
		// Both domain and server come from the "ASYume" object of the ad data; a null or empty
		// value throws.
		domain = thirdPartyProviderAd.getData().getJSONObject("ASYume").getString("domain");
		if (domain == null || domain.length() == 0) {
			throw new IllegalArgumentException("properties does not contain key 'domain");
		}

		server = thirdPartyProviderAd.getData().getJSONObject("ASYume").getString("server");
		if (server == null || server.length() == 0) {
			throw new IllegalArgumentException("properties does not contain key 'server");
		}
		// Only the server and domain vary; storage size, timeouts, external storage mode and
		// survey support are set to the same values for every config.
		yuMeAdParams = new YuMeAdParams();
		yuMeAdParams.adServerUrl = server;
		yuMeAdParams.domainId = domain;
		yuMeAdParams.storageSize = 10;
		yuMeAdParams.adTimeout = 8;
		yuMeAdParams.videoTimeout = 8;
		yuMeAdParams.eStorageMode = YuMeStorageMode.EXTERNAL_STORAGE;
		yuMeAdParams.bSupportSurvey = true;

	}

}
