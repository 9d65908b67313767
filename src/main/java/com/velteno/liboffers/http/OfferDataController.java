/*
 * Declares an offer data downloader. It is configured once with request parameters and an
 * Activity, then started with a listener that receives either the OfferData together with a flag
 * saying whether to update the cache, or an error message.
 */
package com.velteno.liboffers.http;

import android.app.Activity;

import com.velteno.liboffers.model.OfferData;

/**
 * Downloads the offer data from the offers server.
 */
public interface OfferDataController {
    public void initWithConfig(OfferDataDownloadParams downloadParams, Activity activityContext);

    public void startDownload(OfferDataControllerListener listener);

    public OfferData getCurrentOfferData();

    public interface OfferDataControllerListener {
        public void offerDataDownloaded(OfferData offerData, boolean updateCache);

        public void offerDataDownloadFailed(String errorMessage);
    }
}
