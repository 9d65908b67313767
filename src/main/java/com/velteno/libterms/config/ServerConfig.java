/*
 * Holds fixed version, endpoint and limit constants and builds hyphen-joined identifier strings
 * from them; the combined string is built from the other two, so changing any name or version
 * constant changes its output.
 */
package com.velteno.libterms.config;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ServerConfig {
    public static final String SDK_VERSION = "2.8";
    public static final String SDK_BUILD_NUMBER = "470";
    public static final String PLATFORM = "Android";
    public static final String TARGET_NAME = "terms";
    public static final String TERMS_API_VERSION = "1.2";
    public static final String TERMS_API_NAME = "TermsAPI";
    public static final Integer GLOBAL_MINIMUM_AGE = 13;
    /**
     * Ten minutes converted to seconds, giving 600.
     */
    public static final Integer GLOBAL_DEFAULT_WAIT_TIME_SECONDS = (int)TimeUnit.MINUTES.toSeconds(10);
    // URL-encoded form of ENDPOINT_FALLBACK
    public static final String ENDPOINT = "http%3A%2F%2Flegal-server.example";
    public static final String ENDPOINT_FALLBACK = "http://legal-server.example";
    public static final String TERMS_CONFIG_PATH = "getLatest";

    /**
     * A private constructor keeps the class from being instantiated, so it is used only through
     * its static members.
     */
    private ServerConfig() { }

    public static String getSDKString() {
        // Joins with char hyphens, giving "terms-2.8-470".
        return TARGET_NAME + '-' + SDK_VERSION + '-' + SDK_BUILD_NUMBER;
    }

    public static String getTermsAPIString() {
        return TERMS_API_NAME + '-' + TERMS_API_VERSION;
    }

    public static String getCombinedSDKAndAPIString() {
        final String sdkString = getSDKString();
        final String apiString = getTermsAPIString();
        // English locale keeps lowercasing stable on every device, giving
        // "terms-2.8-470,termsapi-1.2".
        return sdkString.toLowerCase(Locale.ENGLISH) + ',' + apiString.toLowerCase(Locale.ENGLISH);
    }
}
