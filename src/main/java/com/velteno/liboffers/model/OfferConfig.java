/*
 * Holds the settings the offers server sends with the offers, in nullable wrapper fields, so a
 * setting the response leaves out stays null. Telemetry streams are a list of names checked
 * against three constant names. The rotation algorithm is stored in encoded form and decoded on
 * request. defaultExpiryDate uses expirySeconds, or one day when that is null. The class is
 * Serializable, so a config can be written out with Java serialization.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

/**
 * Settings the offers server sends with the offers: telemetry, GUI tuning, rotation and caching.
 */
public class OfferConfig implements Serializable {
    /**
     * Changing this value makes configs serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The stream checks compare these names exactly, with case, through List.contains, so a stream
     * named "Conversion" would not enable conversion telemetry.
     */
    public static final String TELEMETRY_STREAM_GOOGLE_EVENTS = "google-events";
    public static final String TELEMETRY_STREAM_GOOGLE_PAGEVIEWS = "google-pageviews";
    public static final String TELEMETRY_STREAM_CONVERSION = "conversion";

    // Used when the server sends no expiry: one day
    private static final int DEFAULT_EXPIRY_SECONDS = 24 * 60 * 60;

    private String countryCode;
    private String conversionServerUrl;
    private String rotationAlgorithm;
    /**
     * In seconds; when null, defaultExpiryDate uses DEFAULT_EXPIRY_SECONDS instead.
     */
    private Integer expirySeconds;

    private List<String> telemetryStreams;
    private Double telemetryThrottle;
    private String googleAccount;
    private String gameName;
    private String webAppVersion;

    /**
     * Boxed, so unboxing one of these after the server left it out throws NullPointerException.
     */
    private Integer numberOfOffers;
    private Integer numberOfOffersCornerTap;
    private Integer numberOfOffersAutoReleased;
    private Boolean enforceOrder;
    private Double bubbleSizeAdjust;
    private Double cornerPositionAdjust;
    private Boolean greyBackground;
    private Boolean enableGreyBackgroundAfterAutoRelease;

    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

    public String getConversionServerUrl() { return conversionServerUrl; }
    public void setConversionServerUrl(String conversionServerUrl) { this.conversionServerUrl = conversionServerUrl; }

    /** The rotation algorithm name arrives percent-encoded. */
    public String getRotationAlgorithm() { return rotationAlgorithm; }
    public void setRotationAlgorithm(String rotationAlgorithm) { this.rotationAlgorithm = rotationAlgorithm; }

    /**
     * Returns null for a null name. Otherwise it decodes %XX escapes as UTF-8 and '+' as a space,
     * so "a%20b" and "a+b" both give "a b".
     */
    public String getDecodedRotationAlgorithm() {
        if (rotationAlgorithm == null) {
            return null;
        }
        try {
            return URLDecoder.decode(rotationAlgorithm, "UTF-8");
        } catch (Exception e) {
            return rotationAlgorithm;
        }
    }

    public Integer getExpirySeconds() { return expirySeconds; }
    public void setExpirySeconds(Integer expirySeconds) { this.expirySeconds = expirySeconds; }

    public Date defaultExpiryDate() {
        // expirySeconds is unboxed only after the null check; 0 or a negative value is used as it
        // is, giving an expiry at or before the current time.
        int seconds = (expirySeconds == null ? DEFAULT_EXPIRY_SECONDS : expirySeconds);
        // seconds * 1000L is long arithmetic, so large values do not overflow int: 3,000,000 s
        // gives 3,000,000,000 ms, which is past Integer.MAX_VALUE. The default of 86,400 s adds
        // 86,400,000 ms.
        return new Date(new Date().getTime() + seconds * 1000L);
    }

    /**
     * The list is stored and returned as it is, not copied, so a caller's later changes to it show
     * in the stream checks.
     */
    public List<String> getTelemetryStreams() { return telemetryStreams; }
    public void setTelemetryStreams(List<String> telemetryStreams) { this.telemetryStreams = telemetryStreams; }

    /**
     * Each check is false when the list is null, so a config without streams turns all three
     * streams off.
     */
    public boolean telemetryStreamsGoogleEventsEnabled() { return telemetryStreams != null && telemetryStreams.contains(TELEMETRY_STREAM_GOOGLE_EVENTS); }
    public boolean telemetryStreamsGooglePageViewsEnabled() { return telemetryStreams != null && telemetryStreams.contains(TELEMETRY_STREAM_GOOGLE_PAGEVIEWS); }
    public boolean telemetryStreamsConversionEnabled() { return telemetryStreams != null && telemetryStreams.contains(TELEMETRY_STREAM_CONVERSION); }

    public Double getTelemetryThrottle() { return telemetryThrottle; }
    public void setTelemetryThrottle(Double telemetryThrottle) { this.telemetryThrottle = telemetryThrottle; }

    public String getGoogleAccount() { return googleAccount; }
    public void setGoogleAccount(String googleAccount) { this.googleAccount = googleAccount; }

    public String getGameName() { return gameName; }
    public void setGameName(String gameName) { this.gameName = gameName; }

    public String getWebAppVersion() { return webAppVersion; }
    public void setWebAppVersion(String webAppVersion) { this.webAppVersion = webAppVersion; }

    public Integer getNumberOfOffers() { return numberOfOffers; }
    public void setNumberOfOffers(Integer numberOfOffers) { this.numberOfOffers = numberOfOffers; }

    public Integer getNumberOfOffersCornerTap() { return numberOfOffersCornerTap; }
    public void setNumberOfOffersCornerTap(Integer numberOfOffersCornerTap) { this.numberOfOffersCornerTap = numberOfOffersCornerTap; }

    public Integer getNumberOfOffersAutoReleased() { return numberOfOffersAutoReleased; }
    public void setNumberOfOffersAutoReleased(Integer numberOfOffersAutoReleased) { this.numberOfOffersAutoReleased = numberOfOffersAutoReleased; }

    public Boolean getEnforceOrder() { return enforceOrder; }
    public void setEnforceOrder(Boolean enforceOrder) { this.enforceOrder = enforceOrder; }

    public Double getBubbleSizeAdjust() { return bubbleSizeAdjust; }
    public void setBubbleSizeAdjust(Double bubbleSizeAdjust) { this.bubbleSizeAdjust = bubbleSizeAdjust; }

    public Double getCornerPositionAdjust() { return cornerPositionAdjust; }
    public void setCornerPositionAdjust(Double cornerPositionAdjust) { this.cornerPositionAdjust = cornerPositionAdjust; }

    public Boolean getGreyBackground() { return greyBackground; }
    public void setGreyBackground(Boolean greyBackground) { this.greyBackground = greyBackground; }

    public Boolean getEnableGreyBackgroundAfterAutoRelease() { return enableGreyBackgroundAfterAutoRelease; }
    public void setEnableGreyBackgroundAfterAutoRelease(Boolean enableGreyBackgroundAfterAutoRelease) { this.enableGreyBackgroundAfterAutoRelease = enableGreyBackgroundAfterAutoRelease; }

    @Override
    public String toString() {
        // Shows the rotation algorithm in its stored, undecoded form, and only three fields in
        // all.
        return "OfferConfig [country " + countryCode + "][rotation " + rotationAlgorithm + "][telemetry " + telemetryStreams + "]";
    }
}
