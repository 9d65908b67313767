package com.velteno.liboffers.http;

import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

/**
 * Posts conversion events to the conversion server; each call fills its CallbackContainer.
 */
public interface ConversionController {
    public void updateConversionServerUrl(String newUrl);

    public void postStartEvent(CallbackContainer<ConversionResponse> callbackContainer, String transactionId, String appId);

    public void postStoreEvent(CallbackContainer<String> callbackContainer, String transactionId, String sourceAppId, String targetAppId);
}
