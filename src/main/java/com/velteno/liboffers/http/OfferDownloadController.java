package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

/**
 * Loads the offer data and the offers' images and reports them to its listener.
 */
public interface OfferDownloadController {
    public void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener);

    public OfferConfig getCurrentOfferConfig();

    public interface OfferDownloadControllerListener {
        public void OfferDownloadControllerFailed(String message);

        public void OfferDataUpdatedWithConfig(OfferConfig offerConfig);

        public void OfferDownloaded(Offer offer);
    }
}
