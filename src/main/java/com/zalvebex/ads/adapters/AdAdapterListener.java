package com.zalvebex.ads.adapters;

/**
 * Receives the events of an AdAdapter: load results, display, clicks, closing and rewards.
 */
public interface AdAdapterListener {
	void onAdAvailable(AdAdapter adapter);

	void onAdFailedToLoad(AdAdapter adapter);

	void onAdDisplayed(AdAdapter adapter);

	void onAdFailedToDisplay(AdAdapter adapter);

	void onAdClicked(AdAdapter adapter);

	void onWillLeaveApp(AdAdapter adapter);

	void onAdSkipped(AdAdapter adapter);

	void onAdCompleted(AdAdapter adapter);

	void onAdClosed(AdAdapter adapter);

	void onRewardedVideoCompleted(AdAdapter adapter);
}
