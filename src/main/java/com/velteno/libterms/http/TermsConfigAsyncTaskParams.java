package com.velteno.libterms.http;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;

/**
 * What a {@link TermsConfigAsyncTask} needs to download the terms config.
 */
final class TermsConfigAsyncTaskParams
{
	String endpoint;
	String sdkVersion;
	String appId;
	boolean ageGateRequired;
	Integer userAge;
	Terms.TermsComplianceLevel complianceLevel;
	TermsConfigController.TermsConfigControllerListener listener;
	SharedData sharedData;
	String acceptLanguage;
}
