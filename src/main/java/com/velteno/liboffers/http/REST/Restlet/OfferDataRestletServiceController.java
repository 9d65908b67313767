/*
 * Fetches the offer data from the offers server using Restlet. initialiseWithURL registers a
 * Jackson converter and the HttpClient connector on the shared Engine and builds one
 * ClientResource for the base URL. downloadOfferData then appends the request's path segments to
 * that resource and GETs an OfferDataContainer. initialiseWithURL must run before any download,
 * because the resource is created there.
 */
package com.velteno.liboffers.http.REST.Restlet;

import android.util.Log;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;

import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class OfferDataRestletServiceController implements OfferDataRESTService {

    /**
     * Null until initialiseWithURL runs, and downloadOfferData uses it without a check.
     */
    private ClientResource clientResource;

    @Override
    public void initialiseWithURL(String restURL) {
        // The Restlet Engine is process-wide: each call adds another Jackson converter and leaves
        // the HttpClient connector as the only registered client.
        Engine.getInstance().getRegisteredConverters().add(new JacksonConverter());
        Engine.getInstance().getRegisteredClients().clear();
        Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));

        // The base URL becomes the resource's reference; the path segments are added later by
        // downloadOfferData.
        clientResource = new ClientResource(restURL);
    }

    @Override
    public OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode,
                                                String screenSize, String sdk, String storeType) {

        OfferDataContainer container;

        try {
            // .../getOffers/<store>/<bundle>/<user>/<screen>/<sdk>/<uname>[/<country>]; the country
            // code is only sent once a download has returned one.
            clientResource.addSegment("getOffers");
            clientResource.addSegment(storeType);
            clientResource.addSegment(bundleId);
            clientResource.addSegment(userId);
            clientResource.addSegment(screenSize);
            clientResource.addSegment(sdk);
            clientResource.addSegment(uname);
            if (countryCode != null) {
                clientResource.addSegment(countryCode);
            }

            // The registered Jackson converter maps the response body onto OfferDataContainer.
            container = clientResource.get(OfferDataContainer.class);

        } catch (ResourceException e) {
            // The failure is logged and then rethrown unchanged, so the caller still gets the
            // ResourceException with its status.
            Log.e("OfferDataRestletServiceController", "Failed to download offer data");
            throw e;
        }

        // This logs before the null check, and string concatenation prints a missing result as
        // "Data: null".
        Log.d("OfferDataRestletServiceController", "Data: " + container);

        // A null result from get is never returned; it becomes an IllegalStateException, so
        // callers get either a container or an exception.
        if (container == null) {
            throw new IllegalStateException("Failed to convert downloaded offer data to JSON representation");
        }

        return container;
    }
}
