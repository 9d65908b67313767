/*
 * Sends offer, embed, conversion and advertising-ID telemetry to Google Analytics through one
 * Tracker. init reads from OfferConfig which streams are on and, if either is, builds the tracker
 * and sets app-wide custom dimensions; it must run before any method that sends hits. Each send
 * path sets a screen-name path such as "/category/event/...", sends an app-view hit when page
 * views are on and an event hit when events are on, then clears the screen name. The embed methods
 * share lastUsedEmbedUrl: the open and close calls store it, and the activate calls require it.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.UuidUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Offers-to-Google Analytics telemetry poster.
 */
public class
        GoogleAnalyticsPoster
        implements AnalyticsPoster {

    /**
     * Custom dimension slots: "&cd" plus the index is the tracker key for that dimension (APPNAME
     * 1 gives "&cd1"), and the hit builders take the same numbers.
     */
    final static int GAE_CUSTOM_PROPERTY_INDEX_APPNAME = 1;
    final static int GAE_CUSTOM_PROPERTY_INDEX_APPVERSION = 2;
    final static int GAE_CUSTOM_PROPERTY_INDEX_SDK = 4;
    final static int GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE = 7;
    final static int GAE_CUSTOM_PROPERTY_INDEX_DISPLAYINDEX = 8;
    final static int GAE_CUSTOM_PROPERTY_INDEX_OFFERNAME = 9;
    final static int GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE = 10;
    final static int GAE_CUSTOM_PROPERTY_INDEX_CATEGORY = 11;
    final static int GAE_CUSTOM_PROPERTY_INDEX_SOURCEAPPID = 12;
    final static int GAE_CUSTOM_PROPERTY_INDEX_ADVERTISINGID_AVAILABLE = 13;
    final static int GAE_CUSTOM_PROPERTY_INDEX_WEBAPPVERSION = 14;

    GoogleAnalytics googleAnalytics;
    Tracker tracker;
    UuidUtils uuidUtils;

    /**
     * Both flags are set by init; when both are false, no hits are sent, but screen names are
     * still set.
     */
    boolean doEvents = false;
    boolean doPageViews =  false;
    /**
     * Stored by the embed open and close calls; the activate calls throw IllegalStateException
     * while it is null or empty.
     */
    String lastUsedEmbedUrl = null;

    /**
     * @param  offerConfig offer configuration with the telemetry settings
     * @param  appContext application context
     * @param  analytics Google analytics
     */
    public void
    init(
        final OfferConfig offerConfig,
        final Context appContext,
        GoogleAnalytics analytics
    ){
        // the tracker is only set up when a Google stream is enabled
        doEvents =offerConfig.telemetryStreamsGoogleEventsEnabled();
        doPageViews =  offerConfig.telemetryStreamsGooglePageViewsEnabled();

        // Returns before any analytics setup when both streams are off, which leaves
        // googleAnalytics and tracker null.
        if(!doPageViews && !doEvents) return;
        googleAnalytics = analytics;
        // Queued hits are dispatched every 10 seconds; flushEvents forces a dispatch earlier.
        googleAnalytics.setLocalDispatchPeriod(10);

        // This check runs after the early return, so a missing account only throws when a stream
        // is on, and googleAnalytics is already assigned by then.
        if (offerConfig.getGoogleAccount()==null || offerConfig.getGoogleAccount().isEmpty())
            throw new IllegalStateException("No google account set in OfferConfig");

        tracker = googleAnalytics.newTracker(offerConfig.getGoogleAccount());

        // A null or 0 throttle keeps the tracker's default sample rate; any other value is used as
        // the sampling percentage.
        if (offerConfig.getTelemetryThrottle()!=null && offerConfig.getTelemetryThrottle()!=0) {
            tracker.setSampleRate(offerConfig.getTelemetryThrottle());
        }

            // The app id always gets the device's application name, even when the reported app
            // name is overridden below; logPurchaseConversionEventWithSourceId later reads it
            // back.
            String appName = DeviceUtils.getApplicationName(appContext);
            tracker.setAppId(appName);

            if (offerConfig.getGameName() != null && offerConfig.getGameName().length() > 0) {
                appName = offerConfig.getGameName(); // game name from the config overrides the app name
            }
            tracker.setAppName(appName);
            tracker.set("&cd" + String.valueOf(GAE_CUSTOM_PROPERTY_INDEX_APPNAME), appName);

            String appVersion = DeviceUtils.getApplicationVersion(appContext);
            // The version dimension and the app version are set only when DeviceUtils returns a
            // version.
            if (appVersion != null) {
                tracker.set("&cd" + String.valueOf(GAE_CUSTOM_PROPERTY_INDEX_APPVERSION), appVersion);
                tracker.setAppVersion(appVersion);
            }

            tracker.set("&cd" + String.valueOf(GAE_CUSTOM_PROPERTY_INDEX_SDK), Config.getSDKString());

            // The web app version dimension is skipped for a null or empty value.
            if (offerConfig.getWebAppVersion()!=null && offerConfig.getWebAppVersion().length()>0) {
                tracker.set("&cd" + String.valueOf(GAE_CUSTOM_PROPERTY_INDEX_WEBAPPVERSION), offerConfig.getWebAppVersion());
            }

            tracker.enableAdvertisingIdCollection(true);

    }

    @Override
    public boolean
    isActivatedByOfferConfig(
            final OfferConfig offerConfig
    ) {
        // Uses the same two flags that init uses to decide whether to build the tracker.
        return offerConfig.telemetryStreamsGoogleEventsEnabled() ||
            offerConfig.telemetryStreamsGooglePageViewsEnabled();
    }



    /**
     * Validates the input, substitutes "unknown" for a null offer name or image name, and shifts
     * the 0-based index to a 1-based display index. For example, offer "Foo" with no image at
     * index 2 as "display"/"offer" gives the path "/offer/display/Foo/unknown/3".
     */
    private void
    logEventForOffer(
            final Offer offer,
            final int index,
            final String eventType,
            final String category
    ){

        if(offer == null) throw new IllegalArgumentException("Null offer");
        if(index < 0) throw new IllegalArgumentException("Invalid index "+index);
        if (eventType == null || eventType.isEmpty()) throw new IllegalArgumentException("Invalid event "+eventType);
        if (category == null || category.isEmpty()) throw new IllegalArgumentException("Invalid category "+category);

        final int displayIndex = index + 1;
        final String offerName = offer.getName()!=null?offer.getName():"unknown";
        final String imageName = offer.getImageName()!=null?offer.getImageName():"unknown";

        String op = "/"+category+"/"+eventType+"/"+offerName+"/"+imageName+"/"+Integer.toString(displayIndex);
        // The path is set as the screen name before either hit is built, so both hits carry it.
        tracker.setScreenName(op);

        if(doPageViews) {
            HitBuilders.AppViewBuilder pageViewBuilder = new HitBuilders.AppViewBuilder()
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, category)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, eventType)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_OFFERNAME, offerName)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE, imageName)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYINDEX, Integer.toString(displayIndex));

            tracker.send(pageViewBuilder.build());
        }

        if(doEvents) {
            // The event value is the same 1-based display index, widened to long.
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(eventType)
                    .setLabel(offerName)
                    .setValue(index + 1L)

                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, category)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, eventType)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_OFFERNAME, offerName)

                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE, imageName)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYINDEX, Integer.toString(displayIndex));

            tracker.send(eventBuilder.build());
        }

        // Clearing the screen name keeps later hits from inheriting this path.
        tracker.setScreenName(null);

    }

    /**
     * Builds "/embed/<event>/<source>" or, when a game id is given,
     * "/embed/<event>/<game>/<source>", with both ids URL-encoded. For example, the source "a b"
     * becomes "a+b".
     */
    private
    void logEventForEmbed(
            final String eventType,
            final String gameId,
            final String embedSourceId
    ){
        if(eventType == null || eventType.isEmpty())
            throw new IllegalArgumentException("Invalid action parameter "+eventType);
        if(embedSourceId == null || embedSourceId.isEmpty())
            throw new IllegalArgumentException("Invalid embedSourceId parameter "+embedSourceId);

        String embedSourceIdEncoded = null;
        String gameIdEncoded = null;
        try {

            embedSourceIdEncoded = URLEncoder.encode(embedSourceId, "UTF-8");
            gameIdEncoded = gameId!=null?URLEncoder.encode(gameId, "UTF-8"):null;

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the JVM, so falling back to the raw strings is not
            // expected to happen.
            gameIdEncoded = gameId;
            embedSourceIdEncoded = embedSourceId;
        }

        // the game id goes before the embed source id when present
        String op = ((gameIdEncoded == null || gameIdEncoded.isEmpty())) ?
                "/embed/" + eventType + "/" + embedSourceIdEncoded:
                "/embed/" + eventType + "/" + gameIdEncoded + "/" + embedSourceIdEncoded
        ;
        tracker.setScreenName(op);

        if(doPageViews) {

            // Page-view hits carry only the category and event dimensions; the ids appear only in
            // the screen path.
            HitBuilders.AppViewBuilder pageViewBuilder = new HitBuilders.AppViewBuilder()
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, "embed")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, eventType)
            ;

            tracker.send(pageViewBuilder.build());
        }
        if(doEvents) {
            // The event label uses the unencoded id, which is the game id when one was given and
            // otherwise the embed source id.
            final String appStoreGameId = gameIdEncoded==null || gameIdEncoded.isEmpty() ? embedSourceId : gameId;

            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory("embed")
                    .setAction(eventType)
                    .setLabel(appStoreGameId)
                    .setValue(0)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, "embed")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, eventType)
            ;

            tracker.send(eventBuilder.build());
        }
        tracker.setScreenName(null);
    }


    /**
     * Builds "/offer/conversion/<gameId>/<orderId>" without encoding and tags the hits with the
     * source-app dimension.
     */
    private
    void
    logEventForConversion(
            final String gameId,
        final String orderId
    ){
        if(gameId == null || gameId.isEmpty()) throw new IllegalArgumentException("No source ID");
        if(orderId == null || orderId.isEmpty()) throw new IllegalArgumentException("No target ID");

        String op = "/offer/conversion/" + gameId + "/" + orderId;
        tracker.setScreenName(op);
        if(doPageViews) {
            HitBuilders.AppViewBuilder pageViewBuilder = new HitBuilders.AppViewBuilder()
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, "offer")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, "conversion")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SOURCEAPPID, gameId)
            ;
            tracker.send(pageViewBuilder.build());
        }
        if(doEvents) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory("offer")
                    .setAction("conversion")
                    .setLabel(gameId)
                    .setValue(0)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, "offer")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, "conversion")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SOURCEAPPID, gameId)
            ;
            tracker.send(eventBuilder.build());
        }
        tracker.setScreenName(null);
    }


    // ga misc events
    @Override
    public void
    logDisplayEventForOffer(
        Offer offer, final int index
    ) {
        // Each offer method differs only in its event name; all of them use the "offer" category.
        logEventForOffer(offer, index, "display", "offer");

    }

    @Override
    public void
    logReleaseEventForOffer(
        Offer offer, final int index
    ) {
        logEventForOffer(offer, index, "release", "offer");

    }

    @Override
    public void
    logCloseEventForOffer(
        Offer offer, final int index
    ) {
        logEventForOffer(offer, index, "close", "offer");
    }

    @Override
    public void
    logActivateEventForOffer(
        Offer offer, final int index
    ) {
        logEventForOffer(offer, index, "activate", "offer");

    }

    @Override
    public void
    logAppstoreOpenEventForOffer(
        Offer offer, final int index
    ) {
        logEventForOffer(offer, index, "appstoreopen", "offer");
    }

    @Override
    public void
    logWebpageOpenEventForOffer(
        Offer offer, final int index
    ) {
        logEventForOffer(offer, index, "webpageopen", "offer");
    }

    @Override
    public void
    logInterstitialOpenEventForOffer(
            Offer offer
    ) {
        // Interstitial events always pass index 0, which shows as display index 1.
        logEventForOffer(offer, 0, "open", "interstitial");
    }

    @Override
    public void
    logInterstitialCloseEventForOffer(
            Offer offer
    ) {
        logEventForOffer(offer, 0, "close", "interstitial");
    }
    @Override
    public void
    logInterstitialClickThruEventForOffer(
            Offer offer
    ) {
        logEventForOffer(offer, 0, "clickthru", "interstitial");
    }

    /**
     * The GUI display and close events send nothing.
     */
    @Override
    public void
    logDiplayEventForGUI(){
    }
    @Override
    public void
    logCloseEventForGUI(){
    }

    /*
     *  embed
     */

    @Override
    public void
    logEmbedOpenForUrl(String url) {
        // opened the embed url
        if (url == null || url.isEmpty())
            throw new IllegalArgumentException("null url param");
        // The URL is stored before logging so that later activate calls can use it as the embed
        // source.
        lastUsedEmbedUrl = url;
        logEventForEmbed( "open", null, lastUsedEmbedUrl);

    }
    @Override
    public void
    logEmbedCloseForUrl(String url) {
        // closed
        if (url == null || url.isEmpty())
            throw new IllegalArgumentException("null url param");
        lastUsedEmbedUrl = url;
        logEventForEmbed("close", null, lastUsedEmbedUrl);

    }
    @Override
    public void
    logEmbedActivateForGameId(String gameId) {
        // tapped app store for this game id
        if (gameId == null || gameId.isEmpty())
            throw new IllegalArgumentException("null gameId param");
        if( lastUsedEmbedUrl == null || lastUsedEmbedUrl.isEmpty() )
            throw new IllegalStateException( "no saved lastUsedEmbedUrl" );
        // The game id becomes the middle path segment and the event label.
        logEventForEmbed("activatestore", gameId, lastUsedEmbedUrl);
    }
    @Override
    public void
    logEmbedActivateForUrl(String url) {
        // tapped a link to this url
        if (url == null || url.isEmpty())
            throw new IllegalArgumentException("null url param");
        if( lastUsedEmbedUrl == null || lastUsedEmbedUrl.isEmpty() )
            throw new IllegalStateException( "no saved lastUsedEmbedUrl" );
        // The tapped URL takes the game-id slot, which gives "/embed/activateurl/<url>/<last embed
        // url>" with the tapped URL as the label.
        logEventForEmbed("activateurl", url, lastUsedEmbedUrl);

    }
    @Override
    public void
    logEmbedActivateForFacebook() {
        // followed
        if( lastUsedEmbedUrl == null || lastUsedEmbedUrl.isEmpty() )
            throw new IllegalStateException( "no saved lastUsedEmbedUrl" );
        logEventForEmbed("activatefacebook", null, lastUsedEmbedUrl);

    }
    @Override
    public void
    logEmbedActivateForTwitter() {
        // followed
        if( lastUsedEmbedUrl == null || lastUsedEmbedUrl.isEmpty() )
            throw new IllegalStateException( "no saved lastUsedEmbedUrl" );
        logEventForEmbed("activatetwitter", null, lastUsedEmbedUrl);

    }

    // conversion
    @Override
    public void
    logSessionStartEventWithData(HashMap<String, String> data){

    }

    @Override
    public void
    logPurchaseConversionEventWithSourceId(String gameId) {
        // The order id is the tracker's "&aid" field, which init set to the application name; if
        // that field is null or empty, logEventForConversion throws IllegalArgumentException.
        logEventForConversion( gameId, tracker.get("&aid") );
    }


    @Override
    public void logAdvertisingIdAvailabilityEvent() {

        // Availability is true when an advertising identifier exists; the path becomes
        // "/user/availability/advertisingid/true" or ".../false".
        Boolean availability = uuidUtils.advertisingIdentifier() != null;
        String op = "/user/availability/advertisingid/"+availability.toString();
        tracker.setScreenName(op);
        if(doPageViews) {
            HitBuilders.AppViewBuilder pageViewBuilder = new HitBuilders.AppViewBuilder()
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_ADVERTISINGID_AVAILABLE, availability.toString());
            tracker.send(pageViewBuilder.build());
        }
        if(doEvents) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory("user")
                    .setAction("availability")
                    .setLabel("advertisingid")
                    .setValue(0)
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_ADVERTISINGID_AVAILABLE, availability.toString());
            tracker.send(eventBuilder.build());
        }
        tracker.setScreenName(null);

    }

    @Override
    public void flushEvents(){
        // Sends queued hits now instead of waiting for the dispatch period.
        googleAnalytics.dispatchLocalHits();
    }
}
