/*
 * Hosts an OpenGLView as a child of this FrameLayout, builds it by reflection, and paces its
 * updates and drawing. The controller makes itself the view's delegate, so surface and draw
 * callbacks come back here, while an UpdateProxy calls doUpdate, which only requests a render.
 * When the view forwards doUIUpdate, the controller measures the time since the previous update
 * and warns once it passes ten frame intervals; it then runs update unless paused. doUIDraw then
 * calls render, which calls the view's display. The frame interval sets timeStep, and the update
 * method picks the render mode: on demand for TIMER, continuous otherwise.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLViewController extends FrameLayout implements UpdateProxyDelegate, ViewController, OpenGLViewDelegate {

    private static final String LOG_TAG = "OffersOpenGLViewController";

    private static final boolean LOG_UPDATE_PHASE = false;
    private static final boolean LOG_RENDER_PHASE = false;

    /**
     * The view is kept alive as a child through addView; this reference only finds it, and yields
     * null before any view is added.
     */
    private WeakReference<OpenGLView> oglView = new WeakReference<>(null);

    private boolean pause;

    private OfferSession.OffersFrameInterval frameInterval;
    private OfferSession.OffersUpdateMethod offersUpdateMethod;

    private UpdateProxy proxy;

    /**
     * Fixed seconds per update derived from the frame interval, not a measured time.
     */
    private double timeStep;

    private Date currentUpdateStartTimestamp;
    /**
     * Set to the previous start stamp, so the two stamps measure the spacing from one update start
     * to the next.
     */
    private Date lastUpdateEndTimestamp;

    public OpenGLViewController(Context context) {
        super(context);
        initialise();
    }

    public OpenGLViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public void initialise() {
        OffersLog.d(LOG_TAG, "initialise");

        // Runs while offersUpdateMethod is still null and proxy is not built yet, so the
        // LINKED_TO_DRAW cap and the proxy restart are skipped, though the timestamps are still
        // stamped.
        setFrameInterval(OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        // A change from null to TIMER always counts as a change; with no view yet,
        // updateRenderMode does nothing.
        setUpdateMethod(OfferSession.OffersUpdateMethod.TIMER);
        pause = false;
        proxy = new UpdateProxy(this, offersUpdateMethod, frameInterval);

        setClickable(true);

        // By now both timestamps are non-null, which checkTimeSinceLastUpdateIsWithinTolerance
        // needs.
        updateTimestamps();
    }

    public void addOpenGLViewFromClass(final Class<?> openGLViewClass) {
        OffersLog.d(LOG_TAG, "addOpenGLViewFromClass: " + openGLViewClass);
        if (openGLViewClass == null) {
            throw new IllegalArgumentException("Invalid view class specified for OpenGLViewController");
        }

        OpenGLView oglView;
        // The class needs a public constructor that takes only a Context, and must be an
        // OpenGLView. Any failure in construction, the cast, addView or onOpenGLViewAdded becomes
        // an IllegalStateException after its stack trace is printed.
        try {
            Constructor<?> constructor = openGLViewClass.getConstructor(Context.class);
            oglView = (OpenGLView) constructor.newInstance(getContext());
            addView(oglView);
            onOpenGLViewAdded(oglView);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new IllegalStateException("Failed to create OpenGL view");
        }
    }

    public void onOpenGLViewAdded(OpenGLView view) {
        OffersLog.d(LOG_TAG, "onOpenGLViewAdded: " + view);

        // Register as OpenGLView delegate
        // The delegate is registered before the view is stored and its render mode is applied.
        view.setDelegate(this);

        // Must come before updateRenderMode, which finds the view only through this reference.
        setOpenGLView(view);

        // Initial GL render mode
        updateRenderMode();
    }

    public void doCleanup() {
        shutdown();
    }

    public void shutdown() {

        OpenGLView oglView = this.oglView.get();
        if (oglView != null) {
            oglView.setDelegate(null);
        }

        // After this the proxy is null, so later start and stop calls skip it.
        proxy.shutdown();
        proxy = null;
    }

    public OpenGLView getOpenGLView() {
        return this.oglView.get();
    }

    public void setOpenGLView(OpenGLView newOglView) {
        this.oglView = new WeakReference<>(newOglView);
    }

    // From UpdateProxyDelegate
    @Override
    public void setPaused(boolean paused) {
        this.pause = paused;
    }

    // From UpdateProxyDelegate
    @Override
    public boolean isPaused() {
        return this.pause;
    }

    // Targeting UpdateProxy.requestIteration
    @Override
    public void doUpdate() {
        OpenGLView oglView = this.oglView.get();
        if (oglView != null) {
            // requestRender only queues a frame; the draw happens later on the GL thread.
            oglView.requestRender();
        }
    }

    @Override
    public void doUIUpdate() {
        // Stamped before the pause check, so paused frames still advance the timestamps and the
        // first update after a pause is not measured against the time before it.
        updateTimestamps();
        checkTimeSinceLastUpdateIsWithinTolerance();

        if (!pause) {
            OffersLog.d(LOG_TAG, "Update start", LOG_UPDATE_PHASE);

            update();

            OffersLog.d(LOG_TAG, "Update end", LOG_UPDATE_PHASE);
        }
    }

    @Override
    public void doUIDraw() {

        OffersLog.d(LOG_TAG, "Render start", LOG_RENDER_PHASE);

        render();

        OffersLog.d(LOG_TAG, "Render end", LOG_RENDER_PHASE);
    }

    public void update() {

    }

    public void render() {

        OpenGLView oglView = this.oglView.get();
        if (oglView != null) {
            oglView.display();
        }
    }

    @Override
    public void openGLViewDrawInRect(final OpenGLView glView, Rect rect) {
    }

    @Override
    public  OfferSession.OffersFrameInterval frameInterval() {
        return this.frameInterval;
    }

    @Override
    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval)
    {
        // The cap applies only when the interval is set while the method is already
        // LINKED_TO_DRAW.
        if(this.offersUpdateMethod==OfferSession.OffersUpdateMethod.LINKED_TO_DRAW)
        {
            frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
            OffersLog.d(LOG_TAG, "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
        }

        if (frameInterval != this.frameInterval)
        {
            this.frameInterval = frameInterval;
            // Example: if getValue() returns 2, the rate is 60/2 = 30 updates per second and
            // timeStep is 1/30 ≈ 0.033 s.
            this.timeStep = 1.0 / (60.0 / this.frameInterval.getValue());

            // Restart updating at the new interval
            stopUpdateAndRender();
            startUpdateAndRender();
        }
    }

    @Override
    public  OfferSession.OffersUpdateMethod updateMethod()
    {
        return offersUpdateMethod;
    }

    @Override
    public void setUpdateMethod(OfferSession.OffersUpdateMethod offersUpdateMethod) {
        if (this.offersUpdateMethod != offersUpdateMethod) {
            // The proxy is stopped before its method changes and restarted after.
            stopUpdateAndRender();

            if (proxy != null) {
                proxy.setUpdateMethod(offersUpdateMethod);
            }

            startUpdateAndRender();

            this.offersUpdateMethod = offersUpdateMethod;
        }

        // Runs even when the method is unchanged, so the render mode is reapplied to the current
        // view.
        updateRenderMode();
    }

    // Android GLSurfaceView has a render mode
    void updateRenderMode() {
        // Under TIMER, frames come only from requestRender in doUpdate; any other method lets
        // GLSurfaceView draw continuously.
        if (offersUpdateMethod == OfferSession.OffersUpdateMethod.TIMER) {
            OpenGLView oglView = this.oglView.get();
            if (oglView != null) {
                oglView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        } else {
            OpenGLView oglView = this.oglView.get();
            if (oglView != null) {
                oglView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    void startUpdateAndRender() {
        updateTimestamps();

        if (proxy != null) {
            proxy.startUpdating(frameInterval);
        }
    }

    void stopUpdateAndRender() {
        if (proxy != null) {
            proxy.stopUpdating();
        }
    }

    void updateTimestamps() {
        lastUpdateEndTimestamp = this.currentUpdateStartTimestamp;
        currentUpdateStartTimestamp = new Date();
    }

    void checkTimeSinceLastUpdateIsWithinTolerance() {
        // Check the interval between updates
        // Convert to seconds
        double timeSinceLastUpdate = ((currentUpdateStartTimestamp.getTime() - lastUpdateEndTimestamp.getTime()) / 1000.0);
        // Example: if getValue() returns 1, the expected spacing is 1/60 ≈ 0.0167 s, and a warning
        // fires once two update starts are at least ≈ 0.167 s apart.
        double expectedValue = 1.0 / (60.0 / frameInterval.getValue());
        double thresholdValue = 10.0 * expectedValue;
        if (timeSinceLastUpdate >= thresholdValue) {
            OffersLog.publicAPI("Offers",
                    "WARNING: Update longer than expected. [Timestep = " + timeSinceLastUpdate + ", Expected = " + expectedValue
                    + ", Threshold = " + thresholdValue + ", FrameInterval = " + frameInterval + "]");
        }
    }

    public double timeSinceLastUpdate() {
        // Returns the fixed timeStep, not the measured spacing used by the tolerance check.
        return timeStep;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        OpenGLView oglView = this.oglView.get();

        // Without an added, still-referenced view nothing is intercepted.
        boolean result = oglView != null && oglView.onInterceptTouchEvent(ev);
        OffersLog.d(LOG_TAG, "onInterceptTouchEvent returning " + result, false);

        return result;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        OpenGLView oglView = this.oglView.get();

        // Without a view the touch is not handled, so it goes on to the views below.
        boolean result = oglView != null && oglView.onTouchEvent(ev);
        OffersLog.d(LOG_TAG, "onTouchEvent returning " + result, false);

        return result;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OffersLog.d(LOG_TAG, "onSurfaceChanged - " + width + ", " + height);
        // Each surface change drops all cached textures and shader programs, then asks the
        // scenegraph to recreate assets for its nodes. By then the view has already set its
        // viewport in setupView.
        TextureManager.getInstance().removeAllTextures();
        ShaderProgramManager.getInstance().removeAllPrograms();
        Scenegraph.getInstance().recreateAssetsForAllNodes();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        OffersLog.d(LOG_TAG, "onSurfaceCreated");
    }

    @Override
    public void onPause() {

        OffersLog.d(LOG_TAG, "onPause");

        OpenGLView oglView = this.oglView.get();
        // GLSurfaceView.onPause and onResume pause and resume its render thread; a view must have
        // been added first.
        oglView.onPause();
    }

    @Override
    public void onResume() {
        OffersLog.d(LOG_TAG, "onResume");

        OpenGLView oglView = this.oglView.get();
        oglView.onResume();
    }
}
