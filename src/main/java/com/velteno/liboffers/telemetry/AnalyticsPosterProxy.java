/*
 * Fans each telemetry event out to whichever posters are currently active, and also serves as the
 * GUI-facing OfferGuiTelemetryHandler. Nearly every log method writes a debug line and then calls
 * the same method on each poster in posterList, in list order. A null list drops the event, except
 * a session start, which is remembered as pending. The offerWas...WithIndex callbacks are thin
 * adapters onto the matching log methods, and posterList is replaced as a whole through
 * setPosterImpls.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsPosterProxy implements OfferGuiTelemetryHandler, AnalyticsPoster {

    // Type: List of AnalyticsPoster
    List<AnalyticsPoster> posterList;
    /**
     * Becomes true only when a session start arrives while posterList is null; nothing in this
     * class sets it back to false.
     */
    boolean pendingSessionStartEvent;

    /**
     * Starts with an empty list, not null, so events that arrive before setPosterImpls are dropped
     * without marking a session start pending.
     */
    public AnalyticsPosterProxy() {
        pendingSessionStartEvent = false;
        posterList = new ArrayList<AnalyticsPoster>(3);
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller's later edits to it change who
     * receives events. A null argument makes every log method a no-op and turns the next session
     * start into a pending one.
     */
    public void setPosterImpls(List<AnalyticsPoster> impls) {
        posterList = impls;
    }

    // Only the concrete poster implementations answer this
    @Override
    public boolean isActivatedByOfferConfig(OfferConfig config) {
        // Calling this on the proxy always throws IllegalStateException, so the proxy must not be
        // placed in a list that is filtered by isActivatedByOfferConfig.
        throw new IllegalStateException("Shouldn't be asking the controller, this is for the concrete implementations");
    }

    /**
     * offer.getName() is read for the log line before forwarding, so a null offer throws
     * NullPointerException and no poster receives the event; the same holds for every Offer-taking
     * method here.
     */
    @Override
    public void logDisplayEventForOffer(Offer offer, int wallitemIndex) {
        OffersLog.d("Offers", "PostController - logDisplayEventForOffer [idx " + wallitemIndex + "][offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logDisplayEventForOffer(offer, wallitemIndex);
            }
        }
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, int wallitemIndex) {
        OffersLog.d("Offers", "PostController - logReleaseEventForOffer [idx " + wallitemIndex + "][offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logReleaseEventForOffer(offer, wallitemIndex);
            }
        }
    }

    @Override
    public void logCloseEventForOffer(Offer offer, int wallitemIndex) {
        OffersLog.d("Offers", "PostController - logCloseEventForOffer [idx " + wallitemIndex + "][offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logCloseEventForOffer(offer, wallitemIndex);
            }
        }
    }

    @Override
    public void logActivateEventForOffer(Offer offer, int wallitemIndex) {
        OffersLog.d("Offers", "PostController - logActivateEventForOffer [idx " + wallitemIndex + "][offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logActivateEventForOffer(offer, wallitemIndex);
            }
        }
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, int wallitemIndex) {
        OffersLog.d("Offers", "PostController - logAppstoreOpenEventForOffer [idx " + wallitemIndex + "][offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logAppstoreOpenEventForOffer(offer, wallitemIndex);
            }
        }
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, int wallitemIndex) {
        OffersLog.d("Offers", "PostController - logWebpageOpenEventForOffer [idx " + wallitemIndex + "][offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logWebpageOpenEventForOffer(offer, wallitemIndex);
            }
        }
    }

    /**
     * Interstitial events carry only the offer and no wall item index.
     */
    @Override
    public void logInterstitialOpenEventForOffer(Offer offer) {
        OffersLog.d("Offers", "PostController - logInterstitialOpenEventForOffer [offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logInterstitialOpenEventForOffer(offer);
            }
        }
    }


    @Override
    public void logInterstitialCloseEventForOffer(Offer offer) {
        OffersLog.d("Offers", "PostController - logInterstitialCloseEventForOffer [offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logInterstitialCloseEventForOffer(offer);
            }
        }
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer) {
        OffersLog.d("Offers", "PostController - logInterstitialClickThruEventForOffer [offer " + offer.getName() + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logInterstitialClickThruEventForOffer(offer);
            }
        }
    }

    @Override
    public void logDiplayEventForGUI() {
        OffersLog.d("Offers", "PostController - logDiplayEventForGUI");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logDiplayEventForGUI();
            }
        }
    }

    @Override
    public void logCloseEventForGUI() {
        OffersLog.d("Offers", "PostController - logCloseEventForGUI");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logCloseEventForGUI();
            }
        }
    }

    /**
     * Embed events pass their String argument through unchanged; a null url or gameId is only
     * concatenated into the log text and forwarded as null.
     */
    @Override
    public void logEmbedOpenForUrl(String url) {
        OffersLog.d("Offers", "PostController - logEmbedOpenForUrl [url " + url + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logEmbedOpenForUrl(url);
            }
        }
    }

    @Override
    public void logEmbedCloseForUrl(String url) {
        OffersLog.d("Offers", "PostController - logEmbedCloseForUrl [url " + url + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logEmbedCloseForUrl(url);
            }
        }
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        OffersLog.d("Offers", "PostController - logEmbedActivateForGameId [gameId " + gameId + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logEmbedActivateForGameId(gameId);
            }
        }
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
        OffersLog.d("Offers", "PostController - logEmbedActivateForUrl [url " + url + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logEmbedActivateForUrl(url);
            }
        }
    }

    @Override
    public void logEmbedActivateForFacebook() {
        OffersLog.d("Offers", "PostController - logEmbedActivateForFacebook");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logEmbedActivateForFacebook();
            }
        }
    }

    @Override
    public void logEmbedActivateForTwitter() {
        OffersLog.d("Offers", "PostController - logEmbedActivateForTwitter");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logEmbedActivateForTwitter();
            }
        }
    }

    // Marks the start event as pending when no posters have been set
    @Override
    public void logSessionStartEventWithData(HashMap<String, String> restData) {
        // An empty list, such as the one installed before the first config, forwards nothing and
        // leaves the pending flag untouched. restData is passed to every poster as the same map
        // instance.
        OffersLog.d("Offers", "PostController - logSessionStartEvent");
        if (posterList == null) {
            pendingSessionStartEvent = true;
        } else {
            for (AnalyticsPoster poster : posterList) {
                poster.logSessionStartEventWithData(restData);
            }
        }
    }

    @Override
    public void logPurchaseConversionEventWithSourceId(String sourceId) {
        // Also reached from the conversion poster after a successful session start, so one
        // conversion result fans out to every active poster. That includes the conversion poster
        // itself, whose own handler does nothing.
        OffersLog.d("Offers", "PostController - logPurchaseConversionEventWithSourceId [src " + sourceId + "]");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logPurchaseConversionEventWithSourceId(sourceId);
            }
        }
    }

    @Override
    public void flushEvents() {
        // Unlike the other forwarding methods, a flush writes no debug line.
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.flushEvents();
            }
        }

    }

    @Override
    public void offerWasDisplayedWithIndex(Offer offer, Integer index) {
        // The Integer index is unboxed when passed on, so a null index throws NullPointerException
        // before anything is logged; the same holds for the three adapters below.
        logDisplayEventForOffer(offer, index);
    }

    @Override
    public void offerWasReleasedWithIndex(Offer offer, Integer index) {
        logReleaseEventForOffer(offer, index);
    }

    @Override
    public void offerWasActivatedWithIndex(Offer offer, Integer index) {
        logActivateEventForOffer(offer, index);
    }

    @Override
    public void offerWasClosedWithIndex(Offer offer, Integer index) {
        logCloseEventForOffer(offer, index);
    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        // AnalyticsPostController calls this right after installing a new poster list.
        OffersLog.d("Offers", "PostController - logAdvertisingIdAvailabilityEvent");
        if (posterList != null) {
            for (AnalyticsPoster poster : posterList) {
                poster.logAdvertisingIdAvailabilityEvent();
            }
        }
    }
}
