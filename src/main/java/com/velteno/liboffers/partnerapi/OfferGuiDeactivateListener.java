/*
 * Callback through which an offers GUI reports that its deactivation finished.
 */
package com.velteno.liboffers.partnerapi;

public interface OfferGuiDeactivateListener {
    public void deactivateUIComplete();
}
