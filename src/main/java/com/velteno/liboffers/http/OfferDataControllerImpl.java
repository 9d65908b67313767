/*
 * Downloads offer data for one configured user and app, and reports the result to a listener.
 * initWithConfig must run first: it stores the parameters, rejects missing ones and builds the
 * REST controller. startDownload then makes one synchronous REST call with those parameters and
 * keeps the resulting OfferData. It tells the listener on the calling thread before returning.
 * getCurrentOfferData exposes whatever the last attempt left.
 */
package com.velteno.liboffers.http;

import android.app.Activity;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.http.REST.Restlet.OfferDataRestletServiceController;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.utils.OffersLog;

public class OfferDataControllerImpl implements OfferDataController{
	
	/**
	 * Set by initWithConfig and read by startDownload. Before initWithConfig the controller is
	 * null, so startDownload reports failure with a null reason.
	 */
	private OfferDataDownloadParams params;
	private OfferDataControllerListener listener;
	/**
	 * Cleared at the start of each download. It holds the exception message of the last failed
	 * call, and stays null when the controller was missing or the container was null.
	 */
	private String downloadFailedReason;
	private OfferData offerData;
	
	private OfferDataRESTService offerDataRESTServiceController = null;

	@Override
	public void initWithConfig(OfferDataDownloadParams downloadParams, Activity activityContext) {
		
		// Stored before validation, so a rejected config still stays in params after the
		// exception.
		this.params = downloadParams; // Save config
		
		// INPUT VALIDATION
		if (params.uname == null || params.uname.isEmpty()){
			throw new IllegalArgumentException("Problem with uname param");
		}
		if (params.userId == null || params.userId.isEmpty()){
			throw new IllegalArgumentException("Problem with userId param");
		}
		if (params.bundleId == null || params.bundleId.isEmpty()){
			throw new IllegalArgumentException("Problem with bundleId param");
		}
		if (params.screenSize == null || params.screenSize.isEmpty()){
			throw new IllegalArgumentException("Problem with screenSize param");
		}
		if (params.sdk == null || params.sdk.isEmpty()){
			throw new IllegalArgumentException("Problem with sdk param");
		}
		if (params.storeType == null || params.storeType.isEmpty()){
			throw new IllegalArgumentException("Problem with store type");
		}

        // Create and initialise the REST service controller.
        try{
            // If the constructor or initialiseWithURL throws, the error is only logged. The field
            // is then null, or holds a controller whose initialisation failed.
            offerDataRESTServiceController = new OfferDataRestletServiceController();
            offerDataRESTServiceController.initialiseWithURL(downloadParams.baseUrl);
        } catch (Throwable e){
            OffersLog.e("Offers","Failed to create REST service controller");
            e.printStackTrace();
        }
		
	}

	@Override
	public void startDownload(final OfferDataControllerListener listener) {
		if(listener == null){
			throw new IllegalArgumentException("No Listener");
		}
		this.listener = listener;

        // Carry out REST call to the Offer Data Server
        OfferDataContainer container;
        // Reset so that a failed attempt never reports the data of the previous download.
        offerData = null;
        downloadFailedReason = null;
        try{
            // When there is no controller, nothing is downloaded and the failure is reported.
            if (offerDataRESTServiceController != null) {
                container = offerDataRESTServiceController.downloadOfferData(
                        params.uname,
                        params.userId,
                        params.bundleId,
                        params.countryCode,
                        params.screenSize,
                        params.sdk,
                        params.storeType);
                if (container != null){
                    offerData = container.getData();
                } else {
                    offerData = null;
                }
            }
        } catch (Throwable e){
            OffersLog.e("Offers","Failed to create download offer data");
            downloadFailedReason = e.getLocalizedMessage();
        }

        // The listener is called exactly once per download: offerDataDownloaded with true, or
        // offerDataDownloadFailed with the reason, which is null when nothing was thrown.
        if (offerData != null){
            this.listener.offerDataDownloaded(offerData, true);
        } else {
            this.listener.offerDataDownloadFailed(downloadFailedReason);
        }
	}
	
	@Override
	public OfferData getCurrentOfferData(){
		// Returns null before the first successful download and after a download that failed or
		// gave a null container.
		return offerData;
	}
	
}
