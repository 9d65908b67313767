/*
 * Wraps a video ad library's AdView as an AdAdapter. Settings supply the activity and a publisher
 * id, loadAd builds a fresh AdView and asks it to fetch an ad, and the library's AdLoaded event
 * marks the ad available and notifies the listener. displayAd then starts LRActivity with this
 * adapter's id as an extra, and getInstance maps an id back to its adapter through a static
 * registry that the constructor fills. The public on* methods turn playback events into listener
 * calls. setLiveRailActivity records the displaying activity, and new loads are refused while it
 * is set.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;
import com.zalvebex.util.FuseProviderError;

import java.util.HashMap;
import java.util.Map;

public class LiveRailAdAdapter extends AdAdapter {
	public final static String name = "LiveRail";
	public final static String INSTANCE_ID = "instance_id";
	
	private final static String TAG = "LiveRailAdAdapter";
	
	private final static boolean LOL_NO_IT_DOES_NOT = false;
	
	/**
	 * Static registry shared by every adapter and keyed by instance id; an adapter stays in it
	 * after construction, and a later adapter with the same id replaces the earlier one.
	 */
	private static SparseArray<LiveRailAdAdapter> instances = new SparseArray<LiveRailAdAdapter>();
	
	private Activity activity;
	private String adId;
	AdView adView;
	LRActivity liveRailActivity;
	/**
	 * Set only by the AdLoaded event and cleared after a display starts or on onError, so each
	 * display needs a fresh load event.
	 */
	boolean adAvailable = false;
	
	public LiveRailAdAdapter(Context context, int instanceId) {
		super(context, instanceId);
		instances.put(instanceId, this);
	}
	
	public static LiveRailAdAdapter getInstance(int instanceId) {
		return instances.get(instanceId);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void onSettingsUpdated(Activity activity, HashMap<String, String> data) {
		// A null activity keeps the previous one, so settings sent without an activity do not stop
		// loading.
		if (activity != null && activity != this.activity) {
			this.activity = activity;
		}
		
		if (data != null) {
			String adid = data.get("lr_id");
			// A missing or empty lr_id keeps the previously stored id.
			if (adid != null && adid.length() > 0) {
				this.adId = adid;
			}
		}		
	}

	@Override
	public boolean isCapableOfLoading() {
		// adView is created only by loadAd, so this stays false until a load has actually begun.
		return activity != null && adId != null && adView != null;
	}
	
	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent e) {
			adAvailable = true;
			if (listener != null) {
				listener.onAdAvailable(LiveRailAdAdapter.this);
			}
		}
	};

	@Override
	public boolean loadAd() {		
		boolean valid = true;
		if (activity != null && adId != null) {
			// a new ad is not loaded while the current one is being displayed
			if (liveRailActivity != null) {
				FuseLog.i(TAG, "Could not start loading as it is currently displayed");
				valid = false;
			} else {
				this.error = null;
				// Detaching the listener from the old view keeps its late AdLoaded event from
				// marking this new load available.
				resetAdView();
				adView = new AdView(activity);
				adView.addEventListener("AdLoaded", onAdLoaded);
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("LR_PUBLISHER_ID", adId);
				options.put("LR_AUTOPLAY", 0);
				// timeout is in milliseconds and is sent as seconds text: 5000 becomes "5.0".
				options.put("LR_TIMEOUT_DELIVERY", Float.toString(this.timeout/(float)1000)); // Optional delivery timeout in seconds
				options.put("LR_TIMEOUT_STREAM", Float.toString(this.timeout/(float)1000)); // Optional stream playback timeout in seconds
				String appIdentifier = getAppIdentifier();
				options.put("LR_VIDEO_ID", appIdentifier);
				options.put("LR_TITLE", appIdentifier); 
				adView.initAd(options);
				valid = true;
			}
		} else {
			// Clearing adView makes both isAdAvailable and isCapableOfLoading false.
			adView = null;
			valid = false;
		}
		return valid;
	}

	private void resetAdView() {
		if (adView != null) {
			adView.removeEventListener("AdLoaded", onAdLoaded);
		}
		adView = null;
	}
	
	private String getAppIdentifier() {
		String appIdentifier;
		String pname = FuseAPI.packageName;
		String aname = FuseAPI.appName;
		if (pname != null && pname.length() > 0 && aname != null && aname.length() > 0) {
			// The parts are joined without a separator: package com.example and app name Game give
			// com.exampleGame.android. If either part is null or empty, the fixed fallback is used
			// instead.
			appIdentifier = FuseAPI.packageName + FuseAPI.appName + ".android";
		} else {
			appIdentifier = "com.zalvebex.app.android";
		}
		return appIdentifier;
	}

	@Override
	public boolean displayAd() {
		boolean ret = false;
		if (this.isAdAvailable()) {
			try {
				Intent i = new Intent(activity, LRActivity.class);
				// The id travels under the INSTANCE_ID key; getInstance resolves ids that the
				// constructor registered.
				i.putExtra(INSTANCE_ID, this.getId());
				activity.startActivity(i);
				ret = true;
				// This runs only after startActivity succeeds. If the activity is missing from the
				// manifest, the ad stays available and only the error is recorded.
				adAvailable = false;
			} catch (ActivityNotFoundException e) {
				this.error = FuseProviderError.PROVIDER_ADAPTER_ERROR;
				FuseLog.e(TAG, "Could not start LRActivity, check manifest entry");
			}
		} else {
			this.error = FuseProviderError.PROVIDER_NO_FILL;
		}
		return ret;
	}
	
	@Override
	public boolean doesAdLoadedActuallyMeanSomething() {
		return false;
	}
	
	@Override
	public boolean isAdAvailable() {
		return activity != null && adView != null && adAvailable;
	}
	
	public void onStarted() {
		if (listener != null) {
			listener.onAdDisplayed(this);
		}
	}

	/**
	 * Leaving the app is reported before the click itself.
	 */
	public void onClicked() {
		if (listener != null) {
			listener.onWillLeaveApp(this);
			listener.onAdClicked(this);
		}
	}

	public void onAdSkipped() {
		if (listener != null) {
			listener.onAdSkipped(this);
		}
	}

	public void onAdStopped() {
		if (listener != null) {
			listener.onAdClosed(this);
		}
	}

	public void onCompleted() {
		if (listener != null) {
			listener.onAdCompleted(this);
			// Rewarded completion is sent after the ordinary completion, and only when a listener
			// is set.
			if (isRewarded) {
				listener.onRewardedVideoCompleted(this);
			}
		}
	}
	
	public void onError() {
		FuseLog.v(TAG, "onError() callback fired");
		adAvailable = false;
		this.error = FuseProviderError.PROVIDER_NO_FILL;
		if (listener != null) {
			listener.onAdFailedToDisplay(this);
		}
	}
	
	public AdView getAdView() {		
		return adView;
	}

	public void setLiveRailActivity(LRActivity liveRailActivity) {
		this.liveRailActivity = liveRailActivity;
	}
	
	public long getTimeout() {
		return this.timeout;
	}

	@Override
	public APIVersion providerVersion() {
		return new APIVersion(2, 3, 3);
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
