/*
 * Holds the SDK's fixed identifiers, charset and server endpoints as constants, with helpers that
 * join names and versions into strings.
 */
package com.velteno.liboffers.config;

public class Config {
	private Config() {}
	
	public static final String SDK_VERSION = "2.8";
	public static final String SDK_BUILD_NUMBER = "470";
	
	public static final String OFFERS_API_NAME = "offersapi";
	public static final String OFFERS_API_VERSION = "1.5";
	
	public static final String TARGET_NAME = "offers";
	
	public static String getSDKString() { return TARGET_NAME + "-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER; }
	
	public static String getOffersAPIString() { return OFFERS_API_NAME + "-" + OFFERS_API_VERSION; }
	
	/**
	 * Joins both strings with a comma and lowercases the result, giving
	 * offers-2.8-470,offersapi-1.5 from the current constants.
	 */
	public static String getCombinedSDKAndAPIString() { return (getSDKString() + "," + getOffersAPIString()).toLowerCase(); }
	
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	/**
	 * Stored percent-encoded, unlike the plain fallback and conversion values below.
	 */
	public static final String OFFERS_SERVER = "http%3A%2F%2Foffers-server.example";
	public static final String OFFERS_SERVER_FALLBACK = "http://offers-server.example";
	public static final String CONVERSION_SERVER = "http://conversion-server.example:8080/ConversionTracker/";
}
