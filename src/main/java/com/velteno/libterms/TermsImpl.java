package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.TermsConfigController;
import com.velteno.libterms.http.TermsConfigControllerAsyncImpl;
import com.velteno.libterms.model.TermsConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;

/**
 * The terms check of one start of the app. The stored state decides at once: a user who has not
 * answered yet, or who must re-accept, is pending; one who answered is met or not met by the age
 * given. Meanwhile the terms config is downloaded and stored; a newer version than the one the
 * user accepted marks a re-accept for the next start.
 */
final class TermsImpl implements Terms, TermsConfigController.TermsConfigControllerListener
{
	static final String EXTRA_UI_CONFIG = "com.velteno.libterms.uiConfig";

	private static final String logTag = "Terms";

	private final Activity activity;
	private final TermsListener listener;
	private final boolean ageGateRequired;
	private final Terms.TermsComplianceLevel complianceLevel;
	private final TermsUIConfig uiConfig;
	private final SharedData sharedData;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The downloaded config, else the stored last config, else null (global defaults)
	 */
	private TermsConfig termsConfig;

	/**
	 * The version sent to the server, to which its requiresReaccept refers
	 */
	private Integer versionSent;

	TermsImpl(Activity activity, TermsListener listener, boolean ageGateRequired,
			Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig)
	{
		this.activity = activity;
		this.listener = listener;
		this.ageGateRequired = ageGateRequired;
		this.complianceLevel = complianceLevel;
		this.uiConfig = uiConfig;
		this.sharedData = new SharedData(activity);
	}

	void start()
	{
		sharedData.loadStoredConfig();
		sharedData.saveStoredConfig();

		termsConfig = sharedData.getLastTermsConfig();
		versionSent = sharedData.getVersionUserAccepted();

		downloadConfig();

		if (!hasAnswered() || Boolean.TRUE.equals(sharedData.getReacceptIsPending()))
		{
			Log.d(logTag, "Terms acceptance pending");
			listener.ageVerificationPendingDialogDisplay();
		} else {
			final boolean met = meetsAge(sharedData.getAgeOfUserOnAccept());
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyListener(met);
				}
			});
		}
	}

	private void downloadConfig()
	{
		String endPoint;
		try {
			endPoint = URLDecoder.decode(ServerConfig.ENDPOINT, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			endPoint = ServerConfig.ENDPOINT_FALLBACK;
		}
		Integer userAge = sharedData.getAgeOfUserOnAccept();
		if (userAge != null && userAge <= 0)
		{
			userAge = null;
		}

		TermsConfigControllerAsyncImpl controller = new TermsConfigControllerAsyncImpl();
		// The controller reloads the SharedData it gets, so it gets its own instance of the file.
		controller.initWithConfig(endPoint, ServerConfig.getSDKString(), activity.getPackageName(),
				new SharedData(activity), ageGateRequired, userAge, complianceLevel, activity,
				Locale.getDefault().getLanguage());
		controller.startDownloadTermsConfig(this);
	}

	@Override
	public void termsDownloaded(TermsConfig config)
	{
		Log.d(logTag, "Terms config downloaded: " + config);
		termsConfig = config;

		sharedData.setLastTermsConfig(config);
		sharedData.setCountryCode(config.getCountryCode());
		sharedData.setDateLastCheckedDate(new Date());

		Integer accepted = sharedData.getVersionUserAccepted();
		if (hasAnswered() && accepted != null)
		{
			boolean newer = config.getVersion() != null && config.getVersion() > accepted;
			boolean asked = Boolean.TRUE.equals(config.getRequiresReaccept()) && accepted.equals(versionSent);
			if (newer || asked)
			{
				Log.d(logTag, "Terms re-acceptance required");
				sharedData.setReacceptIsPending(true);
			}
		}
		sharedData.saveStoredConfig();
	}

	@Override
	public void termsDownloadFailed(String reason)
	{
		Log.w(logTag, "Terms config download failed: " + reason
				+ (termsConfig != null ? ", using the stored config" : ", using the defaults"));
	}

	@Override
	public Intent intentForTermsDialogActivity()
	{
		Intent intent = new Intent(activity, TermsActivity.class);
		intent.putIntegerArrayListExtra(EXTRA_UI_CONFIG, uiConfig.uiConfigAsArrayList());
		return intent;
	}

	/**
	 * Stores the user's answer on the terms screen and tells the listener.
	 *
	 * @param age The age the user gave (ignored without age gate)
	 * @return Whether the age criteria are met
	 */
	boolean userAnswered(int age)
	{
		boolean met = !ageGateRequired || meetsAge(age);

		sharedData.setHasAcceptedOnFirstRun(true);
		sharedData.setReacceptIsPending(false);
		sharedData.setAgeOfUserOnAccept(ageGateRequired ? age : 0);
		sharedData.setVersionUserAccepted(termsConfig != null && termsConfig.getVersion() != null ? termsConfig.getVersion() : 0);
		sharedData.setPreviousTermsComplianceLevel(complianceLevel);
		sharedData.saveStoredConfig();

		notifyListener(met);
		return met;
	}

	private boolean hasAnswered()
	{
		return Boolean.TRUE.equals(sharedData.getHasAcceptedOnFirstRun());
	}

	private boolean meetsAge(Integer age)
	{
		return !ageGateRequired || (age != null && age >= getAgeRequired());
	}

	private void notifyListener(boolean met)
	{
		if (met)
		{
			listener.ageVerificationCriteriaMet();
		} else {
			listener.ageVerificationCriteriaNotMet();
		}
	}

	int getAgeRequired()
	{
		return termsConfig != null && termsConfig.getAgeRequired() != null
				? termsConfig.getAgeRequired() : ServerConfig.GLOBAL_MINIMUM_AGE;
	}

	TermsConfig getTermsConfig()
	{
		return termsConfig;
	}

	boolean isAgeGateRequired()
	{
		return ageGateRequired;
	}

	String getResourcePackageName()
	{
		return sharedData.getResourcePackageNameOrDefault();
	}
}
