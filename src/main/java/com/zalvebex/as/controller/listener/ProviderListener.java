package com.zalvebex.as.controller.listener;

/**
 * What a provider reports about one request.
 */
public interface ProviderListener {
	void onProviderAttempt();

	void onProviderFailure();

	void onProviderImpression();

	void onProviderFinished();

	void onProviderDismissed();
}
