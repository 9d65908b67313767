package com.zalvebex.as.model.ad;

/**
 * One entry of a placement: the provider adapter class that serves it.
 */
public class ProviderAd {
	private final String provider;

	public ProviderAd(String provider) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}
}
