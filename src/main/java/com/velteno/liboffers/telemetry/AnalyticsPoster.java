/*
 * Declares one telemetry destination: isActivatedByOfferConfig says whether a given config enables
 * it, and the log methods record offer events with their wall item index, interstitial, GUI and
 * embed events, session start, purchase conversion and advertising id availability, with
 * flushEvents as a separate call.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.HashMap;

/**
 * One telemetry destination; the config's telemetry streams decide which ones are active.
 */
public interface AnalyticsPoster {
    public boolean isActivatedByOfferConfig(OfferConfig config);

    public void logDisplayEventForOffer(Offer offer, int wallItemIndex);

    public void logReleaseEventForOffer(Offer offer, int wallItemIndex);

    public void logCloseEventForOffer(Offer offer, int wallItemIndex);

    public void logActivateEventForOffer(Offer offer, int wallItemIndex);

    public void logAppstoreOpenEventForOffer(Offer offer, int wallItemIndex);

    public void logWebpageOpenEventForOffer(Offer offer, int wallItemIndex);

    /**
     * The interstitial events take only the offer, with no wall item index.
     */
    public void logInterstitialOpenEventForOffer(Offer offer);

    public void logInterstitialCloseEventForOffer(Offer offer);

    public void logInterstitialClickThruEventForOffer(Offer offer);

    public void logDiplayEventForGUI();

    public void logCloseEventForGUI();

    public void logEmbedOpenForUrl(String url);

    public void logEmbedCloseForUrl(String url);

    public void logEmbedActivateForGameId(String gameId);

    public void logEmbedActivateForUrl(String url);

    public void logEmbedActivateForFacebook();

    public void logEmbedActivateForTwitter();

    /**
     * Session start takes its data as string pairs in a map.
     */
    public void logSessionStartEventWithData(HashMap<String, String> restData);

    public void logPurchaseConversionEventWithSourceId(String sourceId);

    public void logAdvertisingIdAvailabilityEvent();

    public void flushEvents();
}
