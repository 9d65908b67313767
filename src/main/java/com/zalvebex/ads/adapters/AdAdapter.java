package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.util.FuseProviderError;

import java.util.HashMap;

/**
 * Base of the provider adapters. The host creates one per zone with an instance id, hands it the
 * zone's settings, then loads and displays it; the adapter reports to its listener and keeps the
 * last provider error.
 */
public abstract class AdAdapter {
	protected final Context context;
	private final int id;

	protected AdAdapterListener listener;
	protected FuseProviderError error;
	protected boolean isRewarded = false;
	/** Milliseconds a rewarded ad must stay on screen. */
	protected long rewardTimer = 15000;
	/** Load timeout in milliseconds. */
	protected long timeout = 15000;

	public AdAdapter(Context context, int id) {
		this.context = context;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public AdAdapterListener getListener() {
		return listener;
	}

	public void setListener(AdAdapterListener listener) {
		this.listener = listener;
	}

	public FuseProviderError getError() {
		return error;
	}

	public void setRewarded(boolean isRewarded) {
		this.isRewarded = isRewarded;
	}

	/**
	 * Whether onAdAvailable means the ad can be shown at once; adapters that load lazily say no.
	 */
	public boolean doesAdLoadedActuallyMeanSomething() {
		return true;
	}

	public abstract void onSettingsUpdated(Activity activity, HashMap<String, String> settings);

	public abstract boolean isCapableOfLoading();

	public abstract boolean loadAd();

	public abstract String getName();

	public abstract boolean isAdAvailable();

	public abstract boolean displayAd();

	public abstract APIVersion providerVersion();

	public abstract APIVersion adapterVersion();

	public abstract APIVersion minimumAPIVersion();
}
