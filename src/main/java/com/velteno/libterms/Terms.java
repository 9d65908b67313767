package com.velteno.libterms;

import android.content.Intent;

/**
 * The terms / age gate of the app, made by {@link TermsFactory}. Its decision reaches the
 * {@link TermsListener} given there.
 */
public interface Terms
{
	public enum TermsComplianceLevel
	{
		TERMS_COMPLIANCE_LEVEL_AGE_GATED,
		TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE,
		TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT
	}

	/**
	 * @return The Intent that opens the terms / age gate screen
	 */
	public Intent intentForTermsDialogActivity();
}
