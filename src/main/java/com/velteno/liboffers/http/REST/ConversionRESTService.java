/*
 * Declares the conversion server's calls, set up first with a base URL: a start event returning a
 * ConversionResponse and a store event returning text.
 */
package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.ConversionResponse;

public interface ConversionRESTService {
    public void initialiseWithURL(String restURL);

    public ConversionResponse startEvent(String transactionId, String appId);

    public String storeEvent(String transactionId, String sourceAppId, String targetAppId);
}
