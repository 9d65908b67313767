package com.zalvebex.as.adapter.asspecificmedia;

import com.zalvebex.as.adapter.asaerserv.BaseProviderConfiguration;
import com.zalvebex.as.model.ad.ThirdPartyProviderAd;

import java.util.Properties;

import org.json.JSONException;

/**
 * The common provider properties plus the Specific Media location id, from the provider ad's
 * "ASSpecificMedia" JSON object.
 */
public class BaseConfig extends BaseProviderConfiguration {
    private String locationId;

    public BaseConfig(Properties properties) throws JSONException {
        super(properties);
        locationId = ((ThirdPartyProviderAd) getProviderAd()).getData().getJSONObject("ASSpecificMedia").getString("locationId");
    }

    public String getLocationId() {
        return locationId;
    }
}
