/*
 * Pairs the offer config with the offer list in one serializable object, so both are cached and
 * restored together.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.List;

/**
 * The offer config and the offers downloaded together; cached as one item.
 */
public class OfferData implements Serializable {
    private static final long serialVersionUID = 1L;

    private OfferConfig offerConfig;
    private List<Offer> offers;

    public OfferConfig getOfferConfig() { return offerConfig; }

    public void setOfferConfig(OfferConfig offerConfig) { this.offerConfig = offerConfig; }

    public List<Offer> getOffers() { return offers; }

    public void setOffers(List<Offer> offers) { this.offers = offers; }

    @Override
    public String toString() {
        // Shows only the offer count, 0 when the list is null, not the offers themselves.
        return "OfferData [config " + offerConfig + "][offers " + (offers == null ? 0 : offers.size()) + "]";
    }
}
