/*
 * Connects a StartApp ad to the AdAdapter contract. Settings collect a developer id, an app id and
 * an activity. loadAd initialises the SDK once and asks a reused StartAppAd to load, with this
 * adapter as its event listener, and the SDK callbacks are forwarded to the adapter listener. For
 * rewarded placements, adDisplayed and adHidden time the showing and grant the reward only if it
 * lasted longer than rewardTimer.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.log.FuseLog;
import com.zalvebex.sa.android.publish.Ad;
import com.zalvebex.sa.android.publish.AdDisplayListener;
import com.zalvebex.sa.android.publish.AdEventListener;
import com.zalvebex.sa.android.publish.StartAppAd;
import com.zalvebex.sa.android.publish.StartAppSDK;
import com.zalvebex.util.FuseProviderError;

import java.util.Date;
import java.util.HashMap;

public class StartAppAdAdapter extends AdAdapter implements AdDisplayListener, AdEventListener {
	private final static String TAG = "StartAppAdAdapter";
	public final static String name = "StartApp";
	
	/**
	 * Static, so SDK initialisation happens once for all adapters of this class, using the ids of
	 * whichever adapter loads first.
	 */
	private static boolean initialized = false;
	private String devId;
	private String appId;
	private Activity activity;
	private StartAppAd startAppAd;
	private Date startDisplayTime;

	public StartAppAdAdapter(Context context, int instanceId) {
		super(context, instanceId);
	}

	@Override
	public void onSettingsUpdated(Activity activity, HashMap<String, String> data) {
		if (activity != null) {
			this.activity = activity;
		}
		if (data != null) {
			// Keys absent from data leave the stored ids unchanged, while empty strings are
			// accepted as they are.
			String _devId = data.get("sad_id");
			String _appId = data.get("sa_id");
			if (_devId != null) {
				this.devId = _devId;
			}
			if (_appId != null) {
				this.appId = _appId;
			}		
		}
	}

	@Override
	public boolean isCapableOfLoading() {
		return this.devId != null && this.appId != null && this.activity != null;
	}

	@Override
	public boolean loadAd() {
		boolean ret;
		if (devId != null && appId != null && activity != null) {
			error = null;
			// Locking on the class object keeps two adapters that load at the same time from both
			// running init.
			synchronized (getClass()) {
				if (!initialized) {
					StartAppSDK.init(activity, devId, appId, false);
					initialized = true;
				}
			}
			// The same StartAppAd is reused across loads and stays bound to the activity that was
			// current when it was first created.
			if (startAppAd == null) {
				startAppAd = new StartAppAd(activity);
			}
			startAppAd.loadAd(this);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public StartAppAd getAd() {
		return startAppAd;
	}

	@Override
	public boolean displayAd() {
		boolean ret = true;
		if (isAdAvailable()) {
			// Returns true as soon as showAd is called; display, click and hide events arrive
			// later through the callbacks below.
			startAppAd.showAd(this);
		} else {
			this.error = FuseProviderError.PROVIDER_NO_FILL;
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean isAdAvailable() {
		// Readiness comes from the SDK, so this is false until a load has succeeded.
		return startAppAd == null ? false : startAppAd.isReady();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		error = FuseProviderError.PROVIDER_NO_FILL;
		FuseLog.d(TAG, "Failed to load a Start App Ad");
		if (listener != null) {
			listener.onAdFailedToLoad(this);
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (listener != null) {
			listener.onAdAvailable(this);
		}
	}

	@Override
	public void adClicked(Ad ad) {
		if (listener != null) {
			listener.onAdClicked(this);
			listener.onWillLeaveApp(this);
		}
	}

	@Override
	public void adDisplayed(Ad ad) {
		if (listener != null) {
			listener.onAdDisplayed(this);
		}
		if (isRewarded) {
			startDisplayTime = new Date();
		}
	}

	@Override
	public void adHidden(Ad ad) {
		if (listener != null) {
			listener.onAdClosed(this);
			
			if (isRewarded && startDisplayTime != null) {
				Date finishedShowing = new Date();
				long diff = finishedShowing.getTime() - startDisplayTime.getTime();
				// diff is in milliseconds and must strictly exceed rewardTimer: with a rewardTimer
				// of 30000, a 30000 ms showing grants nothing and a 30001 ms showing grants the
				// reward.
				if (diff > rewardTimer) {
					listener.onRewardedVideoCompleted(this);
				}
			}
		}
		// Cleared even when there is no listener, so a later hide without a new display cannot
		// grant a reward.
		startDisplayTime = null;
	}

	@Override
	public APIVersion providerVersion() {
		return new APIVersion(2, 4, 1, 1);
	}
	
	@Override
	public APIVersion adapterVersion() {
		return new APIVersion(1, 0, 0);
	}
	
	@Override
	public APIVersion minimumAPIVersion() {
		return new APIVersion(1, 3, 7);
	}
}
