package com.zalvebex.as.adapter;

/**
 * A provider that puts a banner into the placement's view.
 */
public interface BannerProvider extends Provider {
	void requestBanner();
}
