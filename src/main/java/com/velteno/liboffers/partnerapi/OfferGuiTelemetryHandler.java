/*
 * Declares one callback per GUI offer event, displayed, released, activated or closed, each
 * carrying the offer and its index.
 */
package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;

/**
 * Receives the GUI's offer events for telemetry.
 */
public interface OfferGuiTelemetryHandler {
    public void offerWasDisplayedWithIndex(Offer offer, Integer index);

    public void offerWasReleasedWithIndex(Offer offer, Integer index);

    public void offerWasActivatedWithIndex(Offer offer, Integer index);

    public void offerWasClosedWithIndex(Offer offer, Integer index);
}
