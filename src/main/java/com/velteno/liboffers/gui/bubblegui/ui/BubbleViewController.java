package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.Intent;

import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

import java.util.HashMap;

/**
 * Controls the bubble view: adds the offer bubbles, the badge and the background layer. An app may
 * declare one in its layout (id VeltenoBubbleViewController); it is a View.
 */
public interface BubbleViewController {
    public void addBubbleViewFromClass(Class<?> openGLClass);

    public void onBubbleViewAdded(BubbleView view);

    public void parseProperties(HashMap<String, Object> properties);

    public void cleanup();

    public void offerReleased(Intent releaseDetails);

    public void offerRemoved(Intent intent);

    public int numberOfBubblesActive();

    public void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> parameters);

    public void setBackgroundLayerEnabled(boolean enable);

    public boolean backgroundLayerEnabled();

    public void updateBadgeNotification(HashMap<String, Object> parameters);

    public void removeBadgeNotification();

    public void setViewControllerDelegate(ViewControllerDelegate delegate);

    public void setTelemetryHandler(OfferGuiTelemetryHandler offerGuiTelemetryHandler);

    public void setVisibility(int visibility);

    public int getVisibility();
}
