/*
 * Downloads a terms configuration from a REST server with Restlet. initialiseWithURL must run
 * first: it registers a Jackson converter and the httpclient extension's connector on the
 * process-wide Restlet engine, and it stores the base URL. downloadConfig then builds a path from
 * its arguments, sends the caller's language as the accepted language, and maps the JSON reply to
 * a TermsConfig. It raises an error rather than ever returning null.
 */
package com.velteno.libterms.http.REST.Restlet;

import android.util.Log;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.ClientInfo;
import org.restlet.data.Language;
import org.restlet.data.Preference;
import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class TermsConfigRestletServiceController implements TermsConfigRESTService {

    /**
     * Base URL stored by initialiseWithURL; every download builds a new ClientResource from it.
     */
    private String restURL;

    /**
     * Replaced on every download, so it is shared by any concurrent calls on one instance.
     */
    private ClientResource clientResource;

    @Override
    public void initialiseWithURL(String restURL) {
        // Engine registrations are global, so they apply to every Restlet client in the process,
        // not just this controller.
        Engine.getInstance().getRegisteredConverters().add(new JacksonConverter());
        // Clearing the registered clients first leaves HttpClientHelper as the only client
        // connector Restlet can choose.
        Engine.getInstance().getRegisteredClients().clear();
        Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));

        this.restURL = restURL;
    }

    @Override
    public TermsConfig downloadConfig(String countryCode, Integer versionUserAccepted,
                               String sdkVersion, String appId, String platform, Boolean ageGateRequired, Integer userAge,
                               String coppaCompliance, String acceptLanguage) {

        TermsConfig tcData;

        try {
            // Handle null arguments
            if (countryCode == null) countryCode = "unknown";
            // Null version and age become 0 so their segments are never "null", e.g. a null
            // version and null country give .../unknown/0/...
            if (versionUserAccepted == null) versionUserAccepted = 0;
            if (userAge == null) userAge = 0;

            // The segment order forms the path, e.g. countryCode "GB" and versionUserAccepted 2
            // give .../getLatest/GB/2/<sdkVersion>/... Each download starts again from the base URL.
            clientResource = new ClientResource(restURL);
            clientResource.addSegment(ServerConfig.TERMS_CONFIG_PATH);
            clientResource.addSegment(countryCode);
            clientResource.addSegment(versionUserAccepted.toString());
            clientResource.addSegment(sdkVersion);
            clientResource.addSegment(appId);
            clientResource.addSegment(platform);
            clientResource.addSegment(ageGateRequired.toString());
            clientResource.addSegment(userAge.toString());
            clientResource.addSegment(coppaCompliance);

            // Get client info of the request
            ClientInfo issuerClientInfo = clientResource.getClientInfo();
            // A failure while setting the language is only logged, and the request still goes out
            // without that preference.
            if (issuerClientInfo != null) {
                try {
                    List<Preference<Language>> languagePreferences = new ArrayList<Preference<Language>>(1);
                    // The tag is used as passed, e.g. "en-GB", as the single accepted language.
                    Preference<Language> preference = new Preference<Language>(new Language(acceptLanguage));
                    languagePreferences.add(preference);
                    issuerClientInfo.setAcceptedLanguages(languagePreferences);
                }catch(Throwable t) {
                    Log.e("TermsConfigRestletServiceController", "Failed to set Restlet language preferences");
                }
            }

            // Sends a GET and turns the reply body into a TermsConfig through the registered
            // converter.
            tcData = clientResource.get(TermsConfig.class);

        } catch (ResourceException e) {
            // HTTP and connection failures are logged, then rethrown unchanged for the caller to
            // handle.
            Log.e("TermsConfigRestletServiceController", "Failed to download terms");
            throw e;
        }

        Log.d("TermsConfigRestletServiceController", "Data: " + tcData);

        // A null result means the body could not be converted, so this becomes an exception
        // instead.
        if (tcData == null) {
            throw new IllegalStateException("Failed to convert downloaded config data to JSON representation");
        }

        return tcData;

    }
}
