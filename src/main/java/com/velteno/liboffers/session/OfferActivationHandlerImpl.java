/*
 * Turns an offer into an outside action: activateOffer picks a Google Play, Amazon or web-link
 * path by offer type. Each path starts an ACTION_VIEW activity through openUrlIntent and then, if
 * an AnalyticsPoster was set, logs an open event with the tracking index. Any failure on these
 * paths is caught in activateOffer and only logged. isDialogRequiredForOffer lets callers ask
 * first whether a link offer needs an open-URL dialog.
 */
package com.velteno.liboffers.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/** Handles the different types of offers. */
public class OfferActivationHandlerImpl implements OfferActivationHandler {
	private static final String URL_OFFERS_PREFIX = "offers-http";
	private static final String URL_CRYSTAL_PREFIX = "crystal-http";
	private static final String URL_HTTP_PREFIX = "http";
	private static final String LOG_TAG = "OfferActivationHandlerImpl";
	
	/**
	 * Package-visible so OfferActivationHandlerImpl_ can assign it; openUrlIntent needs it set
	 * before any offer is activated.
	 */
	Context context;

	private AnalyticsPoster analyticsPoster;
	
	private void openGooglePlayStoreForOffer(Offer offer, HashMap<String, Object> trackingExtras) {
		try {
			// If no app handles the market scheme, the ActivityNotFoundException falls back to the
			// web store URL; if that also fails, the exception reaches activateOffer and no event
			// is logged.
			openUrlIntent("market://details?id=" + offer.getTargetBundleId());
		} catch (android.content.ActivityNotFoundException ex) {
			openUrlIntent("http://play.google.com/store/apps/details?id=" + offer.getTargetBundleId());
		}
		
		if (analyticsPoster != null) {
			// Defaults to 0 when the extras have no "index" key; a non-Integer value makes the
			// cast throw, which activateOffer catches.
			Integer index = 0;
			if (trackingExtras.containsKey("index")) {
				index = (Integer) trackingExtras.get("index");
			}
			
			analyticsPoster.logAppstoreOpenEventForOffer(offer, index);
		}
	}

	private void openAmazonStoreForOffer(Offer offer, HashMap<String, Object> trackingExtras) {
		try {
			openUrlIntent("amzn://apps/android?p=" + offer.getTargetBundleId());
		} catch (android.content.ActivityNotFoundException ex) {
			openUrlIntent("http://www.amazon.com/gp/mas/dl/android?p=" + offer.getTargetBundleId());
		}
		
		if (analyticsPoster != null) {
			Integer index = 0;
			if (trackingExtras.containsKey("index")) {
				index = (Integer) trackingExtras.get("index");
			}

			analyticsPoster.logAppstoreOpenEventForOffer(offer, index);
		}
	}

	private void openUrlIntent(String urlString) {
		OffersLog.d("Offers", "Opening external URL: " + urlString);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlString));
		// Starting an activity from a Context that is not an Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
	}

	private void openUrlOffer(Offer offer, HashMap<String, Object> trackingExtras) {
		String url = offer.getHref();
		if (url != null && !url.isEmpty()) {
			// crystal uses the crystal-http identifier so we have to convert this
			url = url.replaceFirst("^" + URL_CRYSTAL_PREFIX, URL_HTTP_PREFIX);
			// offers uses the offers-http identifier so we have to convert this
			url = url.replaceFirst("^" + URL_OFFERS_PREFIX, URL_HTTP_PREFIX);
			
			openUrlIntent(url);

	    	if (analyticsPoster != null) {
	    		Integer index = 0;
	    		
	    		if (trackingExtras.containsKey("index")) {
	    			index = (Integer) trackingExtras.get("index");
	    		}
	    		
	    		analyticsPoster.logWebpageOpenEventForOffer(offer, index);
	    	}
			
			return;
		}
		
		throw new IllegalArgumentException("Invalid url specified for openURL");
	}

	@Override
	public void activateOffer(Offer offer, HashMap<String, Object> trackingExtras) {
		// Catching Throwable means no failure from store, URL or analytics code reaches the
		// caller.
		try {
			switch (offer.getOfferType()) {
			case OFFER_TYPE_GOOGLEPLAY:
					openGooglePlayStoreForOffer(offer, trackingExtras);
				break;
			case OFFER_TYPE_AMAZON:
					openAmazonStoreForOffer(offer, trackingExtras);
				break;
			case OFFER_TYPE_HREF:
					openUrlOffer(offer, trackingExtras);
			    break;
			default:
					// Other offer types are not handled.
				break;
			}
		} catch (Throwable e) {
			OffersLog.e(LOG_TAG, "Failed to activate offer - " + offer);
			OffersLog.e(LOG_TAG, "Error: " + e.getLocalizedMessage());
		}
	}

	@Override
	public DialogType isDialogRequiredForOffer(Offer offer) {
		DialogType dialogType = DialogType.DIALOG_TYPE_NOT_REQUIRED;
		if (offer.getOfferType() == Offer.OfferType.OFFER_TYPE_HREF) {
			// The plain "http" prefix also matches "https" links; other schemes need no dialog,
			// and non-href offer types are never asked for one.
			if (offer.getHref().startsWith(URL_CRYSTAL_PREFIX) ||
					offer.getHref().startsWith(URL_OFFERS_PREFIX) ||
					offer.getHref().startsWith(URL_HTTP_PREFIX)) 
			{
				dialogType = DialogType.DIALOG_TYPE_OPEN_URL;
			}
		}

		return dialogType;
	}

	@Override
	public void setAnalyticsPoster(AnalyticsPoster analyticsPoster) {
		this.analyticsPoster = analyticsPoster;
	}
}
