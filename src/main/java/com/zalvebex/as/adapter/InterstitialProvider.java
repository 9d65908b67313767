package com.zalvebex.as.adapter;

/**
 * A provider that shows a full-screen ad.
 */
public interface InterstitialProvider extends Provider {
	void requestInterstitial();
}
