/*
 * Declares a service, set up first with a base URL, whose one call downloads the offer data for
 * the given device and store values as an OfferDataContainer.
 */
package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.OfferDataContainer;

public interface OfferDataRESTService {
    public void initialiseWithURL(String restURL);

    public OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode,
                                                String screenSize, String sdk, String storeType);
}
