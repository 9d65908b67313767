package com.zalvebex.as;

/**
 * The app's listener for a facade's ad.
 */
public interface ASAdListener {
	void onAdLoaded();

	void onAdShown();

	void onAdClicked();

	void onAdDismissed();

	void onAdFailed(String reason);
}
