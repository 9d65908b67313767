/*
 * Drives the OpenGL bubble interface for offers. Public methods, called from outside the GL thread
 * or through the broadcast receiver created in initialise, wrap their arguments in runnables
 * queued on the GL view, and the matching OnGLThread methods then create, message or release
 * scenegraph nodes. A floating-offer counter rises on each release and falls on each removal, and
 * it decides when the translucent background layer is switched on or off; each switch is announced
 * as an offerBackgroundLayerActive local broadcast. update advances the shared scenegraph and
 * rebuilds the projection matrix that openGLViewDrawInRect draws with. Cleanup releases the shared
 * singletons on the GL thread before telling the delegate on the UI thread.
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.velteno.liboffers.gui.bubblegui.badgenode.opengl.BadgeNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLViewController;
import com.velteno.liboffers.gui.renderer.opengl.ShaderProgramManager;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl.EmitterNodeOpenGLImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@SuppressWarnings("unused")
public class BubbleViewControllerOpenGLImpl extends OpenGLViewController implements BubbleViewController {
    private static final String LOG_TAG = "OffersBubbleViewController";

    /**
     * Counts offers released but not yet removed. It is changed only inside GL-thread runnables,
     * and the background layer is deactivated when it falls back to zero.
     */
    private int numberOfOffersFloating;
    private boolean backgroundLayerEnabled;
    /**
     * When set, a release of type cornerTap turns the grey background on even if
     * backgroundLayerEnabled was false.
     */
    private boolean enableGreyBackgroundAfterAutoRelease;
    WeakReference<ViewControllerDelegate> vcDelegate = new WeakReference<ViewControllerDelegate>(null);

    private BubbleViewControllerBroadcastReceiver receiver;
    /**
     * Index given to the next bubble created. It grows by one per bubble and is reset only by
     * initialise.
     */
    private int offerDisplayIndex;
    private OfferGuiTelemetryHandler offerGuiTelemetryHandler;
    /**
     * Column-major 4x4 orthographic projection, filled in by update and read by
     * openGLViewDrawInRect.
     */
    private float[] projectionMatrix = new float[16];


    public BubbleViewControllerOpenGLImpl(Context context) {
        super(context);
    }
    public BubbleViewControllerOpenGLImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets the counters and flags, then creates the broadcast receiver, so offer broadcasts
     * reach this controller only after this call.
     */
    @Override
    public void initialise() {
        super.initialise();
        numberOfOffersFloating = 0;
        backgroundLayerEnabled = false;
        enableGreyBackgroundAfterAutoRelease = false;
        offerDisplayIndex = 0;
        receiver = new BubbleViewControllerBroadcastReceiver(this, this.getContext());
    }

    @Override
    public void addBubbleViewFromClass(Class<?> openGLClass) {
        OffersLog.d(LOG_TAG, "addBubbleViewFromClass: " + openGLClass);
        super.addOpenGLViewFromClass(openGLClass);
        checkScenegraphState();
    }

    @Override
    public void onBubbleViewAdded(BubbleView view) {
        OffersLog.d(LOG_TAG, "onBubbleViewAdded: " + view);
        super.onOpenGLViewAdded((OpenGLView) view);
        checkScenegraphState();
    }

    /**
     * The scenegraph is a shared singleton, so a scene left over from an earlier GUI shows up in
     * this count. The texture and shader managers are released together with it.
     */
    private void checkScenegraphState() {
        int numNodes = Scenegraph.getInstance().numberOfNodesInScene();
        if (numNodes > 0) {
            OffersLog.w(LOG_TAG, "Scenegraph has " + numNodes + " nodes active during GUI creation");
            // Release the leftover scene on the GL thread
            this.getOpenGLView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    OffersLog.d(LOG_TAG, "Resetting scene");
                    Scenegraph.releaseInstance();
                    TextureManager.releaseInstance();
                    ShaderProgramManager.releaseInstance();
                }
            });
        }
    }

    /**
     * Unlike the no-argument initialise, this overload only applies properties and creates no
     * receiver.
     */
    public void initialise(HashMap<String, Object> parameters) {
        this.parseProperties(parameters);
    }

    /**
     * Each key is optional, and a missing key or an unchanged value leaves the field alone. A
     * value that is not a Boolean makes the cast throw ClassCastException.
     */
    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        Boolean boolVal;
        boolVal = (Boolean)properties.get("backgroundLayerEnabled");
        if (boolVal != null && boolVal != backgroundLayerEnabled) {
            backgroundLayerEnabled = boolVal;
            if (this.getOpenGLView() != null) {
                // The view may not exist yet, in which case only the field is stored.
                this.getOpenGLView().setBackgroundLayerEnabled(backgroundLayerEnabled);
            }
        }
        boolVal = (Boolean)properties.get("enableGreyBackgroundAfterAutoRelease");
        if (boolVal != null && boolVal != enableGreyBackgroundAfterAutoRelease) {
            enableGreyBackgroundAfterAutoRelease = boolVal;
        }
    }

    /**
     * Works in two hops: the releases run on the GL thread, and the delegate callback is then
     * posted back to this view's UI thread. The delegate therefore hears of completion only after
     * the singletons have been released.
     */
    @Override
    public void cleanup() {
        OffersLog.d(LOG_TAG, "cleanup");
        this.getOpenGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                doCleanupOnGLThread();
                BubbleViewControllerOpenGLImpl.this.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewControllerDelegate delegate = vcDelegate.get();
                        if (delegate != null) {
                            delegate.onViewControllerCleanupComplete();
                        }
                    }
                });
            }
        });
    }

    protected void doCleanupOnGLThread() {
        OffersLog.d(LOG_TAG, "doCleanupOnGLThread");
        OpenGLView view = this.getOpenGLView();

        // The singletons are released between bindContext and unbindContext, so the GL objects
        // they free belong to the bound context. The view itself is cleaned up only after
        // unbinding.
        view.bindContext();
        ThemeManager.releaseInstance();
        Scenegraph.releaseInstance();
        TextureManager.releaseInstance();
        ShaderProgramManager.releaseInstance();
        view.unbindContext();

        view.cleanup();
        super.doCleanup();
    }

    @Override
    public void offerReleased(Intent releaseDetails) {
        OffersLog.d(LOG_TAG, "offerReleased");
        // Only the release type is copied out of the intent, so the queued runnable carries a
        // plain map rather than the intent.
        final HashMap<String, Object> notificationData = new HashMap<String, Object>(2);

        String releaseType = releaseDetails.getStringExtra("releaseType");
        if (releaseType != null) {
            notificationData.put("releaseType", releaseType);
        }

        this.getOpenGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                doOfferReleasedOnGLThread(notificationData);
            }
        });
    }


    final void doOfferReleasedOnGLThread(HashMap<String, Object> parameters) {
        OffersLog.d(LOG_TAG, "doOfferReleasedOnGLThread");
        // Grey background is forced only when the auto-release option is on, the layer was not
        // already enabled, and the release type is exactly cornerTap.
        boolean enableGreyBackground = false;
        if (enableGreyBackgroundAfterAutoRelease && !backgroundLayerEnabled) {
            String releaseType = (String)parameters.get("releaseType");
            if (releaseType != null && releaseType.compareTo("cornerTap") == 0) {
                enableGreyBackground = true;
            }
        }

        numberOfOffersFloating++;
        OffersLog.d(LOG_TAG, "Number of offers floating =  " + numberOfOffersFloating);

        // After the increment this condition holds unless the count was below -1 beforehand.
        if (numberOfOffersFloating > 0) {
            // Worked example: with the layer inactive, the first release (count 0 to 1) activates
            // the layer. If the layer is enabled, it fades toward half-transparent black (alpha
            // 128 of 255), and active=true is broadcast. Later releases take the else branch,
            // which only turns on the grey background when a cornerTap calls for it.
            if (this.getOpenGLView().isBackgroundLayerActive() == false) {
                if (enableGreyBackground) {
                    backgroundLayerEnabled = true;
                    this.getOpenGLView().setBackgroundLayerEnabled(true);
                }
                if (backgroundLayerEnabled) {
                    this.getOpenGLView().setTargetBackgroundColour(Color.argb(128, 0, 0, 0));
                }
                this.getOpenGLView().setBackgroundLayerActive(true);

                // Broadcast the background layer state
                Intent msg = new Intent("offerBackgroundLayerActive");
                msg.putExtra("active", this.getOpenGLView().isBackgroundLayerActive());
                LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(msg);
            } else {
                if (enableGreyBackground && (backgroundLayerEnabled == false)) {
                    backgroundLayerEnabled = true;
                    this.getOpenGLView().setBackgroundLayerEnabled(true);
                    this.getOpenGLView().setTargetBackgroundColour(Color.argb(128, 0, 0, 0));
                }
            }
        }
    }

    @Override
    public void offerRemoved(Intent intent) {
        OffersLog.d(LOG_TAG, "offerRemoved");
        this.getOpenGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                doOfferRemovedOnGLThread();
            }
        });
    }

    final void doOfferRemovedOnGLThread() {
        OffersLog.d(LOG_TAG, "doOfferRemovedOnGLThread");
        // Each removal undoes one release counted in doOfferReleasedOnGLThread.
        numberOfOffersFloating--;

        OffersLog.d(LOG_TAG, "Number of offers floating =  " + numberOfOffersFloating);

        // Example: after two releases the count is 2. The first removal leaves 1 and changes
        // nothing. The second removal reaches 0, fades the background to fully transparent if it
        // is enabled, deactivates the layer and broadcasts active=false. A count that goes below
        // zero never matches.
        if (numberOfOffersFloating == 0 && this.getOpenGLView().isBackgroundLayerActive()) {
            if (backgroundLayerEnabled) {
                this.getOpenGLView().setTargetBackgroundColour(Color.argb(0, 0, 0, 0));
            }
            this.getOpenGLView().setBackgroundLayerActive(false);
            // Broadcast the background layer state
            Intent msg = new Intent("offerBackgroundLayerActive");
            msg.putExtra("active", this.getOpenGLView().isBackgroundLayerActive());
            LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(msg);
        }
    }

    private void setupGL() {

    }

    private void tearDownGL() {
        this.getOpenGLView().cleanup();
    }

    /**
     * Counts bubbles at three stages so that pending ones are included: already in the scene,
     * queued for creation, and created but not yet added.
     */
    @Override
    public int numberOfBubblesActive() {
        int ret = Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class);
        ret += Scenegraph.getInstance().numberOfNodesToBeCreatedOfType(BubbleNodeOpenGLImpl.class);
        ret += Scenegraph.getInstance().numberOfNodesToBeAddedToSceneOfType(BubbleNodeOpenGLImpl.class).intValue();
        return ret;
    }

    @Override
    public void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> parameters) {
        OffersLog.d(LOG_TAG, "updateBubbleViewForOffer");
        // The caller's map is handed over as is. The offer, the display index and the emitter
        // class name are added to it later on the GL thread.
        this.getOpenGLView().queueEvent(new UpdateBubbleViewForOfferRunnable(offer, parameters, this));
    }

    /**
     * Named static runnable that holds the offer, the map and the target controller strongly until
     * it runs.
     */
    static class UpdateBubbleViewForOfferRunnable implements Runnable {
        private final Offer offer;
        private final HashMap<String, Object> initialisationData;
        private final BubbleViewControllerOpenGLImpl target;

        UpdateBubbleViewForOfferRunnable(Offer offer, HashMap<String, Object> initialisationData, BubbleViewControllerOpenGLImpl target) {
            this.offer = offer;
            this.initialisationData = initialisationData;
            this.target = target;
        }

        @Override
        public void run() {
            this.target.updateBubbleViewForOfferOnGLThread(this.offer, this.initialisationData);
        }
    }

    private void updateBubbleViewForOfferOnGLThread(Offer offer, HashMap<String, Object> initialisationData) {
        OffersLog.d(LOG_TAG, "updateBubbleViewForOfferOnGLThread");
        initialisationData.put("offerData", offer);
        initialisationData.put("index", offerDisplayIndex);
        initialisationData.put("emitterClassName", EmitterNodeOpenGLImpl.class.getName());
        String bubbleClassName = BubbleNodeOpenGLImpl.class.getName();
        Scenegraph.getInstance().createNode(bubbleClassName, Boolean.valueOf(false), initialisationData, this.getContext());

        // setTelemetryHandler must have been called before the first bubble is created. The index
        // reported here is the same one stored in the node's data.
        offerGuiTelemetryHandler.offerWasDisplayedWithIndex(offer, offerDisplayIndex);

        // Incremented after use, so bubbles get 0, 1, 2 in creation order.
        offerDisplayIndex++;
    }

    @Override
    public void setBackgroundLayerEnabled(boolean enable) {
        this.backgroundLayerEnabled = enable;
    }

    @Override
    public boolean backgroundLayerEnabled() {
        return this.backgroundLayerEnabled;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateBadgeNotification(HashMap<String, Object> parameters) {
        OffersLog.d(LOG_TAG, "updateBadgeNotification");
        this.getOpenGLView().queueEvent(new UpdateBadgeNotificationRunnable(parameters, this));
    }

    static class UpdateBadgeNotificationRunnable implements Runnable {
        private final HashMap<String, Object> initialisationData;
        private final BubbleViewControllerOpenGLImpl target;

        UpdateBadgeNotificationRunnable(HashMap<String, Object> initialisationData, BubbleViewControllerOpenGLImpl target) {
            this.initialisationData = initialisationData;
            this.target = target;
        }

        @Override
        public void run() {
            this.target.updateBadgeNotificationOnGLThread(this.initialisationData);
        }
    }

    private void updateBadgeNotificationOnGLThread(HashMap<String, Object> initialisationData) {
        OffersLog.d(LOG_TAG, "updateBadgeNotificationOnGLThread");
        // The badge node receives this controller through the map under the parentview key.
        initialisationData.put("parentview", this);

        String badgeClassName = BadgeNodeOpenGLImpl.class.getName();
        Scenegraph.getInstance().createNode(badgeClassName, Boolean.valueOf(true), initialisationData, this.getContext());
    }

    @Override
    public void removeBadgeNotification() {
        OffersLog.d(LOG_TAG, "removeBadgeNotification");
        this.getOpenGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                removeBadgeNotificationOnGlThread();
            }
        });
    }
    /**
     * Sends the shutdown message only when at least one badge node is already in the scene. Badges
     * still waiting to be created get no message.
     */
    public void removeBadgeNotificationOnGlThread(){
        OffersLog.d(LOG_TAG, "removeBadgeNotificationOnGlThread");
        int numOfNodes = Scenegraph.getInstance().numberOfNodesInSceneOfType(BadgeNodeOpenGLImpl.class);
        if (numOfNodes!=0) {
            HashMap<String, Object> message;
            message = new HashMap<String, Object>(1);
            message.put("identifier", "shutdown");
            Scenegraph.getInstance().sendMessageToNodesOfType(BadgeNodeOpenGLImpl.class, message);
        }
    }

    @Override
    public void update() {
        final double timeSinceLastCall = this.timeSinceLastUpdate();
        // Elapsed time is scaled to frames at about 30 per second: 0.05 s since the last call
        // gives a timestep of 1.5.
        final double timestep = timeSinceLastCall / 0.0333333333;
        OpenGLView view = this.getOpenGLView();
        Rect viewRect = view.getBounds();
        // Rebuilt on every update from the current bounds, mapping x from 0 to width and y from 0
        // to height with the origin at the bottom left.
        Matrix.orthoM(this.projectionMatrix, 0, 0.0f, viewRect.width(), 0.0f, viewRect.height(), -1.0f, 1.0f);
        view.bindContext();
        // Scenegraph failures are caught and logged so that the view update and unbindContext
        // below still run.
        try {
            Scenegraph.getInstance().update(timeSinceLastCall, timestep);
        }
        catch (Throwable t) {
            OffersLog.e("BubbleViewControllerViewImpl", "Failed to update scenegraph");
            t.printStackTrace();
        }
        view.updateWithTimestep(timeSinceLastCall, timestep);
        view.unbindContext();
    }

    @Override
    public void openGLViewDrawInRect(OpenGLView gview, Rect rect) {
        // Clear the canvas
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Uses the matrix computed by the latest update.
        Scenegraph.getInstance().drawWithProjectionMatrix(this.projectionMatrix);
    }

    @Override
    public void setViewControllerDelegate(ViewControllerDelegate delegate) {
        // Held weakly, so the cleanup callback is skipped if the delegate has been
        // garbage-collected.
        vcDelegate = new WeakReference<ViewControllerDelegate>(delegate);
    }

    @Override
    public void setTelemetryHandler(OfferGuiTelemetryHandler offerGuiTelemetryHandler) {
        this.offerGuiTelemetryHandler = offerGuiTelemetryHandler;
    }

}
