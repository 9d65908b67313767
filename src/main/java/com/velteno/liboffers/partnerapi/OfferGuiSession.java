/*
 * Declares what an offers GUI can ask of the session: whether offer data is there, which offers to
 * show next given the ids already displayed, the current config, and reports of activated and
 * released offers.
 */
package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;

/**
 * What the offers GUI asks of the session: offer data and the user's interactions.
 */
public interface OfferGuiSession {
    public boolean offerDataAvailable();

    public int remainingNewOffersToDisplay();

    public boolean hasOfferBeenDisplayed(String offerId);

    public Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers);

    public boolean areOffersWithCountReadyInOrder(Integer offerCount, ArrayList<String> displayedOffers);

    public OfferConfig getOfferConfig();

    public void activateOfferWithIndex(Offer offer, Integer index);

    public void offerWasReleasedWithIndex(Offer offer, Integer index);
}
