package com.velteno.liboffers.session;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;

import java.util.HashMap;

/**
 * Opens an activated offer (store app, web page) and says whether a dialog must ask first.
 */
public interface OfferActivationHandler {
    public static enum DialogType {
        DIALOG_TYPE_NOT_REQUIRED,
        DIALOG_TYPE_OPEN_URL
    }

    public void activateOffer(Offer offer, HashMap<String, Object> trackingExtras);

    public DialogType isDialogRequiredForOffer(Offer offer);

    public void setAnalyticsPoster(AnalyticsPoster analyticsPoster);
}
