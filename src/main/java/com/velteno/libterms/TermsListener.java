package com.velteno.libterms;

/**
 * Receives the outcome of the terms / age gate. Every call comes on the UI thread.
 */
public interface TermsListener
{
	/** The user passed the age gate and accepted the terms. */
	public void ageVerificationCriteriaMet();

	/** The user is under the required age. */
	public void ageVerificationCriteriaNotMet();

	/** The user must pass the terms screen first: start {@link Terms#intentForTermsDialogActivity()}. */
	public void ageVerificationPendingDialogDisplay();
}
