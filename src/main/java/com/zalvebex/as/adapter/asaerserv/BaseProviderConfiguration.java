/*
 * Validates and holds the settings shared by every provider, read from the properties map handed
 * to the constructor. The constructor takes context, controllerId and providerAd from the map, and
 * gets the provider listener from ProviderListenerLocator by controllerId. It throws
 * IllegalArgumentException as soon as one of these is missing, and the getters only return what it
 * stored.
 */
package com.zalvebex.as.adapter.asaerserv;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.as.controller.listener.ProviderListener;
import com.zalvebex.as.controller.listener.ProviderListenerLocator;
import com.zalvebex.as.model.ad.ProviderAd;

import java.util.Properties;

/**
 * Parses the properties sent for every provider.  Implements all the common functionality of a provider
 * to reduce duplicated code
 */
public class BaseProviderConfiguration {
    /**
     * Set from the "context" property, which is cast to Activity, so any other Context type fails
     * with ClassCastException.
     */
    private Context context;
    private String controllerId;
    private ProviderListener providerListener;
    private boolean isDebug;
    private ProviderAd providerAd;

    public Context getContext() {
        return context;
    }

    public ProviderListener getProviderListener() {
        return providerListener;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public String getControllerId() {
        return controllerId;
    }

    public ProviderAd getProviderAd() {
        return providerAd;
    }

    public BaseProviderConfiguration(Properties properties) {
        if (properties.get("context") == null)
            throw new IllegalArgumentException("properties does not contain context");
        else
            context = (Activity) properties.get("context");

        if (properties.get("controllerId") == null)
            throw new IllegalArgumentException("properties does not contain controllerId");
        else
            controllerId = (String) properties.get("controllerId");

        // The listener is not taken from the properties; it must already be registered in the
        // locator under this controllerId before construction.
        if (ProviderListenerLocator.getInstance().getProviderListener(controllerId) == null)
            throw new IllegalArgumentException("properties does not contain providerListener");
        else
            providerListener = ProviderListenerLocator.getInstance().getProviderListener(controllerId);

        if (properties.get("providerAd") == null)
            throw new IllegalArgumentException("properties does not contain providerAd");

        // A missing "isDebug" property counts as false.
        isDebug = properties.get("isDebug") != null && (Boolean) properties.get("isDebug");
        providerAd = (ProviderAd) properties.get("providerAd");

    }
}
