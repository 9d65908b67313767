/*
 * Holds the terms configuration returned by the server: the terms of service, EULA and privacy
 * policy texts, a version, the accept and re-accept flags, a required age, the country and an
 * age-failure wait time. The public no-argument constructor and the getter and setter pairs let a
 * JSON mapper such as the download's Jackson converter fill it by property name. Serializable lets
 * it be written with Java serialization. Every field is a boxed type, so a property missing from
 * the reply stays null rather than becoming 0 or false.
 */
package com.velteno.libterms.model;

import java.io.Serializable;

public final class TermsConfig implements Serializable {
    private String termsOfService;
    private String eula;
    private String privacyPolicy;
    private Integer version;
    private Boolean requiresReaccept;
    private Integer ageRequired;
    private String countryCode;
    private Boolean requiresTermsAccept;
    private Integer ageFailureWaitTime;

    /**
     * Serialized copies only read back while this value stays the same; changing it makes older
     * serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3808514345647651929L;

    @Override
    public String toString() {
        // Prints all nine fields. The downloader logs this at debug level, so the full terms texts
        // appear in the log.
        return "TermsConfig{" +
                "termsOfService='" + termsOfService + '\'' +
                ", eula='" + eula + '\'' +
                ", privacyPolicy='" + privacyPolicy + '\'' +
                ", version=" + version +
                ", requiresReaccept=" + requiresReaccept +
                ", ageRequired=" + ageRequired +
                ", countryCode='" + countryCode + '\'' +
                ", requiresTermsAccept=" + requiresTermsAccept +
                ", ageFailureWaitTime=" + ageFailureWaitTime +
                '}';
    }

    /**
     * An empty constructor is needed by mappers that create the object first and then call the
     * setters.
     */
    public TermsConfig() {

    }

    public String getTermsOfService() {
        return termsOfService;
    }

    public void setTermsOfService(String termsOfService) {
        this.termsOfService = termsOfService;
    }

    public String getEula() {
        return eula;
    }

    public void setEula(String eula) {
        this.eula = eula;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getRequiresReaccept() {
        return requiresReaccept;
    }

    public void setRequiresReaccept(Boolean requiresReaccept) {
        this.requiresReaccept = requiresReaccept;
    }

    public Integer getAgeRequired() {
        return ageRequired;
    }

    public void setAgeRequired(Integer ageRequired) {
        this.ageRequired = ageRequired;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Boolean getRequiresTermsAccept() {
        return requiresTermsAccept;
    }

    public void setRequiresTermsAccept(Boolean requiresTermsAccept) {
        this.requiresTermsAccept = requiresTermsAccept;
    }

    public Integer getAgeFailureWaitTime() {
        return ageFailureWaitTime;
    }

    public void setAgeFailureWaitTime(Integer ageFailureWaitTime) {
        this.ageFailureWaitTime = ageFailureWaitTime;
    }
}
