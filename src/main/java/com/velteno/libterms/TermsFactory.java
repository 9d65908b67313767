package com.velteno.libterms;

import android.app.Activity;

public final class TermsFactory
{
	private static TermsImpl instance;

	private TermsFactory() { }

	/**
	 * Makes the terms check for this start of the app. The pending call, if any, comes before this
	 * returns; met / not met come later on the UI thread.
	 *
	 * @param activity The calling activity
	 * @param listener Receives the outcome
	 * @param ageGateRequired Whether the user must give an age
	 * @param complianceLevel The compliance level of the app
	 * @param uiConfig Optional theme of the terms screen, may be null
	 */
	public static synchronized Terms getInstance(Activity activity, TermsListener listener, boolean ageGateRequired,
			Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig)
	{
		instance = new TermsImpl(activity, listener, ageGateRequired, complianceLevel,
				uiConfig != null ? uiConfig : new TermsUIConfig());
		instance.start();
		return instance;
	}

	static synchronized TermsImpl getCurrent()
	{
		return instance;
	}
}
