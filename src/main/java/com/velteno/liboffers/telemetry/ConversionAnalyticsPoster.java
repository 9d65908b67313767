/*
 * Reports conversion tracking to a conversion server through ConversionController, acting on two
 * events only. The session start is posted at most once while a private SharedPreferences flag
 * records it, and the appstore open is posted for an offer that has a target bundle id. init must
 * run before either, since it supplies the controller and the poster that receives conversion
 * results; context and uuidUtils are set from outside. Both posts need an advertising id from
 * UuidUtils and are skipped without one, and every other event is ignored.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;

import java.util.HashMap;

public class ConversionAnalyticsPoster implements AnalyticsPoster {

    private static final String PREFS_NAME = "ConversionAnalyticsPoster";
    private static final String PREFS_KEY_START = "start";

    Context context;
    UuidUtils uuidUtils;
    ConversionController conversionController;

    String appName;
    String appVersion;
    AnalyticsPoster analyticsPoster;

    /**
     * Both arguments are required. The app name and version come from DeviceUtils for the context
     * and fall back to "Unknown" when null, so appName is never null in the posts below.
     */
    public void init(ConversionController conversionController, final AnalyticsPoster analyticsPoster) {
        if (null == conversionController) {
            throw new IllegalArgumentException("Conversion controller not supplied");
        }
        if(null == analyticsPoster) {
            throw new IllegalArgumentException("No analytics poster supplied");
        }
        appName = DeviceUtils.getApplicationName(context);
        if (appName == null) {
            appName = "Unknown";
        }
        appVersion = DeviceUtils.getApplicationVersion(context);
        if (appVersion == null) {
            appVersion = "Unknown";
        }
        this.analyticsPoster = analyticsPoster;
        this.conversionController = conversionController;
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig config) {
        return config.telemetryStreamsConversionEnabled();
    }

    /**
     * Stores a boolean flag in the conversion prefs
     */
    public void setPrefs(String key, boolean value) {
        // commit writes the value synchronously, and its boolean result is not checked; the log
        // line is written either way.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        OffersLog.d("Offers", "Conversion - Saved prefs [" + key + " / " + value + "]");
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> restData) {
        // A "conversionServerUrl" entry in restData is applied before the start event is posted; a
        // null map or a missing key keeps the current server URL.
        if (null != restData) {
            String serverUrl = restData.get("conversionServerUrl");
            if (null != serverUrl) {
                // Update the conversion server URL when one is supplied
                conversionController.updateConversionServerUrl(serverUrl);
            }
        }
        String advertisingId = uuidUtils.advertisingIdentifier();

        // Without an advertising id nothing is posted and the flag stays unset, so the next
        // session start tries again.
        if (advertisingId == null) {
            OffersLog.w("Offers", "Advertising id unavailable for session start event");
        } else {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The flag is set only after a successful post, so a failure is retried on the next
            // session start; once the flag is set, this event is not posted again while the
            // preference remains.
            if (!prefs.getBoolean(PREFS_KEY_START, false)) {
                OffersLog.d("Offers", "Conversion - posting session start event [app " + appName + "]");
                CallbackContainer<ConversionResponse> callback = new CallbackContainer<>();
                conversionController.postStartEvent(callback, advertisingId, appName);
                if (!callback.getSuccess()) {
                    OffersLog.e("Offers", "Conversion - failed to post session start [err " + callback.getReason() + "]");
                } else {
                    OffersLog.d("Offers", "Conversion - successfully sent the session start event [isConv " + (null != callback.getResult()) + "]");
                    setPrefs(PREFS_KEY_START, true);
                    // Process a potential conversion model value
                    if (null != callback.getResult()) {
                        analyticsPoster.logPurchaseConversionEventWithSourceId(callback.getResult().getSourceId());
                    }
                }
            }
        }
    }

    ///////////////// Concrete for just this one poster

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, int wallItemIndex) {
        String advertisingId = uuidUtils.advertisingIdentifier();

        if (advertisingId == null) {
            OffersLog.w("Offers", "Advertising id unavailable for appstore open event");
        } else {
            OffersLog.d("Offers", "Conversion - posting appstore open event [offer " + offer.getName() + "][target " + offer.getTargetBundleId() + "][id " + advertisingId + "][appName " + appName + "]");
            // An offer without a target bundle id is dropped after the log line above; nothing is
            // stored, so the same offer is tried again on its next appstore open.
            if (offer.getTargetBundleId() == null || offer.getTargetBundleId().isEmpty()) {
                OffersLog.e("Offers", "Conversion - unable to get target bundle info from offer, dropping out [offer " + offer + "]");
                return;
            }

            // The outcome is read from the callback as soon as postStoreEvent returns; only
            // success or the failure reason is logged, and nothing is retried.
            CallbackContainer<String> callback = new CallbackContainer<>();
            conversionController.postStoreEvent(callback, advertisingId, appName, offer.getTargetBundleId());
            if (callback.getSuccess()) {
                OffersLog.d("Offers", "Conversion - successfully posted the appstore event");
            } else {
                OffersLog.e("Offers", "Conversion - failed to post appstore event [err " + callback.getReason() + "]");
            }
        }
    }

    /**
     * Because this does nothing, the conversion event this poster sends through the proxy has no
     * effect when it comes back here.
     */
    @Override
    public void logPurchaseConversionEventWithSourceId(String purchaseSourceId) {
        // No-op
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, int wallItemIndex) {
        // Only concerned with appstore open events
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, int wallItemIndex) {
        // Only concerned with appstore open events
    }

    @Override
    public void logCloseEventForOffer(Offer offer, int wallItemIndex) {
        // Only concerned with appstore open events
    }

    @Override
    public void logActivateEventForOffer(Offer offer, int wallItemIndex) {
        // Only concerned with appstore open events
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, int wallItemIndex) {
        // Only concerned with appstore open events
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer) {
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer) {
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer) {
    }

    @Override
    public void logDiplayEventForGUI() {
    }

    @Override
    public void logCloseEventForGUI() {
    }

    @Override
    public void logEmbedOpenForUrl(String url) {
    }

    @Override
    public void logEmbedCloseForUrl(String url) {
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
    }

    @Override
    public void logEmbedActivateForFacebook() {
    }

    @Override
    public void logEmbedActivateForTwitter() {
    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {

    }

    @Override
    public void flushEvents() {
    }
}
