/*
 * Declares a fetch of one offer's image bytes that reports success, the offer and whether the
 * cache should be updated to a result handler.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

/**
 * Downloads an offer's image bytes.
 */
public interface OfferImageDataClient {
    public void downloadImageDataForOffer(Offer offer, OfferImageDataClientResultHandler handler);

    public interface OfferImageDataClientResultHandler {
        public void downloadFinished(boolean success, Offer offer, boolean updateCache);
    }
}
