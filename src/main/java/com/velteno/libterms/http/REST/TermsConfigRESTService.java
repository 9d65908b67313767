package com.velteno.libterms.http.REST;

import com.velteno.libterms.model.TermsConfig;

/**
 * Client of the terms server's REST API.
 */
public interface TermsConfigRESTService
{
	public void initialiseWithURL(String restURL);

	public TermsConfig downloadConfig(String platform, Integer appVersion,
							   String arch, String method, String variation, Boolean production, Integer sdkVersion,
							   String packageName, String languageCode);
}
