/*
 * Plain serializable bean of the terms state kept between app starts: the user's answer with its
 * version and age, whether a re-accept is pending, the last downloaded terms config with the check
 * date and country code, the flags and compliance level it ran under, and a resource package name.
 * Every field is an object type left null until set, so unset stays distinct from false or zero.
 */
package com.velteno.libterms.config;

import com.velteno.libterms.Terms;
import com.velteno.libterms.model.TermsConfig;

import java.io.Serializable;
import java.util.Date;

/**
 * The terms state that {@link SharedData} writes to and reads from its file.
 */
public class StoredConfig implements Serializable
{
	/**
	 * State written by Java serialization under a different value fails to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String countryCode;
	/**
	 * Version of the terms config the user accepted; TermsImpl stores 0 when that config had no
	 * version.
	 */
	private Integer versionUserAccepted;
	/**
	 * Set once the user has answered the terms screen, whether or not the age requirement was met.
	 */
	private Boolean hasAcceptedOnFirstRun;
	/**
	 * Set on download when the config is newer than the accepted version or asks for re-accept,
	 * cleared by the next answer.
	 */
	private Boolean reacceptIsPending;
	/**
	 * The age entered on accept, or 0 when no age gate was active; TermsImpl treats values of 0 or
	 * below as no age.
	 */
	private Integer ageOfUserOnAccept;
	private TermsConfig lastTermsConfig;
	private Date dateLastChecked;
	private Boolean termAcceptanceRequired;
	private Boolean ageGateRequired;
	private Boolean canPassUnderAge;
	private Terms.TermsComplianceLevel previousTermsComplianceLevel;
	private String resourcePackageName;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Integer getVersionUserAccepted() {
		return versionUserAccepted;
	}

	public void setVersionUserAccepted(Integer versionUserAccepted) {
		this.versionUserAccepted = versionUserAccepted;
	}

	public Boolean getHasAcceptedOnFirstRun() {
		return hasAcceptedOnFirstRun;
	}

	public void setHasAcceptedOnFirstRun(Boolean hasAcceptedOnFirstRun) {
		this.hasAcceptedOnFirstRun = hasAcceptedOnFirstRun;
	}

	public Boolean getReacceptIsPending() {
		return reacceptIsPending;
	}

	public void setReacceptIsPending(Boolean reacceptIsPending) {
		this.reacceptIsPending = reacceptIsPending;
	}

	public Integer getAgeOfUserOnAccept() {
		return ageOfUserOnAccept;
	}

	public void setAgeOfUserOnAccept(Integer ageOfUserOnAccept) {
		this.ageOfUserOnAccept = ageOfUserOnAccept;
	}

	public TermsConfig getLastTermsConfig() {
		return lastTermsConfig;
	}

	public void setLastTermsConfig(TermsConfig lastTermsConfig) {
		this.lastTermsConfig = lastTermsConfig;
	}

	public Date getDateLastChecked() {
		return dateLastChecked;
	}

	public void setDateLastChecked(Date dateLastChecked) {
		this.dateLastChecked = dateLastChecked;
	}

	public Boolean getTermAcceptanceRequired() {
		return termAcceptanceRequired;
	}

	public void setTermAcceptanceRequired(Boolean termAcceptanceRequired) {
		this.termAcceptanceRequired = termAcceptanceRequired;
	}

	public Boolean getAgeGateRequired() {
		return ageGateRequired;
	}

	public void setAgeGateRequired(Boolean ageGateRequired) {
		this.ageGateRequired = ageGateRequired;
	}

	public Boolean getCanPassUnderAge() {
		return canPassUnderAge;
	}

	public void setCanPassUnderAge(Boolean canPassUnderAge) {
		this.canPassUnderAge = canPassUnderAge;
	}

	public Terms.TermsComplianceLevel getPreviousTermsComplianceLevel() {
		return previousTermsComplianceLevel;
	}

	public void setPreviousTermsComplianceLevel(Terms.TermsComplianceLevel previousTermsComplianceLevel) {
		this.previousTermsComplianceLevel = previousTermsComplianceLevel;
	}

	public String getResourcePackageName() {
		return resourcePackageName;
	}

	public void setResourcePackageName(String resourcePackageName) {
		this.resourcePackageName = resourcePackageName;
	}
}
