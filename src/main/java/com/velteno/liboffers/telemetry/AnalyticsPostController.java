/*
 * Builds and maintains the set of telemetry posters that receive analytics events, and switches
 * them on or off from each OfferConfig it is given. afterInject registers the Google Analytics
 * poster and the conversion poster in a fixed list and gives the shared AnalyticsPosterProxy an
 * empty list. offerConfigUpdated then picks the posters the config enables, initialises each one
 * and hands that list to the proxy. Callers log through the proxy, which both getters return, so
 * the active set can be swapped without callers holding any poster. Google Analytics is loaded
 * through reflection, so a missing library surfaces as VeltenoDependencyException.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.OfferConfigUpdateObserver;
import com.velteno.liboffers.utils.VeltenoDependencyException;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsPostController implements OfferConfigUpdateObserver {

    Context rootContext;
    OfferConfig currentOfferConfig;
    UuidUtils uuidUtils;
    AnalyticsPoster googleAnalyticsPoster;
    ConversionController converstionController;
    AnalyticsPoster conversionAnalyticsPoster;
    AnalyticsPosterProxy posterProxy;


    // Type: List of AnalyticsPoster
    List<AnalyticsPoster> bigPosterList;

    /**
     * Must run after the posters and posterProxy are set. The proxy gets an empty list rather than
     * null, so until the first offerConfigUpdated every event is dropped and a session start is
     * not marked pending.
     */
    void afterInject() {
       bigPosterList = new ArrayList<AnalyticsPoster>(2);
        bigPosterList.add(googleAnalyticsPoster);
        bigPosterList.add(conversionAnalyticsPoster);
        posterProxy.setPosterImpls(new ArrayList<AnalyticsPoster>(0));

    }

    /**
     * Fails early with VeltenoDependencyException when the Google Analytics class cannot be
     * loaded.
     */
    void checkGoogleAnalyticsAvailability() {
        createGoogleAnalyticsInstance();
    }

    /**
     * Looks up GoogleAnalytics.getInstance(Context) by name and calls it as a static method with
     * rootContext, so rootContext must be set first. Each of the four reflection failures is
     * rethrown with the same message, and the cause is kept.
     */
    private GoogleAnalytics createGoogleAnalyticsInstance() {

        try {
            Class<?> cls = Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            Method method = cls.getMethod("getInstance", Context.class);
            return (GoogleAnalytics) method.invoke(null, rootContext);
        } catch (ClassNotFoundException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (NoSuchMethodException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (IllegalAccessException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (InvocationTargetException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        }
    }

    public AnalyticsPoster getAnalyticsPoster() {
        return posterProxy;
    }

    public OfferGuiTelemetryHandler getOfferGuiTelemetryHandler() {
        return posterProxy;
    }

    @Override
    public void offerConfigUpdated(OfferConfig newOfferConfig) {
        // Only the telemetry streams decide whether posters are rebuilt: when they equal the
        // previous config's streams, the new config is stored and the current posters stay as they
        // are. The first config always takes the rebuild path because currentOfferConfig starts
        // null.
        if ((null != currentOfferConfig) &&  currentOfferConfig.getTelemetryStreams().equals(newOfferConfig.getTelemetryStreams())) {
            // No change, copy and do nothing else
            currentOfferConfig = newOfferConfig;
        } else {

            currentOfferConfig = newOfferConfig;
            List<AnalyticsPoster> activePosterList = new ArrayList<AnalyticsPoster>(bigPosterList.size());
            OffersLog.d("Offers", "AnalyticsPostController - new telemetry streams from OfferConfig [" + newOfferConfig.getTelemetryStreams() + "]");
            // Add active posters to the list
            for (AnalyticsPoster poster : bigPosterList)  {
                // Posters are checked in bigPosterList order, Google Analytics first and then
                // conversion. For example, if only the conversion poster reports itself activated,
                // the list holds just that poster. The conversion poster is given the proxy, so
                // the events it raises reach every active poster.
                if(poster.isActivatedByOfferConfig(newOfferConfig)) {
                    activePosterList.add(poster);
                    if(poster instanceof ConversionAnalyticsPoster) {
                        ((ConversionAnalyticsPoster)poster).init(converstionController, posterProxy);
                    } else if(poster instanceof GoogleAnalyticsPoster) {
                        GoogleAnalytics analyticsInstance = createGoogleAnalyticsInstance();
                        try {
                            ((GoogleAnalyticsPoster) poster).init(currentOfferConfig, rootContext, analyticsInstance);
                        } catch (Throwable thrown) {
                            // Any failure, Errors included, ends the update here before
                            // setPosterImpls, so the proxy keeps its earlier list while
                            // currentOfferConfig already holds the new config.
                            throw new IllegalStateException("Failed to initialise GoogleAnalyticsPoster", thrown);
                        }
                    }
                }
            }
            // Update the poster list that the proxy must use to distribute events
            posterProxy.setPosterImpls(activePosterList);

            // Runs only after the new list is installed, so the event reaches exactly the posters
            // just activated.
            posterProxy.logAdvertisingIdAvailabilityEvent();
        }
    }

}
