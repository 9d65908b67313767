/*
 * Contract for fetching a terms config. An implementation takes its server, app, age-gate and
 * language settings through initWithConfig, and startDownloadTermsConfig reports the result to the
 * given listener as either a TermsConfig or a failure reason. getCurrentTermsConfig returns a
 * config the implementation holds.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

/**
 * Downloads the terms config from the terms server.
 */
public interface TermsConfigController
{
	public interface TermsConfigControllerListener
	{
		public void termsDownloaded(TermsConfig config);

		public void termsDownloadFailed(String reason);
	}

	public void initWithConfig(String serverEndPoint, String sdkVersion, String appId,
							   SharedData sharedData, boolean ageGateRequired,
							   Integer userAge, Terms.TermsComplianceLevel coppaCompliance,
							   Activity activity,
							   String acceptLanguage);

	public void startDownloadTermsConfig(TermsConfigControllerListener listener);

	public TermsConfig getCurrentTermsConfig();
}
