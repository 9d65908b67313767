package com.velteno.liboffers.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewOpenGLImpl;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OfferGuiImpl implements ViewControllerDelegate, OfferGui {
    private static final String LOG_TAG = "OffersGUI";
    private static final Integer DEFAULT_MAXIMUM_NUMBEROFBUBBLES_TO_DISPLAY = 3;
    private static final Integer DEFAULT_MAXIMUM_NUMBEROFBUBBLES_TAP_TO_RELEASE = 1;
    /**
     * The release timings below are in seconds, matching calculateDelayTimeForRelease. The Handler
     * delays elsewhere are in milliseconds.
     */
    private static final double BUBBLE_AUTORELEASE_FIRSTBUBBLE_MINIMUM_DELAYTIME = 0.5;
    private static final double BUBBLE_AUTORELEASE_TIME = 1.1;
    private static final double BUBBLE_RELEASE_TIME = 5;

    private BubbleViewController offerGUIViewController;
    private HashMap<String, Object> offerInitialisationData;
    private OfferSession.OffersCorner cornerToDisplayFrom;
    private OfferSession.OffersFrameInterval frameInterval;
    private OfferSession.OffersUpdateMethod updateMethod;
    private boolean cornerBubbleVisible;
    private Context context;
    private OfferConfig offerConfig;

    private WeakReference<OfferGuiSession> offerGuiSession = new WeakReference<OfferGuiSession>(null);
    private WeakReference<OfferGuiDeactivateListener> deactivationListener = new WeakReference<OfferGuiDeactivateListener>(null);
    private OfferGuiTelemetryHandler offerGuiTelemetryHandler;
    private OfferGuiBroadcastReceiver receiver;

    /**
     * One record per released offer, with keys "offer", "timestamp" and "delay" in seconds. It
     * only grows, so it counts releases for the life of this object.
     */
    private List<HashMap<String, Object>> offersReleaseList = new ArrayList<HashMap<String, Object>>();

    public OfferGuiImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initialise(OfferConfig offerConfig, String themeName, OfferGuiSession offerGuiSession, OfferGuiTelemetryHandler telemetryHandler) {
        OffersLog.d(LOG_TAG, "initialise");

        if (offerGuiSession == null) {
            throw new IllegalArgumentException("No GUI session");
        }

        if (telemetryHandler == null) {
            throw new IllegalArgumentException("No telemetry handler");
        }

        // The theme is set before setupOfferInitialisationData, which reads its file from the
        // active theme.
        ThemeManager.getInstance().setTheme(themeName);

        // offerConfig may be null, and each getter below then falls back to its default.
        this.offerConfig = offerConfig;

        // Set the current session
        this.offerGuiSession = new WeakReference<OfferGuiSession>(offerGuiSession);

        // Store the telemetry handler
        this.offerGuiTelemetryHandler = telemetryHandler;

        // Initialise the default values
        this.cornerBubbleVisible = false;
        this.cornerToDisplayFrom = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
        this.frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
        this.updateMethod = OfferSession.OffersUpdateMethod.TIMER;
        setupOfferInitialisationData();
    }

    @Override
    public void offerDataUpdatedWithConfig(OfferConfig offerConfig) {
        OffersLog.d(LOG_TAG, "offerConfigUpdated");

        // A null config keeps the previous one, but the display check at the end still runs.
        if (offerConfig != null) {
            this.offerConfig = offerConfig;

            if (offerGUIViewController != null) {
                HashMap<String, Object> parameters = new HashMap<String, Object>(2);

                Boolean boolValue = this.offerConfig.getGreyBackground();
                if (boolValue != null) {
                    parameters.put("backgroundLayerEnabled", boolValue);
                }

                boolValue = this.offerConfig.getEnableGreyBackgroundAfterAutoRelease();
                if (boolValue != null) {
                    parameters.put("enableGreyBackgroundAfterAutoRelease", boolValue);
                }

                offerGUIViewController.parseProperties(parameters);
            }
        }

        determineIfAnyOffersShouldBeDisplayed();
    }

    @Override
    public OfferSession.OffersFrameInterval frameInterval() {
        return frameInterval;
    }

    @Override
    public void setFrameInterval(OfferSession.OffersFrameInterval offersFrameInterval) {
        this.frameInterval = offersFrameInterval;
    }

    @Override
    public OfferSession.OffersUpdateMethod updateMethod() {
        return this.updateMethod;
    }

    @Override
    public void setUpdateMethod(OfferSession.OffersUpdateMethod offersUpdateMethod) {
        this.updateMethod = offersUpdateMethod;
    }

    /**
     * Begin drawing over the specified <code>activity</code>
     *
     * @param activity            The <code>Activity</code> to draw the GUI over.
     * @param cornerToDisplayFrom The corner to display offers from.
     * @param frameInterval       The desired frequency at which to redraw the GUI.
     */
    @Override
    public void startDrawingOverActivity(Activity activity, OfferSession.OffersCorner cornerToDisplayFrom, OfferSession.OffersFrameInterval frameInterval) {
        OffersLog.d(LOG_TAG, "startDrawingOverActivity");

        // Registered with the application context and holding this object weakly, so the receiver
        // does not keep the activity alive. One started before is unregistered first.
        if (this.receiver != null) {
            this.receiver.shutdown();
        }
        this.receiver = new OfferGuiBroadcastReceiver(this, activity.getApplication());

        this.cornerToDisplayFrom = cornerToDisplayFrom;
        this.frameInterval = frameInterval;

        DeviceUtils.clearCacheData();

        // Identify the parts of the Offers GUI that the user already implemented
        boolean offerGUIWasSetupInLayout = false;
        // A controller declared in the layout is already in the view hierarchy, so it is not added
        // to the window again further down.
        this.offerGUIViewController = findOfferGUIViewController(activity);
        if (offerGUIViewController == null) {
            this.offerGUIViewController = createOfferGUIViewControllerInstance(activity);
        } else {
            offerGUIWasSetupInLayout = true;
        }

        // attach telemetry handler to the BubbleController
        this.offerGUIViewController.setTelemetryHandler(this.offerGuiTelemetryHandler);

        this.offerGUIViewController.setViewControllerDelegate(this);

        BubbleView offerGUIView = findOfferGUIView(activity);
        if (offerGUIView != null) {
            // let the view controller know that the view was found
            this.offerGUIViewController.onBubbleViewAdded(offerGUIView);
        } else {
            // Without a BubbleView declared in the layout, the controller is given an OpenGL view
            // class to create its own.
            this.offerGUIViewController.addBubbleViewFromClass(BubbleViewOpenGLImpl.class);
        }

        ((ViewController) offerGUIViewController).setFrameInterval(frameInterval);
        if (!offerGUIWasSetupInLayout) {
            addOfferGUIViewToActivity(activity);
        }

        this.offerGUIViewController.setVisibility(View.VISIBLE);

        // Update the properties of the GUI.
        HashMap<String, Object> parameters = new HashMap<String, Object>(2);

        if (this.offerConfig != null) {
            Boolean boolValue = this.offerConfig.getGreyBackground();
            if (boolValue != null) {
                parameters.put("backgroundLayerEnabled", boolValue);
            }

            boolValue = this.offerConfig.getEnableGreyBackgroundAfterAutoRelease();
            if (boolValue != null) {
                parameters.put("enableGreyBackgroundAfterAutoRelease", boolValue);
            }
        }

        // Called even with an empty map when there is no config. Each key is left out whenever its
        // config value is null.
        offerGUIViewController.parseProperties(parameters);

        // Now that we have initialised the bubble view for the activity,
        // check if there is an offer to display
        if (offerGUISessionOfferDataAvailable()) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one. The check is made only when the session already has data. Later
            // data comes in through offerDataUpdatedWithConfig, which runs the check itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    determineIfAnyOffersShouldBeDisplayed();
                }
            }, 100);
        }

        OffersLog.d(LOG_TAG, "Finished startDrawingOverActivity");
    }

    /**
     * Stop the GUI from drawing.
     */
    @Override
    public void pauseDrawing() {
        OffersLog.d(LOG_TAG, "pauseDrawing");

        if (offerGUIViewController != null) {
            ((ViewController) offerGUIViewController).setPaused(true);
        }
    }

    /**
     * Resume drawing the GUI.
     */
    @Override
    public void resumeDrawing() {
        OffersLog.d(LOG_TAG, "resumeDrawing");

        if (offerGUIViewController != null) {
            ((ViewController) offerGUIViewController).setPaused(false);
        }
    }

    /**
     * Deactivate the Offers GUI
     *
     * @param deactivateListener the listener to be called when deactivation complete
     * @param immediate          flag to determine if the session should be deactivated immediately
     *                           or after clean up
     */
    @Override
    public void deactivateUiWithListener(OfferGuiDeactivateListener deactivateListener, boolean immediate) {
        // A live listener in the weak reference marks a deactivation in progress, and
        // onViewControllerCleanupComplete nulls it. A null deactivateListener, or one already
        // garbage collected, leaves no mark, so a later call starts deactivation again.
        WeakReference<OfferGuiDeactivateListener> previousDeactivateListener = deactivationListener;
        if (previousDeactivateListener == null || previousDeactivateListener.get() == null) {
            OffersLog.d(LOG_TAG, "deactivateUiWithListener");
            this.deactivationListener = new WeakReference<OfferGuiDeactivateListener>(deactivateListener);

            // cleanup the broadcast receiver
            if (this.receiver != null) {
                this.receiver.shutdown();
                this.receiver = null;
            }

            // cleanup the gui
            if (immediate || offerGUIViewController == null) {
                // run the clean up (at once when no view controller is there to animate it)
                onViewControllerCleanupComplete();
            } else {
                offerGUIViewController.cleanup();
            }
        } else {
            OffersLog.d(LOG_TAG, "Offers GUI is already in the process of being deactivated");
        }
    }

    /**
     * Called by the view controller when cleanup complete
     */
    @Override
    public void onViewControllerCleanupComplete() {
        OffersLog.d(LOG_TAG, "onViewControllerCleanupComplete");

        // remove the view from parent
        if (offerGUIViewController != null) {
            // The view is removed and the controller dropped only when its parent is a ViewGroup.
            // Otherwise the controller is kept but hidden, which is why isUIActive also checks
            // visibility.
            ViewParent viewParent = ((View) offerGUIViewController).getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView((View) offerGUIViewController);
                offerGUIViewController = null;
            } else {
                offerGUIViewController.setVisibility(View.GONE);
            }
        }
        cornerBubbleVisible = false;

        // callback the listener that the operation is completed
        if (deactivationListener != null) {
            OfferGuiDeactivateListener listener = deactivationListener.get();
            if (listener != null)
                listener.deactivateUIComplete();
            // Cleared after the callback so a new deactivation can start.
            deactivationListener = null;
        }
    }

    @Override
    public void removeView() {
    }

    @Override
    public boolean isUIActive() {
        // After cleanup the controller may still be set but GONE, so being non-null alone does not
        // mean active.
        return this.offerGUIViewController != null && this.offerGUIViewController.getVisibility() == View.VISIBLE;
    }

    /*
     * Activity Lifecycle
     */

    /**
     * Persists offers SDK-specific objects in a <code>Bundle</code> that needs to be restored when app returns to foreground.
     *
     * @param activity The <code>Activity</code> that the SDK is currently active in.
     * @param bundle   The <code>Bundle</code> where the objects are to be persisted.
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        // Enums are stored by ordinal, so reordering or inserting constants changes what
        // onRestoreInstanceState restores. All three fields must be non-null here, which
        // initialise or an earlier restore ensures.
        bundle.putInt("offerUICorner", this.cornerToDisplayFrom.ordinal());
        bundle.putInt("offerUIFrameInterval", this.frameInterval.ordinal());
        bundle.putInt("offerUIUpdateMethod", this.updateMethod.ordinal());
    }

    /**
     * Restores SDK-specific objects from a <code>Bundle</code> when app returns to foreground.
     *
     * @param activity The <code>Activity</code> that the SDK is currently active in.
     * @param bundle   The <code>Bundle</code> where the objects are persisted.
     */
    @Override
    public void onRestoreInstanceState(Activity activity, Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, which maps to the first constant of each
        // enum.
        int cornerOrdinal = bundle.getInt("offerUICorner");
        int frameIntervalOrdinal = bundle.getInt("offerUIFrameInterval");
        int updateMethodOrdinal = bundle.getInt("offerUIUpdateMethod");
        this.cornerToDisplayFrom = OfferSession.OffersCorner.values()[cornerOrdinal];
        this.frameInterval = OfferSession.OffersFrameInterval.values()[frameIntervalOrdinal];
        this.updateMethod = OfferSession.OffersUpdateMethod.values()[updateMethodOrdinal];
    }

    /**
     * Handle the new screen orientation.
     *
     * @param activity         The current <code>Activity</code>.
     * @param configuration    The new configuration.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        // NO OP
    }

    /**
     * Pause the GUI when the activity is paused.
     */
    @Override
    public void onPause() {
        if (offerGUIViewController != null) {
            ((ViewController) offerGUIViewController).onPause();
        }
    }

    /**
     * Resume the GUI when the activity is resumed.
     */
    @Override
    public void onResume() {
        if (offerGUIViewController != null) {
            ((ViewController) offerGUIViewController).onResume();
        }
    }

    /*
     * Offer GUI Setup
     */

    /**
     * Called to determine if the developer has manually added the offers GUI to their XML layout; if not then this method returns a null pointer.
     * If the offer GUI cannot be found in the layout, it must be added programmatically, see also: createOfferGUIViewControllerInstance
     *
     * @param activity The current activity
     * @return Returns the OfferGUI view controller if there is one already in place in the layout,
     * otherwise returns null if the offer GUI view controller must be setup programatically
     */
    private BubbleViewController findOfferGUIViewController(Activity activity) {
        BubbleViewController viewController = null;

        try {
            Resources r = activity.getResources();
            // getIdentifier returns 0 when the id is not declared in the app. If a view with this
            // id is not a BubbleViewController, the cast throws ClassCastException, which the
            // catch absorbs, and null is returned.
            int id = r.getIdentifier("VeltenoBubbleViewController", "id", activity.getApplicationContext().getPackageName());
            viewController = (BubbleViewController) activity.findViewById(id);
        } catch (Throwable e) {
            OffersLog.w(LOG_TAG, "Exception occurred whilst checking for ViewController in layout: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return viewController;
    }

    /**
     * Creates the view controller used when none was found in the layout.
     *
     * @param activity The current activity
     * @return A new <code>BubbleViewControllerOpenGLImpl</code>
     */
    private BubbleViewController createOfferGUIViewControllerInstance(Activity activity) {
        return new BubbleViewControllerOpenGLImpl(activity.getApplication());
    }

    /**
     * Finds the GUI <code>View</code> the user may have implemented in their layout.
     *
     * @param activity The current <code>Activity</code>.
     * @return Returns the <code>View</code> for the GUI if one is found in the layout,
     * otherwise returns null if the view must be setup programatically.
     */
    private BubbleView findOfferGUIView(Activity activity) {
        BubbleView view = null;

        try {
            Resources r = activity.getResources();
            // Same lookup as findOfferGUIViewController, here for the BubbleView id.
            int id = r.getIdentifier("VeltenoBubbleView", "id", activity.getApplicationContext().getPackageName());
            view = (BubbleView) activity.findViewById(id);
        } catch (Throwable e) {
            OffersLog.e(LOG_TAG, "Exception occurred whilst checking for View in layout: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Adds the offer GUI view controller to the activity. This method is only called from <code>startDrawingOverActivity</code>
     * if the user hasn't already implemented the offer GUI in their xml layout.
     *
     * @param activity The current activity
     */
    private void addOfferGUIViewToActivity(Activity activity) {
        // The controller is added as a content view filling the whole window in both directions,
        // over the activity's own layout.
        OffersLog.d(LOG_TAG, "addOfferGUIViewToActivity: " + activity.toString(), true, true);

        // Add the OfferGUIViewController to the programmatically specified Activity given when calling startDrawingOverActivity
        activity.getWindow().addContentView((View) offerGUIViewController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /*
     * Delegate methods
     */


    /**
     * Override this method to specify the maximum number of offers - when this number is reached, no further offers will be displayed until this number falls.
     * The default number is 3.
     *
     * @return
     */
    public int maximumNumberOfOffersToDisplay() {
        // A config value replaces the default with no lower bound, unlike the tap count below.
        int count = DEFAULT_MAXIMUM_NUMBEROFBUBBLES_TO_DISPLAY;
        if (offerConfig != null) {
            count = offerConfig.getNumberOfOffers().intValue();
        }
        return count;
    }

    /**
     * Override this method to specify the number of offers to release from the corner on a tap. Note that the tap is required to release these offers, i.e. they are not auto-released.
     * The default number is 1.
     *
     * @return
     */
    public int numberOfOffersToReleaseFromTheCorner() {
        int count = DEFAULT_MAXIMUM_NUMBEROFBUBBLES_TAP_TO_RELEASE;
        if (offerConfig != null) {
            count = offerConfig.getNumberOfOffersCornerTap().intValue();
        }
        // Clamped to at least 1, so a zero or negative config value still releases one offer on a
        // tap. showNextOffer relies on this.
        return Math.max(count, 1);
    }

    /**
     * Override this method to specify the number of offers that should be released by default when the GUI is first displayed. Note that these offers will be auto-released.
     * The default number is zero.
     *
     * @return
     */
    public int numberOfOffersToAutoRelease() {
        int count = 0;
        if (offerConfig != null) {
            count = offerConfig.getNumberOfOffersAutoReleased().intValue();
        }
        return count;
    }

    /**
     * Should offers be released in order
     *
     * @return
     */
    public boolean releaseOffersInOrder() {
        boolean releaseInOrder = false;
        if (offerConfig != null) {
            releaseInOrder = offerConfig.getEnforceOrder().booleanValue();
        }
        return releaseInOrder;
    }

    /**
     * Returns the number of new offers remaining to display in the session.
     *
     * @return The number of new offers as an <code>int</code>.
     */
    public int numberOfNewOffersToDisplay() {
        return offerGUISessionRemainingNewOffersToDisplay();
    }

    /**
     * Override this method to specify the scale factor for the offer bubble.
     * The default value is <code>1.0</code> or <code>100%</code>.
     *
     * @return
     */
    public float sizeScaleFactor() {
        float scaleFactor = 1.0f;
        if (offerConfig != null) {
            scaleFactor = offerConfig.getBubbleSizeAdjust().floatValue();
        }
        return scaleFactor;
    }

    /**
     * Override this method to specify the corner offset scale factor to move the bubble into the corner of the screen.
     * The default value is <code>1.0</code> or <code>100%</code>.
     *
     * @return
     */
    public float cornerOffsetScaleFactor() {
        float scaleFactor = 1.0f;
        if (offerConfig != null) {
            scaleFactor = offerConfig.getCornerPositionAdjust().floatValue();
        }
        return scaleFactor;
    }

    /**
     * Sets up the offer GUI initialisation data: default values first, then replaced by the data
     * loaded from the active theme when that succeeds.
     */
    private void setupOfferInitialisationData() {
        // Default offer initialisation data
        setupOfferInitialisationDataWithDefaults();
        // The theme data replaces the defaults wholesale rather than merging. If loading throws,
        // the defaults stay.
        loadOfferInitialisationData();
    }

    /**
     * Sets up offer initialisation data using default values.
     */
    private void setupOfferInitialisationDataWithDefaults() {
        HashMap<String, Object> defaultData = new HashMap<String, Object>(26);

        defaultData.put("image", "bubble_bg.png");
        defaultData.put("reflection", "bubble_fg.png");
        defaultData.put("popSprayImage", "pop_particle.png");
        defaultData.put("popSplashImage", "pop_splash.png");
        defaultData.put("cornerHighlightImage", "bubble_highlight.png");
        defaultData.put("reflectionsEnabled", Boolean.TRUE);

        defaultData.put("size", 128.0f);
        defaultData.put("speed", 30.0f);
        defaultData.put("rotationRateZ", 4.0f);
        defaultData.put("releaseSpeed", 1000.0f);
        defaultData.put("releaseAngle", 45.0f);

        // the offer icon - displayed in the centre of the offer
        defaultData.put("iconScale", 0.65f);

        // the pulse effect for the icon at the corner
        defaultData.put("cornerPulseIconEnabled", Boolean.TRUE);
        defaultData.put("cornerPulseIconTimer", 5.0f);
        defaultData.put("cornerPulseIconCount", 2);

        // Controls on the floating algorithm of the bubbles
        defaultData.put("floatingPopMethod", 1);

        // Wobble amplitude and frequency for movement
        defaultData.put("floatingWobbleXAmplitude", 10.25f);
        defaultData.put("floatingWobbleXFrequency", 2.25f);
        defaultData.put("floatingWobbleYAmplitude", 8.75f);
        defaultData.put("floatingWobbleYFrequency", 4.75f);

        // How much the collision to node deviation should be
        defaultData.put("collisionToNodeAmplitude", 5.0f);

        // The strength of which the collision to node occurs
        defaultData.put("collisionToNodeFrequency", 50.0f);

        // How much the speed of the bubble should gradually slow from a release velocity
        defaultData.put("floatingSpeedDampen", 0.90f);

        // Enable angle change
        defaultData.put("floatingAngleChangeEnabled", Boolean.TRUE);

        // Angle change that occurs to the rotation direction
        defaultData.put("floatingAngleChange", 35.0f);
        defaultData.put("floatingAngleChangeTime", 1.0f);

        offerInitialisationData = defaultData;
    }

    /**
     * Loads offer initialisation data from the currently activated theme.
     */
    private void loadOfferInitialisationData() {
        try {
            // if the running device is not a tablet, then use the data/layout directory; otherwise use the data/layout-large directory
            String dataLayoutFolder = "data/layout";
            // Tablets read from data/layout-large and other devices from data/layout.
            if (DeviceUtils.isRunningOnTabletDevice(context).booleanValue()) {
                dataLayoutFolder = "data/layout-large";
            }
            // Load from the appropriate 'data/layout' directory the file 'bubble.xml'
            offerInitialisationData = offerInitialisationDataFromFile("bubble.xml", dataLayoutFolder);
        } catch (Exception exc) {
            // Any failure, including the missing-theme IllegalStateException, is logged and leaves
            // the current data in place.
            OffersLog.e("Offers", "Failed to load initialisation data from theme");
            OffersLog.e("Offers", "Error: " + exc.getLocalizedMessage());
            exc.printStackTrace();
        }
    }

    /**
     * Builds a bubble initialisation data <code>HashMap</code> from a file in the active theme.
     *
     * @param fileName                Name of the theme file to load initialisation data from.
     * @param initialisationDataPath Path (folder) that the fileName is located under in the active theme.
     * @return Returns a <code>HashMap</code> representing the loaded initialisation data.
     */
    private HashMap<String, Object> offerInitialisationDataFromFile(String fileName, String initialisationDataPath) {
        Theme theme = ThemeManager.getInstance().activeTheme();
        if (theme == null) {
            throw new IllegalStateException("Failed to get active bundle when trying to load offer initialisation data");
        }
        return theme.hashMapWithContentsOfXMLFile(fileName, context, initialisationDataPath);
    }

    /*
     * Offer GUI interface
     */

    /**
     * Called when an offer is activated.
     */
    public void offerActivated(Intent intent) {
        // Wait before checking whether any offers should be displayed
        new Handler().postDelayed(new Runnable() {
            public void run() {
                determineIfAnyOffersShouldBeDisplayed();
            }
        }, 2000);
    }

    /**
     * Called when an offer screen has been closed
     *
     * @param intent The intent that contains the offer id and configuration data
     */
    public void offerClosed(Intent intent) {
        // Note: There is a small delay in popping in a new offers bubble immediately after the user closes the offer screen
        new Handler().postDelayed(new Runnable() {
            public void run() {
                determineIfAnyOffersShouldBeDisplayed();
            }
        }, 500);
    }

    /**
     * Shows the next offer if one is available and attempts to release another if there are still ones available to display
     *
     * @param intent The intent that contains the offer id and configuration data
     */
    public void showNextOffer(Intent intent) {
        OffersLog.d(LOG_TAG, "showNextOffer");
        removeBadgeNotification();
        final int numberOfOffersFromCornerTap = numberOfOffersToReleaseFromTheCorner();
        // With ordering enforced, nothing is released unless the whole tap count is ready in
        // order. Otherwise this always proceeds, and single releases may still be refused by
        // canReleaseOfferAsCornerTap.
        if (releaseOffersInOrder() ? offerGUISessionAreOffersAvailableAndReadyInOrderWithCount(numberOfOffersFromCornerTap) : true) {
            // Cleared before releasing, so the tap release below is not refused because of the
            // corner bubble that was just tapped.
            cornerBubbleVisible = false;
            double delay = 0;
            // The tap count is at least 1, so index is never negative. With a count of 3 and no
            // earlier release, two offers go out as auto-release at 0.5 and 1.6 s and the tap
            // offer follows at 2.7 s. With a count of 1 the tap offer goes at once.
            int index = numberOfOffersFromCornerTap - 1;
            if (index > 0) {
                // release the remaining offers as auto-release offers first, then the corner tap offer after them
                delay = attemptReleaseOfAutoReleaseOffers(index);
            }
            attemptReleaseOfCornerTapOfferAfterDelay(delay);
        }
    }

    /**
     * Updates the badge notification for the offer that triggered the show-badge-notification event if it has not already been displayed
     *
     * @param intent The intent that contains the offer id and configuration data
     */
    public void showBadgeNotification(Intent intent) {
        String offerId = intent.getStringExtra("offerid");
        updateBadgeNotificationForOffer(offerId);
    }

    /**
     * Returns the seconds to wait so a new release keeps at least delayTime after the previous
     * release's own intro delay. Example: the last release had delay 0.5 and happened 0.3 s ago.
     * With delayTime 1.1 the result is 0.5 + 1.1 - 0.3 = 1.3. Once more than 1.6 s have passed the
     * result is 0. With no previous release the input is ignored and 0 is returned.
     */
    private double calculateDelayTimeForRelease(double delayTime) {
        // Determine if a delay is required between offer releases, and if so How long before this offer is to be released
        if (offersReleaseList.size() > 0) {
            HashMap<String, Object> lastOfferReleaseData = offersReleaseList.get(offersReleaseList.size() - 1);
            if (lastOfferReleaseData != null) {
                Date lastOfferReleasedDate = (Date) lastOfferReleaseData.get("timestamp");
                double lastOfferDelayTime = ((Double) lastOfferReleaseData.get("delay")).doubleValue();
                // Date.getTime() is in milliseconds, so dividing by 1000.0 gives seconds, the same
                // unit as the stored delays.
                double timeSinceLastRelease = ((new Date()).getTime() - lastOfferReleasedDate.getTime()) / 1000.0;
                OffersLog.d(LOG_TAG, "Time since last release: " + timeSinceLastRelease);
                if (timeSinceLastRelease > lastOfferDelayTime + delayTime) {
                    delayTime = 0.0;
                } else {
                    delayTime = lastOfferDelayTime + delayTime - timeSinceLastRelease;
                }
                return delayTime;
            }
        }
        return 0.0;
    }


    final void determineIfAnyOffersShouldBeDisplayed() {
        OffersLog.d(LOG_TAG, "determineIfAnyOffersShouldBeDisplayed");
        // Delayed runnables from startDrawingOverActivity, offerActivated and offerClosed can fire
        // after cleanup has nulled the controller.
        if (offerGUIViewController == null) {
            OffersLog.d(LOG_TAG, "No view controller setup when trying to determine if any bubbles should be displayed");
            return;
        }
        try {
            // If the current number of bubbles on screen is less than the maximum number of bubbles allowed...
            if (offerGUIViewController.numberOfBubblesActive() < (maximumNumberOfOffersToDisplay())) {
                // Determine the number of auto-released offers that should still be displayed
                int autoReleasedCount = numberOfOffersToAutoRelease() - offersReleaseList.size();

                if (autoReleasedCount > 0) {
                    // Check that there is an auto-release queue due to display..
                    if (releaseOffersInOrder() ? offerGUISessionAreOffersAvailableAndReadyInOrderWithCount(autoReleasedCount) : true) {
                        int releasedBefore = offersReleaseList.size();
                        attemptReleaseOfAutoReleaseOffers(autoReleasedCount);
                        // Checked again only after a release. With no offer ready, the next data
                        // update or closed offer runs the check.
                        if (offersReleaseList.size() > releasedBefore) {
                            (new Handler()).post(new Runnable() {
                                public void run() {
                                    determineIfAnyOffersShouldBeDisplayed();
                                }
                            });
                        }
                    }
                } else if (releaseOffersInOrder() ? offerGUISessionAreOffersAvailableAndReadyInOrderWithCount(1) : true) {
                    // A corner-tap offer waits BUBBLE_RELEASE_TIME after the previous release's
                    // delay. Example: previous delay 0.5, released 1 s ago, gives 0.5 + 5 - 1 =
                    // 4.5 s.
                    attemptReleaseOfCornerTapOfferAfterDelay(calculateDelayTimeForRelease(BUBBLE_RELEASE_TIME));
                }
            } else {
                OffersLog.d(LOG_TAG, "Max number of offers to display reached");
            }
        } catch (Throwable exc) {
            OffersLog.e(LOG_TAG, "Exception occurred when trying to determine the next offers to show - " + exc);
            exc.printStackTrace();
        }
    }

    /**
     * Spaces the releases BUBBLE_AUTORELEASE_TIME apart. The first starts at the 0.5 s minimum
     * plus any gap still owed to the last release. With no earlier release and numberOfOffers 3
     * the delays are 0.5, 1.6 and 2.7, and 3.8 is returned as the slot after the last one. The
     * start is computed once, before any of these releases is recorded.
     */
    private double attemptReleaseOfAutoReleaseOffers(Integer numberOfOffers) {
        double delayTime = BUBBLE_AUTORELEASE_FIRSTBUBBLE_MINIMUM_DELAYTIME + calculateDelayTimeForRelease(BUBBLE_AUTORELEASE_TIME);
        for (int i = 0; i < numberOfOffers.intValue(); i++) {
            attemptReleaseOfAutoReleasedOfferAfterDelay(delayTime);
            // Advances even when the release above was refused, so later slots keep their place
            // relative to the start.
            delayTime += BUBBLE_AUTORELEASE_TIME;
        }
        return delayTime;
    }

    private void attemptReleaseOfAutoReleasedOfferAfterDelay(double delayTime) {
        OffersLog.d(LOG_TAG, "Attempting to release auto-release offer with " + delayTime + " seconds delay");
        if (canReleaseOfferAsCornerTap(false)) {
            releaseNextOfferAsCornerTap(false, delayTime);
        } else {
            OffersLog.d(LOG_TAG, "Unable to release auto-release offer yet");
        }
    }

    private void attemptReleaseOfCornerTapOfferAfterDelay(double delayTime) {
        OffersLog.d(LOG_TAG, "Attempting to release corner tap offer with " + delayTime + " seconds delay");
        if (canReleaseOfferAsCornerTap(true)) {
            releaseNextOfferAsCornerTap(true, delayTime);
        } else {
            OffersLog.d(LOG_TAG, "Unable to release corner tap offer yet");
        }
    }

    /**
     * Requires offerGUIViewController to be set. An auto-release (tap false) ignores the corner
     * bubble. Only a tap release is refused while one is already in the corner.
     */
    private boolean canReleaseOfferAsCornerTap(boolean tap) {
        boolean permitted = true;
        // Ensure that the maximum number of offers hasn't been reached...
        if (offerGUIViewController.numberOfBubblesActive() < maximumNumberOfOffersToDisplay()) {
            // Ensure that there is offer data that can now be displayed..
            if (offerGUISessionOfferDataAvailable()) {
                // Ensure that a corner tap-to-release offer cannot be shown if there is already one in the corner
                if (tap && cornerBubbleVisible) {
                    OffersLog.d(LOG_TAG, "Corner offer already visible when trying to release another corner tap offer");
                    permitted = false;
                }
            } else {
                OffersLog.d(LOG_TAG, "No more offers to display when trying to release");
                permitted = false;
            }
        } else {
            OffersLog.d(LOG_TAG, "Max number of offers to display reached when trying to release");
            permitted = false;
        }
        return permitted;
    }

    /**
     * The filter carries the ids of every offer released so far by this object, so the session can
     * skip them.
     */
    private void releaseNextOfferAsCornerTap(Boolean tap, double delayTime) {
        OffersLog.d(LOG_TAG, "Releasing offer: [" + tap + "][" + delayTime + "]");
        // Get the next offer from the list to display (including a duplicate filter)
        Offer offer = offerGUISessionNextOfferDataFromListUsingFilter(buildOffersReleasedFilterArray());
        if (offer != null) {
            releaseOffer(offer, delayTime, tap);
            // The record is added even if releaseOffer failed inside its own catch. Its timestamp
            // and delay feed calculateDelayTimeForRelease, and its offer feeds the duplicate
            // filter.
            Date currentDate = new Date();
            HashMap<String, Object> offerReleaseData = new HashMap<String, Object>(3);
            offerReleaseData.put("offer", offer);
            offerReleaseData.put("timestamp", currentDate);
            offerReleaseData.put("delay", delayTime);
            offersReleaseList.add(offerReleaseData);
            // Marks the corner as taken until the next showNextOffer or cleanup clears it.
            if (tap) {
                cornerBubbleVisible = true;
            }
        } else {
            OffersLog.d(LOG_TAG, "Offer data available but no offer ready for release");
        }
    }

    private ArrayList<String> buildOffersReleasedFilterArray() {
        ArrayList<String> filterArray = new ArrayList<String>(offersReleaseList.size());
        for (HashMap<String, Object> offerReleaseData : offersReleaseList) {
            Offer offer = (Offer) offerReleaseData.get("offer");
            if (offer != null) {
                filterArray.add(offer.getId().toString());
            }
        }
        return filterArray;
    }

    private void releaseOffer(Offer offer, double delayTime, boolean tap) {
        OffersLog.d(LOG_TAG, "releaseOffer");
        try {
            // A per-offer copy, so the keys added below never enter the shared initialisation
            // data. The values themselves are shared, not deep-copied.
            HashMap<String, Object> offerInitialisationDataCopy = new HashMap<String, Object>(offerInitialisationData);
            // only set the attribute when it is "true"
            if (tap) {
                offerInitialisationDataCopy.put("tapToRelease", tap);
            }
            offerInitialisationDataCopy.put("introDelayTime", delayTime);
            offerInitialisationDataCopy.put("corner", cornerToDisplayFrom);
            offerInitialisationDataCopy.put("sizeScaleFactor", sizeScaleFactor());
            offerInitialisationDataCopy.put("cornerOffsetScaleFactor", cornerOffsetScaleFactor());
            // add the offer session to the data so the view can get the offer data
            offerInitialisationDataCopy.put("guiSession", offerGuiSession.get());
            offerInitialisationDataCopy.put("telemetryHandler", offerGuiTelemetryHandler);
            offerGUIViewController.updateBubbleViewForOffer(offer, offerInitialisationDataCopy);
        } catch (Throwable e) {
            OffersLog.d(LOG_TAG, "Error when trying to release the next offer");
            e.printStackTrace();
        }
    }

    /**
     * Removes the badge notification
     */
    private void removeBadgeNotification() {
        offerGUIViewController.removeBadgeNotification();
    }

    /**
     * Updates or 'pops' in the badge notification if one isn't already displayed
     *
     * @param offerId The id for the offer that triggered the show-badge-notification event
     */
    private void updateBadgeNotificationForOffer(String offerId) {
        // Determine whether a badge notification should be shown to indicate that offers are available...
        int activeBubbles = offerGUIViewController.numberOfBubblesActive();
        // Example: with a maximum of 3 and 2 bubbles active this gives 3 - 2 + 1 = 2. The value is
        // then capped by the new offers left in the session.
        int newOffersAvailable = maximumNumberOfOffersToDisplay() - activeBubbles + 1;

        // if there are not as many offers available as indicated by the active bubbles, show the amount of offers available instead
        if (numberOfNewOffersToDisplay() < newOffersAvailable) {
            newOffersAvailable = numberOfNewOffersToDisplay();
        }

        if (newOffersAvailable > 0) {
            // check if the offer that has been updated in the session has already been displayed.
            if (!offerGUISessionHasOfferBeenDisplayed(offerId)) {
                HashMap<String, Object> badgeNotificationProperties = new HashMap<String, Object>(2);
                badgeNotificationProperties.put("identifier", "update");
                badgeNotificationProperties.put("corner", cornerToDisplayFrom);
                badgeNotificationProperties.put("text", Integer.toString(newOffersAvailable));
                offerGUIViewController.updateBadgeNotification(badgeNotificationProperties);
            }
        }
    }

    /**
     * Check whether this offer has been already displayed
     *
     * @param offerId The offer id to check against
     * @return Boolean indication as to whether this offer has already been successfully displayed
     */
    private Boolean offerGUISessionHasOfferBeenDisplayed(String offerId) {
        OfferGuiSession session = this.offerGuiSession.get();
        return session != null ? session.hasOfferBeenDisplayed(offerId) : false;
    }

    /**
     * @return The number of new offers remaining to display in the session
     */
    private Integer offerGUISessionRemainingNewOffersToDisplay() {
        OfferGuiSession session = this.offerGuiSession.get();
        return session != null ? session.remainingNewOffersToDisplay() : 0;
    }

    /**
     * @param offerReleaseFilterArray The array of offer ids to filter out the next ready offer
     * @return The next offer ready to display
     */
    private Offer offerGUISessionNextOfferDataFromListUsingFilter(ArrayList<String> offerReleaseFilterArray) {
        OfferGuiSession session = this.offerGuiSession.get();
        return session != null ? session.nextOfferDataFromListUsingFilter(offerReleaseFilterArray) : null;
    }

    /**
     * @return True if an offer is available for display
     */
    private boolean offerGUISessionOfferDataAvailable() {
        OfferGuiSession session = this.offerGuiSession.get();
        return session != null ? session.offerDataAvailable() : false;
    }

    /**
     * @param numberOfOffers The number of offers to be displayed
     * @return True if corresponding offers are ready in the correct order
     */
    private boolean offerGUISessionAreOffersAvailableAndReadyInOrderWithCount(int numberOfOffers) {
        ArrayList<String> offerReleaseFilterArray = buildOffersReleasedFilterArray();
        OfferGuiSession session = this.offerGuiSession.get();
        return session != null ? session.areOffersWithCountReadyInOrder(numberOfOffers, offerReleaseFilterArray) : false;
    }


    /**
     * Used to listen to offer broadcasting events
     * <code>BroadcastReceiver</code>.
     */
    class OfferGuiBroadcastReceiver extends BroadcastReceiver {

        /**
         * Weak so a registered receiver does not keep the GUI object alive. Once that object is
         * collected, broadcasts are ignored.
         */
        private WeakReference<OfferGuiImpl> owner = new WeakReference<OfferGuiImpl>(null);
        private Context context;

        public OfferGuiBroadcastReceiver(OfferGuiImpl owner, Context context) {
            this.owner = new WeakReference<OfferGuiImpl>(owner);
            this.context = context;

            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("shownextoffer"));
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("activateoffer"));
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("closeoffer"));
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("showbadgenotification"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("shownextoffer")) {
                OfferGuiImpl theOwner = owner.get();
                if (theOwner != null) {
                    theOwner.showNextOffer(intent);
                }

            } else if (action.equals("activateoffer")) {
                OfferGuiImpl theOwner = owner.get();
                if (theOwner != null) {
                    theOwner.offerActivated(intent);
                }

            } else if (action.equals("closeoffer")) {
                OfferGuiImpl theOwner = owner.get();
                if (theOwner != null) {
                    theOwner.offerClosed(intent);
                }

            } else if (action.equals("showbadgenotification")) {
                OfferGuiImpl theOwner = owner.get();
                if (theOwner != null) {
                    theOwner.showBadgeNotification(intent);
                }
            }
        }

        public void shutdown() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
