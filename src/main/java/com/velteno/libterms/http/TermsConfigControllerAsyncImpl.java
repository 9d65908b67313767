/*
 * Runs a TermsConfigAsyncTask on behalf of a caller. initWithConfig packs the request settings
 * into one params object, and startDownloadTermsConfig starts the task with this object as its
 * listener. The two callbacks record the result and pass it on to the caller's listener.
 * initWithConfig must be called first, so that taskParams is set when the task runs.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigControllerAsyncImpl implements TermsConfigController, TermsConfigController.TermsConfigControllerListener
{
	private TermsConfig config;
    private Activity activity;
    
    TermsConfigAsyncTaskParams taskParams;
    
    private TermsConfigControllerListener listener;
	
	public void initWithConfig(String serverEndPoint, String sdkVersion, String bundleIdentifier, SharedData sharedData, boolean ageGateRequired, Integer userAge, Terms.TermsComplianceLevel coppaCompliance, Activity activity, String acceptLanguage) {
		
	    taskParams = new TermsConfigAsyncTaskParams();
	    
	    taskParams.endpoint = serverEndPoint;
	    taskParams.sdkVersion = sdkVersion;
	    taskParams.appId = bundleIdentifier;
	    taskParams.ageGateRequired = ageGateRequired;
	    taskParams.userAge = userAge;
	    taskParams.complianceLevel = coppaCompliance;
	    // The task reports to this object rather than to the caller, so termsDownloaded can record
	    // the config before forwarding it.
	    taskParams.listener = this;
	    taskParams.sharedData = sharedData;
	    taskParams.acceptLanguage = acceptLanguage;
	    
		this.activity = activity;
	}

	@Override
	public void startDownloadTermsConfig(TermsConfigControllerListener listener) {
		
	    if (listener == null)
	    {
	        throw new IllegalArgumentException("No listener");
	    }

	    // Each call replaces this listener, so callbacks go to the listener from the most recent
	    // call.
	    this.listener = listener;
	    
	    if (activity == null)
	    {
	    	// No activity: start the task from the current thread
	    	new TermsConfigAsyncTask().execute(taskParams);
	    } else {
	    	// When an activity was given, the task is created and executed on its UI thread.
	    	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
			    	new TermsConfigAsyncTask().execute(taskParams);
				}
			});
	    }
	}

	@Override
	public TermsConfig getCurrentTermsConfig() {
		return config;
	}

	@Override
	public void termsDownloadFailed(String reason) {
		listener.termsDownloadFailed(reason);
	}

	@Override
	public void termsDownloaded(TermsConfig config) {
		// The config is stored before forwarding, so getCurrentTermsConfig already returns it
		// while the listener runs. A failed download leaves any earlier config in place.
		this.config = config;
		
		listener.termsDownloaded(config);
	}
}
