/*
 * execute must run on a thread that has a Looper: the Handler it creates is bound to that looper,
 * and every timeout and failover runs there. The fields attempt, controllerId and finished are
 * shared between that thread and provider callbacks, and they are read and written under the
 * command's own monitor. Whichever comes first of the timeout, running out of providers, or the
 * first impression ends the run through finish, so the facade listener hears only one of
 * onPlacementError or onPlacementLoaded.
 */
package com.zalvebex.as.controller.command;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvebex.as.FacadeType;
import com.zalvebex.as.adapter.BannerProvider;
import com.zalvebex.as.adapter.InterstitialProvider;
import com.zalvebex.as.controller.listener.ExecutePlacementListener;
import com.zalvebex.as.controller.listener.ProviderListener;
import com.zalvebex.as.controller.listener.ProviderListenerLocator;
import com.zalvebex.as.model.ad.ProviderAd;
import com.zalvebex.as.model.ad.ThirdPartyProviderAd;
import com.zalvebex.as.server.PlacementServer;
import com.zalvebex.as.utils.ReflectionUtils;
import com.zalvebex.as.view.View;
import com.zalvebex.as.view.ViewLocator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Runs one placement: asks the placement server which providers serve the placement id, then asks
 * each in turn for an ad until one shows it. A provider that can't be made (its SDK missing, its
 * settings incomplete) or that reports a failure passes the request on to the next one. Runs on
 * the facade's worker thread and quits that thread's looper once the placement loaded or failed.
 */
public class ExecutePlacementCommand {
	private static final String TAG = "ExecutePlacementCommand";

	private final Context context;
	private final FacadeType type;
	private final String placementId;
	private final ExecutePlacementListener listener;
	private final String viewId;
	private final boolean isTesting;
	private final int timeoutInMillis;
	private final ArrayList<String> keyWords;

	/**
	 * Filled once in execute, in the server's order. attempt is the index of the next entry to
	 * try.
	 */
	private final List<ProviderAd> providerAds = new ArrayList<ProviderAd>();
	private Handler handler;
	private int attempt = 0;
	private String controllerId;
	private boolean finished = false;

	public ExecutePlacementCommand(Context context, FacadeType type, String placementId, ExecutePlacementListener listener,
			String viewId, boolean isTesting, int timeoutInMillis, ArrayList<String> keyWords) {
		this.context = context;
		this.type = type;
		this.placementId = placementId;
		this.listener = listener;
		this.viewId = viewId;
		this.isTesting = isTesting;
		this.timeoutInMillis = timeoutInMillis;
		this.keyWords = keyWords;
	}

	public void execute() {
		// Created before the server call, so fail can quit this thread's looper even when the
		// placement can't be fetched.
		handler = new Handler();
		JSONObject placement;
		try {
			placement = PlacementServer.getPlacement(placementId);
		} catch (Exception e) {
			Log.e(TAG, "Could not get placement " + placementId, e);
			fail("Could not reach the ad server");
			return;
		}
		if (placement == null) {
			fail("Unknown placement " + placementId);
			return;
		}
		JSONArray providers = placement.optJSONArray("providers");
		for (int i = 0; providers != null && i < providers.length(); i++) {
			JSONObject entry = providers.optJSONObject(i);
			JSONObject settings = entry.optJSONObject("settings");
			// An entry without settings gets an empty JSON object, so provider configs reading
			// getData never see null. A missing provider name becomes an empty string, which the
			// class lookup then rejects.
			providerAds.add(new ThirdPartyProviderAd(entry.optString("provider"), settings != null ? settings : new JSONObject()));
		}
		// The timeout covers the whole placement, not each provider. With 5000 ms and three slow
		// providers, the run fails at 5000 ms whichever provider is still pending.
		handler.postDelayed(onTimeout, timeoutInMillis);
		requestNext();
	}

	private final Runnable onTimeout = new Runnable() {
		public void run() {
			fail("Timed out loading an ad");
		}
	};

	private final Runnable onFailOver = new Runnable() {
		public void run() {
			requestNext();
		}
	};

	final synchronized void requestNext() {
		if (finished) {
			return;
		}
		while (attempt < providerAds.size()) {
			ProviderAd providerAd = providerAds.get(attempt++);
			controllerId = UUID.randomUUID().toString();
			// attempt has already been incremented, so the first provider (index 0) gets listener
			// number 1. onProviderFailure compares against this post-increment value to tell the
			// current request from stale ones.
			ProviderListenerLocator.getInstance().registerProviderListener(controllerId, new AttemptListener(attempt));

			Properties properties = new Properties();
			properties.put("context", context);
			properties.put("controllerId", controllerId);
			properties.put("providerAd", providerAd);
			properties.put("isDebug", isTesting);
			// Properties is a Hashtable and rejects null values, so the view and the keywords are
			// put only when present.
			View view = viewId != null ? ViewLocator.getInstance().getView(viewId) : null;
			if (view != null) {
				properties.put("viewGroup", view);
			}
			if (keyWords != null) {
				properties.put("keyWords", keyWords);
			}
			try {
				if (!ReflectionUtils.canFindClass(providerAd.getProvider())) {
					throw new IllegalStateException("could not find class " + providerAd.getProvider());
				}
				// getInstance is static, hence the null receiver. A missing method, an exception
				// from the call, or a failed cast below all land in the catch and move on to the
				// next entry.
				Object provider = Class.forName(providerAd.getProvider()).getMethod("getInstance", Properties.class).invoke(null, properties);
				if (type == FacadeType.ADVIEW) {
					((BannerProvider) provider).requestBanner();
				} else {
					((InterstitialProvider) provider).requestInterstitial();
				}
				// The request is in flight; the run continues only through this attempt's listener
				// callbacks or the timeout.
				return;
			} catch (Exception e) {
				Log.w(TAG, "Provider " + providerAd.getProvider() + " failed, failing over", e);
				ProviderListenerLocator.getInstance().unregisterProviderListener(controllerId);
			}
		}
		fail("No ad available for placement " + placementId);
	}

	private boolean finish() {
		synchronized (this) {
			if (finished) {
				return false;
			}
			finished = true;
		}
		// Done outside the lock. Once the looper quits, no timeout or failover posted to it runs.
		handler.removeCallbacks(onTimeout);
		handler.getLooper().quit();
		return true;
	}

	final void fail(String error) {
		if (finish()) {
			listener.onPlacementError(error);
		}
	}

	/**
	 * The listener of one provider request; a failure counts only while its request is the current
	 * one.
	 */
	private class AttemptListener implements ProviderListener {
		private final int number;
		private boolean shown = false;

		AttemptListener(int number) {
			this.number = number;
		}

		@Override
		public void onProviderAttempt() {
			Log.d(TAG, "Placement " + placementId + ": provider " + number + " requesting");
		}

		@Override
		public void onProviderFailure() {
			synchronized (ExecutePlacementCommand.this) {
				// A failure from an earlier provider, or one that arrives after the run has ended,
				// is ignored.
				if (finished || attempt != number) {
					return;
				}
			}
			ProviderListenerLocator.getInstance().unregisterProviderListener(controllerId);
			// Posted rather than called directly, so the next provider is requested on the worker
			// thread instead of on the provider's callback thread.
			handler.post(onFailOver);
		}

		@Override
		public void onProviderImpression() {
			if (finish()) {
				shown = true;
				listener.onPlacementLoaded();
				listener.onPlacementShown();
			}
		}

		@Override
		public void onProviderFinished() {
			Log.d(TAG, "Placement " + placementId + ": ad finished");
		}

		@Override
		public void onProviderDismissed() {
			// Dismissal is forwarded once, and only after this attempt's impression was reported.
			if (shown) {
				shown = false;
				listener.onPlacementDismissed();
			}
		}
	}
}
