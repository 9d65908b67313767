/*
 * Declares the calls through which the session side drives an offers GUI: it is first initialised
 * with config, theme, session and telemetry handler, then told of config updates, started over an
 * activity from a corner, paused, resumed and deactivated, and fed the host activity's lifecycle
 * and state events.
 */
package com.velteno.liboffers.partnerapi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferConfig;

/**
 * The offers GUI as the session's GUI controller drives it.
 */
public interface OfferGui {
    public void initialise(OfferConfig offerConfig, String themeName, OfferGuiSession offerGuiSession, OfferGuiTelemetryHandler telemetryHandler);

    public void offerDataUpdatedWithConfig(OfferConfig offerConfig);

    public OfferSession.OffersFrameInterval frameInterval();

    public void setFrameInterval(OfferSession.OffersFrameInterval offersFrameInterval);

    public OfferSession.OffersUpdateMethod updateMethod();

    public void setUpdateMethod(OfferSession.OffersUpdateMethod offersUpdateMethod);

    public void startDrawingOverActivity(Activity activity, OfferSession.OffersCorner cornerToDisplayFrom, OfferSession.OffersFrameInterval frameInterval);

    public void pauseDrawing();

    public void resumeDrawing();

    public void deactivateUiWithListener(OfferGuiDeactivateListener deactivateListener, boolean immediate);

    public boolean isUIActive();

    /**
     * Save and restore take the activity alongside the bundle, matching the host activity's own
     * instance-state callbacks.
     */
    public void onSaveInstanceState(Activity activity, Bundle bundle);

    public void onRestoreInstanceState(Activity activity, Bundle bundle);

    public void onConfigurationChanged(Activity activity, Configuration configuration);

    public void onPause();

    public void onResume();
}
