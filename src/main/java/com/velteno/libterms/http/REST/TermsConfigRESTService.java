/*
 * Declares a REST client that is given its base URL first and then fetches the terms config from
 * the caller's state and app parameters.
 */
package com.velteno.libterms.http.REST;

import com.velteno.libterms.model.TermsConfig;

/**
 * Client of the terms server's REST API.
 */
public interface TermsConfigRESTService
{
	public void initialiseWithURL(String restURL);

	public TermsConfig downloadConfig(String countryCode, Integer versionUserAccepted,
							   String sdkVersion, String appId, String platform, Boolean ageGateRequired, Integer userAge,
							   String coppaCompliance, String acceptLanguage);
}
