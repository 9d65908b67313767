package com.velteno.libterms.http;

import android.app.Activity;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.REST.Restlet.TermsConfigRestletServiceController;
import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

/**
 * Synchronous {@link TermsConfigController} that loads the stored settings and
 * downloads the terms config through the REST service.
 * 
 */
public final class TermsConfigControllerImpl implements TermsConfigController
{
	private TermsConfig termsConfig;
    private String errorMessage;
    private TermsConfigControllerListener listener;
    
    /**
     * Version of the calling SDK
     */
    private String sdkVersion;
    
    /**
     * Identifier of the app that uses the SDK
     */
    private String appId;
    
    /**
     * Last term version the user accepted, or null if none
     */
    private Integer versionUserAccepted;
    
    /**
     * User's age
     */
    private Integer userAge;
    
  /**
   * The common Model and other data
   */
  private SharedData sharedData;
  
  private boolean ageGateRequired;
  
  private String countryCode;
  
  private Terms.TermsComplianceLevel complianceLevel;
  
  private String acceptLanguage;
  
  private TermsConfigRESTService restService = null;
	
	/**
	 * 
	 * @param serverEndPoint The URL of the terms server
	 * @param sdkVersion The current version string of the SDK
	 * @param appId The bundle Id/Package name of the containing app
	 * @param sharedData The shared stored data
	 * @param ageGateRequired Whether the age gate is required
	 * @param userAge The age of the user
	 * @param coppaCompliance The compliance level
	 * @param activity Not used here, can be null
	 * @param acceptLanguage Value for the HTTP 'accept-language' header
	 * @throws IllegalArgumentException
	 */
	public void initWithConfig(String serverEndPoint, String sdkVersion, String appId,
							   SharedData sharedData, boolean ageGateRequired,
							   Integer userAge, Terms.TermsComplianceLevel coppaCompliance,
							   Activity activity,
							   String acceptLanguage)
	{
	    // The checks run in order and only the first missing value is reported. userAge may be
	    // null and activity is ignored.
	    if (serverEndPoint == null || serverEndPoint.isEmpty())
	    {
	        throw new IllegalArgumentException("No endpoint");
	        
	    } else if (sdkVersion == null || sdkVersion.isEmpty()) {
	        throw new IllegalArgumentException("No sdkVersion");
	        
	    } else if (appId == null || appId.isEmpty()) {
	        throw new IllegalArgumentException("No appId");
	        
	    } else if (sharedData == null)
	    {
	    	throw new IllegalArgumentException("No sharedData");
	    	
	    } else if (coppaCompliance == null)
	    {
	    	throw new IllegalArgumentException("No coppaCompliance or not one of the three");

	    } else if (acceptLanguage == null) {
	    	throw new IllegalArgumentException("No accept language");
	    }

	   
	    this.sdkVersion = sdkVersion;
	    this.appId = appId;
	    
	    this.sharedData = sharedData;
	    
	    this.ageGateRequired = ageGateRequired;
	    this.userAge = userAge;
	    this.complianceLevel = coppaCompliance;
	    this.acceptLanguage = acceptLanguage;
	    
	    // Must follow the sharedData assignment. It reloads sharedData from its file, discarding
	    // any unsaved in-memory changes there.
	    loadStoredSettings();
	    
		// The REST service is created only after every argument has passed validation.
		restService = new TermsConfigRestletServiceController();
		
		restService.initialiseWithURL(serverEndPoint);
	}

	@Override
    public void startDownloadTermsConfig(TermsConfigControllerListener listener)
	{
		// A null listener is allowed. The download still runs and its result is kept for
		// getCurrentTermsConfig.
		this.listener = listener;
		
		final String ageGatedString = "ageGated";
		final String ageSensitiveString = "ageSensitive";
		final String fullyCompliantString = "fullyCompliant";
		
        String coppaComplianceString;
        // If initWithConfig has not run, complianceLevel is null and this switch throws
        // NullPointerException.
        switch (complianceLevel) {
            case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
                // "ageGated"
                coppaComplianceString = ageGatedString;
                break;
            case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
                // "ageSensitive"
                coppaComplianceString = ageSensitiveString;
                break;
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
                // "fullyCompliant"
                coppaComplianceString = fullyCompliantString;
                break;
            default:
                throw new IllegalStateException("Dodgy compliance level");
        }
     
	    Log.d("Terms", "Device language for HTTP 'accept-language' Header: " + acceptLanguage);

	    // Runs synchronously on the calling thread and blocks until the download finishes or
	    // throws.
	    try {
            termsConfig = restService.downloadConfig(			
    				countryCode, // The stored countryCode
    				versionUserAccepted, // terms version user previously accepted, or null
    				sdkVersion, // sdkVersion
    				appId, // bundle identifier
    				ServerConfig.PLATFORM, // platform
    				ageGateRequired, // age_gate_required
    				userAge, // user's age
    				coppaComplianceString, // coppa_compliance
            	    acceptLanguage);
	    } catch (Throwable t) {
	    	// Any Throwable, including runtime errors, is turned into a failure.
	    	// getLocalizedMessage may return null.
	    	errorMessage = t.getLocalizedMessage();
	    	// A failed download leaves no result, not the one of an earlier call.
	    	termsConfig = null;
	    }
	    

	    if (this.listener != null)
	    {
		    // A null result with no exception reports errorMessage, which is null unless an
		    // earlier call caught one.
		    if (termsConfig != null)
		    {
		    	this.listener.termsDownloaded(termsConfig);
		    } else {
		    	this.listener.termsDownloadFailed(errorMessage);
		    }
	    }
	}

	@Override
	public TermsConfig getCurrentTermsConfig() {
		return this.termsConfig;
	}

	

	private void loadStoredSettings()
	{
		sharedData.loadStoredConfig();
		
		// These values are read once, at init. Later changes in sharedData are not seen until
		// initWithConfig runs again.
		countryCode = sharedData.getCountryCode();
	    
		versionUserAccepted = sharedData.getVersionUserAccepted();
		
		// -1 means no version was accepted
		if ((versionUserAccepted != null) && (versionUserAccepted == -1))
		{
			versionUserAccepted = null;
		}
	}
}
