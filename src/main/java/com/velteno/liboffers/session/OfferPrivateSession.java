/*
 * Coordinates an offers session on Android. init clears expired cache entries, resolves the server
 * URL and starts a download. The download controller then calls back with the config and with each
 * offer, and the offers collect in the offer list. The GUI controller picks offers from that list
 * through the filter and readiness methods, and reports released offers back so their ids join the
 * displayed list. Activating an offer either goes straight to the activation handler or, when the
 * handler asks for it, through a confirmation dialog over the activity saved by
 * activateUIOverActivity. The collaborator fields are not created here and must be assigned before
 * init, and init must run before the methods that use the lists or the GUI controller it creates.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.OfferDownloadController;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.telemetry.AnalyticsPostController;
import com.velteno.liboffers.utils.AnnotationUtils;
import com.velteno.liboffers.utils.AnnotationsClosedown;
import com.velteno.liboffers.utils.VeltenoDependencyException;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * <p/>
 * Class    : OfferPrivateSession
 * Purpose  : Base layer for offer session.
 * <p/>
 *
 */

public class OfferPrivateSession implements OfferDownloadController.OfferDownloadControllerListener, OfferGuiSession, OfferGUIControllerDelegate, AnnotationsClosedown {
    private static final boolean ENABLE_ACTIVATION_DIALOG = true;

    private Context context;

    /**
     * These four collaborators are package-private and never assigned in this class. init,
     * showUIWithDictionary and the download callbacks dereference them, so a subclass must set
     * them first; the generated subclass does so in its constructor.
     */
    OfferDownloadController offerDownloadController;
    Cache cache;
    AnalyticsPostController analyticsPostController;
	OfferActivationHandler offerActivationHandler;

    private OfferGUIController offerGUIController;
    /**
     * Held weakly so the session does not keep the host listener alive. Every use checks get() and
     * skips the call when it returns null. It starts as an empty reference, so get() gives null
     * before init.
     */
    private WeakReference<OfferSessionListener> offerSessionListener = new WeakReference<OfferSessionListener>(null);



    private List<Offer> offersList;                                             // The list of all Offers that are downloaded
    /**
     * Holds offer ids as strings that are compared against Offer.getId().toString(). Adding an id
     * twice is allowed.
     */
    private List<String> offersDisplayed;                                       // The list of all Offers that are displayed

    private String offerTheme;

    private OfferPrivateSessionBroadcastReceiver receiver = null;

    /**
     * Set each time an activation dialog is shown and read by its OK button. If a second dialog
     * opens before the first is answered, either OK activates the most recent offer and data.
     */
    Offer offerToDisplayAfterActivationDialog = null;
    HashMap<String, Object> offerActivationData = null;

    /**
     * Saved by activateUIOverActivity and cleared by deactivateUI. doDisplayActivationDialog
     * throws while it is null.
     */
    private Activity activityForOfferGui = null;
    /**
     * Any non-null value makes isUIActive return true and makes activateUIOverActivity skip a new
     * activation.
     */
    private Timer activationTimer = null;


    /**
     * Called by the broadcast receiver. An "active" extra of true tells the listener the offers
     * were released; false or a missing extra tells it the offers closed.
     */
    public void offerBackgroundChanged(Intent intent) {
        Boolean offerScreenIsActive = intent.getBooleanExtra("active", false);
        if (offerScreenIsActive) {
            OfferSessionListener listener = offerSessionListener.get();
            if (listener != null) listener.offersReleased();
        } else {
            OfferSessionListener listener = offerSessionListener.get();
            if (listener != null) listener.offersClosed();
        }
    }

    public OfferPrivateSession(Context context) {
        super();

        this.context = context;
    }


    /**
     * The lists, listener, GUI controller and receiver are built before the download starts, so
     * download callbacks find them in place.
     */
    public void init(final OfferSessionListener offerSessionListener, final String theme, final OfferSession.StoreType storeType) {

        this.offersList = new ArrayList<Offer>(10);
        this.offersDisplayed = new ArrayList<String>(10);

        this.offerTheme = theme;
        this.offerSessionListener = new WeakReference<OfferSessionListener>(offerSessionListener);
        this.offerGUIController = new OfferGUIController(this);

        receiver = new OfferPrivateSessionBroadcastReceiver(this, this.context);

        // Drops cache entries whose expiry is earlier than now before new data arrives.
        cache.clearCacheOfAllItemsExpiringBefore(new Date());

        String encodedServerUrlString = Config.OFFERS_SERVER;

        String serverUrlString;
        // The configured server string is URL-decoded as UTF-8. An exception or an empty result
        // switches to the fallback URL, so a decoding failure does not stop the download.
        try {
            serverUrlString = URLDecoder.decode(encodedServerUrlString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            serverUrlString = null;
        }
        // Fall back to the plain server URL if decoding gave nothing
        if (serverUrlString == null || serverUrlString.length() == 0) {
            serverUrlString = Config.OFFERS_SERVER_FALLBACK;
        }

        offerDownloadController.startDownload(serverUrlString, storeType, this);

        OffersLog.publicAPI("Offers", "*** [Offers] v" + Config.SDK_VERSION + " build " + Config.SDK_BUILD_NUMBER + " ("
                + "release"
                + ") ***");
    }

    /**
     * Hides the UI as a user-initiated close, then drops the lists, listener, GUI controller and
     * receiver. shutdown unregisters the receiver from the local broadcast manager, so no further
     * background events reach this session. Methods that use the lists or GUI controller need init
     * again afterwards.
     */
    public void closeSession() {
        deactivateUI(true);

        offersList.clear();
        offersList = null;
        offersDisplayed.clear();
        offersDisplayed = null;
        offerTheme = null;

        offerSessionListener = null;
        offerGUIController = null;

        receiver.shutdown();
        receiver = null;
    }


    /**
     * A null activity throws. The activity is stored even when nothing new is shown, so a later
     * dialog uses the latest one. The three settings travel in a map keyed "activity", "corner"
     * and "frameinterval", which showUIWithDictionary unpacks by the same keys.
     */
    public void activateUIOverActivity(final Activity activity, final OfferSession.OffersCorner corner, final OfferSession.OffersFrameInterval interval) {
        if (activity == null) throw new IllegalArgumentException("Invalid activity specified");

        activityForOfferGui = activity;

        if (isUIActive()) {
            OffersLog.d("Offers", "UI already active");
        } else if (activationTimer != null) {
            OffersLog.d("Offers", "UI activation timer already active");
        } else {
            HashMap<String, Object> dict = new HashMap<String, Object>(2);
            dict.put("activity", activity);
            dict.put("corner", corner);
            dict.put("frameinterval", interval);

            attemptUIActivationWithDictionary(dict);
        }
    }

    private void attemptUIActivationWithDictionary(HashMap<String, Object> dictionary) {
        // Defers showing through an activation timer until the first-activation delay has expired;
        // otherwise shows at once.
        if (!timeSinceFirstActivationExpired()) {
            createActivationTimerWithDictionary(dictionary);
        } else {
            showUIWithDictionary(dictionary);
        }
    }

    private boolean timeSinceFirstActivationExpired() {
        return true;
    }

    private void createActivationTimerWithDictionary(HashMap<String, Object> dict) {

    }

    private void stopActivationTimer() {
    }

    private double remainingTimeSinceFirstActivation(Date now) {
        return 0;
    }


    private void showUIOnTimerCompletion(Timer timer) {

    }


    /**
     * Takes the current config from the download controller and the telemetry handler from the
     * analytics controller. It sets the frame interval before activating the GUI with the theme
     * and corner, and passes this session as the delegate.
     */
    private void showUIWithDictionary(HashMap<String, Object> dict) {
        Activity activity = (Activity) dict.get("activity");

        OfferSession.OffersCorner corner = (OfferSession.OffersCorner) dict.get("corner");
        OfferSession.OffersFrameInterval interval = (OfferSession.OffersFrameInterval) dict.get("frameinterval");

        OfferConfig currentOfferConfig = offerDownloadController.getCurrentOfferConfig();

        OfferGuiTelemetryHandler offerGUITelemetry = analyticsPostController.getOfferGuiTelemetryHandler();
        offerGUIController.setFrameInterval(interval);
        offerGUIController.activateUIOverActivity(activity, currentOfferConfig, offerTheme, corner, this, offerGUITelemetry);
    }


    /**
     * The saved activity and any pending timer are cleared before the active check. This means the
     * dialog target and a pending activation are dropped even when the UI is already hidden.
     */
    public void deactivateUI(boolean userInteractionWithUI) {
        activityForOfferGui = null;

        stopActivationTimer();

        if (!isUIActive()) {
            OffersLog.d("Offers", "UI already inactive");
        } else {
            offerGUIController.deactivateUI(userInteractionWithUI);
        }
    }

    public boolean isUIActive() {
        // A pending activation timer counts as active, so callers see the UI as active before it
        // appears.
        if (activationTimer != null) {
            return true;
        } else {
            return offerGUIController.isUIActive();
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        OffersLog.d("Offers", "onSaveInstanceState");

        offerGUIController.onSaveInstanceState(activity, outState);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        OffersLog.d("Offers", "onRestoreInstanceState");
        // Forwards only when the bundle has the "offerUIWasActive" key; otherwise the GUI
        // controller is left untouched.
        if (savedInstanceState.containsKey("offerUIWasActive")) {
            OffersLog.d("Offers", "UI was active.  Restoring....");
            offerGUIController.onRestoreInstanceState(activity, savedInstanceState);
        }

    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        OffersLog.d("Offers", "onConfigurationChanged");
        offerGUIController.onConfigurationChanged(activity, newConfig);
    }


    public void onPause() {
        offerGUIController.onPause();
    }


    public void onResume() {
        offerGUIController.onResume();
    }


    @Override
    public boolean offerDataAvailable() {
        // True once at least one offer has been downloaded, whether or not it is ready to display.
        return offersList.size() > 0;
    }

    @Override
    public int remainingNewOffersToDisplay() {
        // Counts downloaded offers whose id is absent from the displayed list, ignoring readiness.
        // For example, offers A, B and C with B displayed give 2. It returns 0 when the list is
        // null or empty.
        int itemsFound = 0;

        if (offersList != null && offersList.size() > 0) {
            for (Offer offer : offersList) {
                boolean isMatched = false;

                for (String displayed : offersDisplayed) {
                    if (displayed.equals(offer.getId().toString())) {
                        isMatched = true;
                        break;
                    }
                }

                if (!isMatched) {
                    itemsFound++;
                }

            }
        }

        return itemsFound;
    }

    public void addOfferToDisplayedList(String onceOfferRemoteId) {
        // A null or empty id throws. A repeated id is appended again, which changes no count,
        // because matching only checks presence.
        if (onceOfferRemoteId == null || onceOfferRemoteId.isEmpty()) {
            throw new IllegalArgumentException("Invalid offer Id specified when adding offer to the displayed list");
        }
        offersDisplayed.add(onceOfferRemoteId);
    }


    @Override
    public boolean hasOfferBeenDisplayed(String onceOfferRemoteId) {
        if (onceOfferRemoteId == null || onceOfferRemoteId.isEmpty()) {
            throw new IllegalArgumentException("Invalid offerId supplied");
        }

        return offersDisplayed.contains(onceOfferRemoteId);
    }


    // Returns the first offer that is ready to display and not in the list of displayedOffers
    @Override
    public Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers) {

        // The filter is the caller's list, not offersDisplayed. For example, with A not ready, B
        // filtered and C ready, the scan returns C; if nothing qualifies, it returns null.
        if (displayedOffers == null) {
            throw new IllegalArgumentException("Null displayedOffers");
        }

        Offer unpackedOffer = null;

        if (offersList.size() > 0) {

            for (Offer offer : offersList) {

                boolean isDisplayed = false;

                for (String offerRemoteId : displayedOffers) {

                    if (offerRemoteId.compareTo(offer.getId().toString()) == 0) {
                        isDisplayed = true;
                        break;
                    }
                }

                if (!isDisplayed && offer.readyToDisplay()) {

                    unpackedOffer = offer;
                    break;
                }
            }
        }

        return unpackedOffer;
    }

    @Override
    public boolean areOffersWithCountReadyInOrder(Integer offerCount, ArrayList<String> displayedOffers) {
        // Checks that a run of ready offers starts at the front of the undisplayed offers.
        // Displayed offers are skipped only before counting begins. After that, a displayed offer,
        // or any undisplayed offer that is not ready, returns false. Example with A displayed, B
        // ready, C ready: a count of 2 gives true at C. If C were not ready, the result would be
        // false. A count of 3 gives true, because C is last. A count of 0 returns false at once.
        if (offerCount == 0) {
            return false;
        }

        if (displayedOffers == null) {
            throw new IllegalArgumentException("Null displayedOffers");
        }

        Integer counter = 0;

        for (Offer onceOffer : offersList) {

            boolean isDisplayed = false;

            for (String offerRemoteId : displayedOffers) {

                if (offerRemoteId.compareTo(onceOffer.getId().toString()) == 0) {
                    isDisplayed = true;
                    break;
                }
            }

            if (!isDisplayed) {

                if (onceOffer.readyToDisplay()) {

                    counter++;

                    // Comparing by identity with the final element lets a shorter run succeed when
                    // the list ends before offerCount is reached.
                    Offer lastOffer = offersList.get(offersList.size() - 1);
                    if (counter.equals(offerCount) || lastOffer == onceOffer) {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                if (counter != 0) {
                    return false;
                }
            }
        }

        return false;
    }


    @Override
    public OfferConfig getOfferConfig() {
        // Returns null when no download controller has been assigned.
        if (this.offerDownloadController != null) {
            return offerDownloadController.getCurrentOfferConfig();
        } else {
            return null;
        }
    }



    @Override
    public void OfferDownloadControllerFailed(String message) {

    }

    @Override
    public void OfferDataUpdatedWithConfig(OfferConfig offerConfig) {
        // Only with a non-null config and an analytics controller does this forward the config,
        // log a session start event and give the poster to the activation handler. The event
        // carries the config's conversion URL under "conversionServerUrl", or null extras when the
        // URL is missing. The GUI controller is told in every case, even with a null config.
        // Dependency exceptions propagate; any other throwable is logged and swallowed so it does
        // not reach the caller.
        try {
            if (offerConfig != null) {
                if (analyticsPostController != null) {
                    analyticsPostController.offerConfigUpdated(offerConfig);
                    HashMap<String, String> extras = null;

                    String customServerUrl = offerConfig.getConversionServerUrl();
                    if (customServerUrl != null) {
                        extras = new HashMap<String, String>(1);
                        extras.put("conversionServerUrl", customServerUrl);
                    }

                    analyticsPostController.getAnalyticsPoster().logSessionStartEventWithData(extras);
                    offerActivationHandler.setAnalyticsPoster(analyticsPostController.getAnalyticsPoster());
                }
            }
            offerGUIController.offerDataUpdatedWithConfig(offerConfig);
        } catch (VeltenoDependencyException e) {
            throw e;
        } catch (Throwable e) {
            OffersLog.e("Offers", "Exception occurred in OfferDataUpdatedWithConfig: " + e);
        }

    }


    @Override
    public void OfferDownloaded(Offer offer) {
        // Offers that arrive after closeSession, when the list is null, are dropped.
        if (offersList != null) {
            offersList.add(offer);
        }
    }


    void displayActivationDialog(final OfferActivationHandler.DialogType dialogType, final Offer offer, final HashMap<String, Object> userInfo) {
        // Uses the activity saved by activateUIOverActivity as the dialog host.
        doDisplayActivationDialog(activityForOfferGui, dialogType, offer, userInfo);
    }

    void doDisplayActivationDialog(Activity activity, OfferActivationHandler.DialogType dialogType, Offer offer, final HashMap<String, Object> userInfo) {

        // A null offer, no saved activity, or any type other than the URL type throws before
        // anything is stored. The activity check reads the saved field, while the dialog is built
        // on the activity parameter.
        if (offer == null) {
            throw new IllegalArgumentException("No offer to display after dialog");
        }

        if (activityForOfferGui == null) {
            throw new IllegalStateException("No activity saved for dialog");
        }

        if (dialogType != OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL) {
            throw new IllegalArgumentException("Only URL dialog type supported");
        }

        offerToDisplayAfterActivationDialog = offer;
        offerActivationData = userInfo;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (dialogType == OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL) {
            builder
                    .setCancelable(true)
                    .setTitle("Open Web Page")
                    .setMessage("You are about to leave the game to view an offer in the web browser. Would you like to proceed?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            offerActivationHandler.activateOffer(offerToDisplayAfterActivationDialog, offerActivationData);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel and a back press both dismiss the dialog without activating the
                        // offer.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        AlertDialog alert = builder.create();

        OffersLog.d("Offers", "Showing activation dialog");
        alert.show();
    }

    @Override
    public void activateOfferWithIndex(Offer offer, Integer remoteIndex) {
        // A null or negative index throws. The index is passed on in the user info under "index".
        if (remoteIndex == null || remoteIndex < 0) {
            throw new IllegalArgumentException("Invalid index specified for offer");
        }

        HashMap<String, Object> userInfo = new HashMap<String, Object>(1);
        userInfo.put("index", remoteIndex);

        OffersLog.d("Offers", "Offer activated with [type " + offer.getType() + "][idx " + remoteIndex + "]");

        // The activation handler decides which kind of dialog is required
        OfferActivationHandler.DialogType activationDialogType = offerActivationHandler.isDialogRequiredForOffer(offer);
        // Any type other than NOT_REQUIRED goes through the dialog, where types other than the URL
        // type are rejected.
        if (activationDialogType != OfferActivationHandler.DialogType.DIALOG_TYPE_NOT_REQUIRED) {
            displayActivationDialog(activationDialogType, offer, userInfo);
        } else {
            offerActivationHandler.activateOffer(offer, userInfo);
        }

    }

    @Override
    public void offerWasReleasedWithIndex(Offer offer, Integer index) {
        // The GUI controller reports each released offer here. Its id joins the list that
        // remainingNewOffersToDisplay and hasOfferBeenDisplayed consult; the index is ignored.
        addOfferToDisplayedList(offer.getId().toString());
    }

    @Override
    public void annotationsClosedown() {
        // Releases static properties through the annotation utilities, keyed by the generated
        // subclass type.
        AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(this, OfferPrivateSession_.class);
    }

    @Override
    public void guiControllerWillTakeOverScreen() {
        // Asks the host to pause its own drawing while the offer GUI covers the screen; the resign
        // callback below restarts it.
        OfferSessionListener listener = offerSessionListener.get();
        if (listener != null) listener.pauseDrawing();
    }

    @Override
    public void guiControllerWillResignScreen() {
        OfferSessionListener listener = offerSessionListener.get();
        if (listener != null) listener.restartDrawing();
    }

    /**
     * Registers with the local broadcast manager for the "offerBackgroundLayerActive" action as
     * soon as it is constructed. It forwards matching intents to the session, which it reads
     * through a weak reference checked for null on each call. shutdown must be called to
     * unregister it.
     */
    class OfferPrivateSessionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent.getAction().equals("offerBackgroundLayerActive")) {
                if (owner.get() != null) owner.get().offerBackgroundChanged(intent);
            }
        }

        private WeakReference<OfferPrivateSession> owner = new WeakReference<OfferPrivateSession>(null);
        private Context context;

        public OfferPrivateSessionBroadcastReceiver(OfferPrivateSession owner, Context context) {
            super();
            this.owner = new WeakReference<OfferPrivateSession>(owner);
            this.context = context;

            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerBackgroundLayerActive"));
        }

        public void shutdown() {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
        }

    }

}
