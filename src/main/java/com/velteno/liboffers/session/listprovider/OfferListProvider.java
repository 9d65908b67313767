package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.List;

/**
 * Gives the offers in the order they are to be shown.
 */
public interface OfferListProvider {
    public void initWithOffers(List<Offer> offers);

    public List<Offer> getOffers();
}
