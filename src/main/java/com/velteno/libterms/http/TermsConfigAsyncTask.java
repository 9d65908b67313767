/*
 * Runs a TermsConfigControllerImpl download on the background thread, expecting the controller to
 * report through the inline listener before startDownloadTermsConfig returns, and hands the
 * outcome to the params' listener in onPostExecute: a non-null config goes to termsDownloaded,
 * anything else to termsDownloadFailed with the recorded reason.
 */
package com.velteno.libterms.http;

import android.os.AsyncTask;

import com.velteno.libterms.model.TermsConfig;

/**
 * Runs {@link TermsConfigControllerImpl} off the UI thread and hands its result to the params'
 * listener on the UI thread.
 */
final class TermsConfigAsyncTask extends AsyncTask<TermsConfigAsyncTaskParams, Void, TermsConfig>
{
	private TermsConfigAsyncTaskParams params;
	private String failureReason;

	@Override
	protected TermsConfig doInBackground(TermsConfigAsyncTaskParams... taskParams)
	{
		params = taskParams[0];

		// A one-element array so the anonymous listener can set the result; it stays null on
		// failure or exception, which onPostExecute reads as failure.
		final TermsConfig[] result = new TermsConfig[1];
		try {
			TermsConfigControllerImpl controller = new TermsConfigControllerImpl();
			controller.initWithConfig(params.endpoint, params.sdkVersion, params.appId, params.sharedData,
					params.ageGateRequired, params.userAge, params.complianceLevel, null, params.acceptLanguage);
			controller.startDownloadTermsConfig(new TermsConfigController.TermsConfigControllerListener() {
				@Override
				public void termsDownloaded(TermsConfig config) {
					result[0] = config;
				}

				@Override
				public void termsDownloadFailed(String reason) {
					failureReason = reason;
				}
			});
		} catch (Throwable t) {
			failureReason = t.getLocalizedMessage();
		}
		return result[0];
	}

	@Override
	protected void onPostExecute(TermsConfig config)
	{
		if (config != null) {
			params.listener.termsDownloaded(config);
		} else {
			params.listener.termsDownloadFailed(failureReason);
		}
	}
}
