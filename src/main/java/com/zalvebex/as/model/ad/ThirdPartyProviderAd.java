package com.zalvebex.as.model.ad;

import org.json.JSONObject;

/**
 * A placement entry served by a third-party network, with that network's settings.
 */
public class ThirdPartyProviderAd extends ProviderAd {
	private final JSONObject data;

	public ThirdPartyProviderAd(String provider, JSONObject data) {
		super(provider);
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}
}
