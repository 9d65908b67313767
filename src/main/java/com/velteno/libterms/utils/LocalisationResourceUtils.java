/*
 * Builds the terms-acceptance sentence as HTML. The label text is read from string resources by
 * name, and the privacy policy, EULA and terms-of-service phrases in it are wrapped in anchors
 * pointing at their URLs. getTermsString drives the flow. Each URL comes from getConfiguredString,
 * which calls the matching TermsConfig getter by reflection and falls back to the resource. All
 * text lookups go through getResourceString.
 */
package com.velteno.libterms.utils;

import android.content.Context;
import android.util.Log;

import com.velteno.libterms.model.TermsConfig;

public class LocalisationResourceUtils {

	private static final String logTag = LocalisationResourceUtils.class.getSimpleName();

	public static final String ANCHOR_START_TAG = "<a";

	/**
	 * A phrase is linked only when both the phrase and its URL are non-blank, and the iAcceptLabel
	 * resource must then exist because replace is called on it. The replacements run in order on
	 * text that was already changed, so a later phrase that also appears inside an earlier anchor
	 * gets wrapped there as well. Each replace wraps every occurrence of its phrase.
	 */
	public static String getTermsString(TermsConfig termsConfig, Context activity, String packageName) {
		String acceptText = getResourceString(activity, packageName, "iAcceptLabel");
		String ppString = getResourceString(activity, packageName, "inlineLink_privacyPolicy");
		String eulaString = getResourceString(activity, packageName, "inlineLink_eula");
		String touString = getResourceString(activity, packageName, "inlineLink_tos");
		// The property names follow the defaultXxxUrl pattern so that getConfiguredString can
		// derive the getter name from them.
		String ppLink = getConfiguredString(termsConfig, activity, packageName, "defaultPrivacyPolicyUrl");
		String eulaLink = getConfiguredString(termsConfig, activity, packageName, "defaultEulaUrl");
		String touLink = getConfiguredString(termsConfig, activity, packageName, "defaultTermsOfServiceUrl");

		if (StringUtils.isNotBlank(ppString) && StringUtils.isNotBlank(ppLink)) {
			acceptText = acceptText.replace(ppString, "<a href=\"" + ppLink + "\">" + ppString + "</a>");
		}
		if (StringUtils.isNotBlank(eulaString) && StringUtils.isNotBlank(eulaLink)) {
			acceptText = acceptText.replace(eulaString, "<a href=\"" + eulaLink + "\">" + eulaString + "</a>");
		}
		if (StringUtils.isNotBlank(touString) && StringUtils.isNotBlank(touLink)) {
			acceptText = acceptText.replace(touString, "<a href=\"" + touLink + "\">" + touString + "</a>");
		}

		return acceptText;
	}

	// Prefers the downloaded config value (via its getter), falling back to the bundled string resource.
	private static String getConfiguredString(TermsConfig termsConfig, Context activity, String packageName, String propertyName) {
		// For example, defaultPrivacyPolicyUrl yields PrivacyPolicy, so getPrivacyPolicy is the
		// method invoked.
		String methodSuffix = StringUtils.substringBetween(propertyName, "default", "Url");
		String result;

		if (termsConfig != null) {
			try {
				// A missing getter, a non-String return or an exception thrown inside the getter
				// is caught and logged, and the resource value is used instead.
				result = (String) TermsConfig.class.getMethod("get" + methodSuffix).invoke(termsConfig);
				if (!StringUtils.isBlank(result)) {
					return result;
				}
			} catch (Throwable t) {
				Log.e(logTag, "Unable to get downloaded string for " + methodSuffix, t);
			}
		}

		result = getResourceString(activity, packageName, propertyName);
		return result;
	}

	private static String getResourceString(Context activity, String packageName, String propertyName) {
			// Strings are looked up by name with a velteno_ prefix; getIdentifier returns 0 when
			// none exists, which becomes null.
			int id = activity.getResources().getIdentifier("velteno_" + propertyName, "string", packageName);
            if (id != 0) {
                return activity.getString(id);
            }
            else {
                return null;
            }
	}


}
