package com.velteno.liboffers.http.REST.Restlet;

import android.util.Log;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.ConversionResponse;

import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class ConversionRestletServiceController implements ConversionRESTService {

    private String restURL;

    @Override
    public void initialiseWithURL(String restURL) {
        // The Restlet Engine is process-wide: each call adds another Jackson converter and leaves
        // the HttpClient connector as the only registered client.
        Engine.getInstance().getRegisteredConverters().add(new JacksonConverter());
        Engine.getInstance().getRegisteredClients().clear();
        Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));

        this.restURL = restURL;
    }

    /**
     * POSTs .../start/<transaction id>/<app id>. A 404 (no conversion for this install) comes back
     * as a ResourceException.
     */
    @Override
    public ConversionResponse startEvent(String transactionId, String appId) {
        ClientResource clientResource = new ClientResource(restURL);
        clientResource.addSegment("start");
        clientResource.addSegment(transactionId);
        clientResource.addSegment(appId);

        try {
            return clientResource.post(null, ConversionResponse.class);
        } catch (ResourceException e) {
            Log.d("ConversionRestletServiceController", "Start event answered " + e.getStatus().getCode());
            throw e;
        }
    }

    /**
     * POSTs .../store/<transaction id>/<source app id>/<target app id>; the server answers with a
     * short text.
     */
    @Override
    public String storeEvent(String transactionId, String sourceAppId, String targetAppId) {
        ClientResource clientResource = new ClientResource(restURL);
        clientResource.addSegment("store");
        clientResource.addSegment(transactionId);
        clientResource.addSegment(sourceAppId);
        clientResource.addSegment(targetAppId);

        try {
            return clientResource.post(null, String.class);
        } catch (ResourceException e) {
            Log.e("ConversionRestletServiceController", "Failed to post store event");
            throw e;
        }
    }
}
