/*
 * Hosts an OpenGL ES 2 drawing surface: a translucent GLSurfaceView drawn on top of other views
 * and rendered only when asked, whose renderer is built with this view as its
 * OpenGLRendererDelegate. Surface and draw callbacks pass through this view to a weakly held
 * OpenGLViewDelegate. They do nothing once no delegate is set or it has been collected. On each
 * surface change, setupView sets the viewport, blending and clear colour before the delegate is
 * told. updateWithTimestep eases currentBackgroundColour toward targetBackgroundColour and sets
 * backgroundColourChanged, which display reads to reload the clear colour before asking the
 * delegate to draw.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGLView class is a view into which OpenGL ES 2 can be used to draw.
 * Drawing and surface events are forwarded to its OpenGLViewDelegate.
 */
public class OpenGLView extends GLSurfaceView implements OpenGLRendererDelegate {

    private static final String LOG_TAG = "OffersOpenGLView";

    private static final boolean ENABLE_CONTEXT_BINDING = false;

    private OpenGLContextFactory glFactory;

    /**
     * OpenGL ES major version used for the EGL context
     */
    private static final int OPENGL_VERSION = 2;
    private OpenGLRenderer glRenderer;

    /**
     * Held weakly so the view never keeps its delegate alive; it starts as an empty reference, so
     * every forwarding method checks get() for null first.
     */
    private WeakReference<OpenGLViewDelegate> delegate = new WeakReference<>(null);

    private PointF center;
    private Rect bounds;

    private static final int kEAGLRenderingAPIOpenGLES1 = 1;
    private static final int kEAGLRenderingAPIOpenGLES2 = 2;
    private static final float BACKGROUND_COLOUR_INTERP_RATE = 0.2f;
    private static final boolean ENABLE_TEST_BACKGROUND_COLOUR = false;

    /**
     * Colour that currentBackgroundColour moves toward; both are ARGB ints and start transparent.
     */
    private int targetBackgroundColour;

    /**
     * Colour actually loaded as the GL clear colour by setClearColour; only
     * updateBackgroundColourWithTimestep changes it.
     */
    private int currentBackgroundColour;

    /**
     * Set by updateWithTimestep on each step in which the colour moved, and read by display to
     * decide whether to reload the clear colour.
     */
    private boolean backgroundColourChanged;

    /**
     * Gates both the colour animation in updateWithTimestep and the clear-colour reload in
     * display; while false, the clear colour stays as setupView last set it.
     */
    protected boolean backgroundLayerEnabled;

    protected boolean backgroundLayerActive;

    private boolean recreateBuffers;

    private EGLContext renderThreadContext;
    private EGLContext currentContext;
    private EGLContext previousContext;

    IntBuffer viewRenderbuffer, viewFramebuffer;

    IntBuffer backingWidth, backingHeight;


    public OpenGLView(Context context) {
        super(context);
        initialise();
    }

    public OpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }


    public void initialise() {
        OffersLog.d(LOG_TAG, "initialise");

        // isInEditMode is true in a layout editor preview, where no GL setup is done and the
        // fields keep their defaults.
        if (!isInEditMode()) {
            targetBackgroundColour = Color.TRANSPARENT;
            currentBackgroundColour = Color.TRANSPARENT;
            backgroundColourChanged = false;
            backgroundLayerEnabled = false;
            viewRenderbuffer = IntBuffer.allocate(1);
            viewFramebuffer = IntBuffer.allocate(1);

            backingWidth = IntBuffer.allocate(1);
            backingHeight = IntBuffer.allocate(1);

            // Setup custom context factory
            glFactory = new OpenGLContextFactory();
            // GLSurfaceView requires the context factory, client version and config chooser to be
            // set before setRenderer, so these calls must stay above it.
            setEGLContextFactory(glFactory);

            // Setup EGL version (ES 2.0)
            setEGLContextClientVersion(OPENGL_VERSION);

            // Setup pixel format to be translucent
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            // With the 8-bit alpha config chosen above, a translucent holder and a top Z order let
            // areas cleared to a transparent colour show what lies beneath the surface.
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setZOrderOnTop(true);

            // Setup GL renderer and its delegate
            glRenderer = new OpenGLRenderer(this);
            // setRenderMode needs the render thread that setRenderer starts, so it must come after
            // this call; the controller may later switch the mode to continuous.
            setRenderer(glRenderer);

            // Only render when requested
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    public void cleanup() {
        OffersLog.d(LOG_TAG, "cleanup");

        this.currentContext = null;
        this.previousContext = null;
        // Detaches the renderer from this view before dropping it; the view's own delegate
        // reference is left as it is.
        glRenderer.setDelegate(null);
        glRenderer = null;
        glFactory = null;
    }


    private boolean recreateFrameBuffer() {
        return false;
    }

    private boolean createFramebuffer() {
        return true;
    }

    /**
     * Checks whichever framebuffer is bound on the calling thread, so it needs a current GL
     * context.
     */
    private boolean checkFrameBufferCreated() {
        return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    private boolean destroyFramebuffer() {
        return false;
    }

    /**
     * This function is the one to call to set the target background colour.  The colour
     * will be interpolated towards this colour over time.
     *
     * @param targetBackgroundColour The background color as an ARGB [int] value (range 0-255 per pixel component)
     */
    public void setTargetBackgroundColour(int targetBackgroundColour) {
        this.targetBackgroundColour = targetBackgroundColour;
        // While the background layer is disabled, only the target is stored; the colour starts
        // moving once the layer is enabled and updateWithTimestep runs.
        if (backgroundLayerEnabled) {
            backgroundColourChanged = true;
        }
    }

    /**
     * @return The target background colour as an ARGB [int] value (range 0-255 per pixel component)
     */
    public int targetBackgroundColour() {
        return targetBackgroundColour;
    }

    public void setBackgroundLayerEnabled(boolean backgroundLayerEnabled) {
        this.backgroundLayerEnabled = backgroundLayerEnabled;
    }

    public boolean isBackgroundLayerEnabled() {
        return backgroundLayerEnabled;
    }

    public boolean isBackgroundLayerActive() {
        return backgroundLayerActive;
    }

    public void setBackgroundLayerActive(boolean backgroundLayerActive) {
        this.backgroundLayerActive = backgroundLayerActive;
    }

    public boolean hasBackgroundColourChanged() {
        return backgroundColourChanged;
    }

    public void setBackgroundColourChanged(boolean backgroundColourChanged) {
        this.backgroundColourChanged = backgroundColourChanged;
    }

    // Delegate for this class
    public void setDelegate(OpenGLViewDelegate delegate) {
        OffersLog.d(LOG_TAG, "setting OpenGLView delegate: " + delegate);
        this.delegate = new WeakReference<>(delegate);
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    public void setupView(Rect bounds) {
        OffersLog.d(LOG_TAG, "setupView");

        // Capture render thread's context
        renderThreadContext = currentEGLContext();
        // Called from onSurfaceChanged, where the renderer's context is current; from a thread
        // with no current context this throws.
        if (renderThreadContext.equals(EGL10.EGL_NO_CONTEXT)) {
            throw new IllegalStateException("Render thread OpenGL context is invalid");
        }

        // Ensure viewport and blending are configured as expected
        this.bounds = bounds;
        int width = this.bounds.width();
        int height = this.bounds.height();
        // Example: bounds (0,0,800,600) give width 800, height 600 and center (400,300).
        center = new PointF(width * 0.5f, height * 0.5f);
        OffersLog.d(LOG_TAG, "Setting viewport size (0,0," + width + "," + height);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Loads the current colour even when the background layer is disabled, so the surface
        // clears to transparent until the colour is animated.
        setClearColour();

        // Cache OpenGL implementation extensions
        OpenGLExtensions.cacheOpenGLESExtensions();
    }

    private void setupContextForMainThread() {
    }


    public void updateWithTimestep(double timestamp, double timestep) {

        if (backgroundLayerEnabled) {
            // Replaces the flag on each tick, so a flag set by setTargetBackgroundColour is
            // overwritten by whether this step actually moved the colour.
            backgroundColourChanged = updateBackgroundColourWithTimestep(timestamp, timestep);
        }
    }

    /**
     * Moves each channel by a fraction 0.2 × timestep of its remaining distance. Example with
     * timestep 1, current transparent and target opaque white: each channel goes 0 → 0.2 → 51,
     * then 51/255 + 0.8 × 0.2 = 0.36 → 91, closing in until the snap below ends it. Returns true
     * on every step that moves the colour, the snap included, and false once all channels match.
     */
    private boolean updateBackgroundColourWithTimestep(double timestamp, double timestep) {

        float targetRed = Color.red(targetBackgroundColour) / 255.0f;
        float targetGreen = Color.green(targetBackgroundColour) / 255.0f;
        float targetBlue = Color.blue(targetBackgroundColour) / 255.0f;
        float targetAlpha = Color.alpha(targetBackgroundColour) / 255.0f;

        float currentRed = Color.red(currentBackgroundColour) / 255.0f;
        float currentGreen = Color.green(currentBackgroundColour) / 255.0f;
        float currentBlue = Color.blue(currentBackgroundColour) / 255.0f;
        float currentAlpha = Color.alpha(currentBackgroundColour) / 255.0f;

        boolean differs = false;

        float rDiff = targetRed - currentRed;
        float gDiff = targetGreen - currentGreen;
        float bDiff = targetBlue - currentBlue;
        float aDiff = targetAlpha - currentAlpha;

        // 0.001 is below one 8-bit step (1/255 ≈ 0.0039), so any channel that differs at all keeps
        // the animation running until the colour equals the target exactly.
        if ((Math.abs(aDiff) > 0.001f) || (Math.abs(rDiff) > 0.001f) || (Math.abs(gDiff) > 0.001f) || (Math.abs(bDiff) > 0.001f)) {
            float outputRed = currentRed + (rDiff * (BACKGROUND_COLOUR_INTERP_RATE * (float) timestep));
            float outputGreen = currentGreen + (gDiff * (BACKGROUND_COLOUR_INTERP_RATE * (float) timestep));
            float outputBlue = currentBlue + (bDiff * (BACKGROUND_COLOUR_INTERP_RATE * (float) timestep));
            float outputAlpha = currentAlpha + (aDiff * (BACKGROUND_COLOUR_INTERP_RATE * (float) timestep));
            int outputColour = Color.argb((int) (outputAlpha * 255), (int) (outputRed * 255), (int) (outputGreen * 255), (int) (outputBlue * 255));
            // A step too small to change any 8-bit channel is lost to the truncation above, so the
            // colour then takes the target instead of stopping short of it.
            currentBackgroundColour = (outputColour != currentBackgroundColour) ? outputColour : targetBackgroundColour;
            differs = true;
        }

        return differs;
    }


    // Applies any background colour change and forwards drawing to the delegate
    public void display() {

        // Only a colour that moved triggers a reload, so an idle background costs no GL call here;
        // the delegate is asked to draw in either case.
        if (backgroundLayerEnabled && backgroundColourChanged) {
            setClearColour();
        }

        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.openGLViewDrawInRect(this, bounds);
        }
    }

    // OpenGL is using a float for colours vs the current 2D canvas using an int for colours
    void setClearColour() {

        // Example: 0x80FF0000 gives alpha 128/255 ≈ 0.502, red 1.0, and green and blue 0.
        float red = Color.red(currentBackgroundColour) / 255.0f;
        float green = Color.green(currentBackgroundColour) / 255.0f;
        float blue = Color.blue(currentBackgroundColour) / 255.0f;
        float alpha = Color.alpha(currentBackgroundColour) / 255.0f;

        GLES20.glClearColor(red, green, blue, alpha);
    }

    public boolean bindContext() {
        return true;
    }

    public boolean unbindContext() {
        return true;
    }

    // Makes the given context current on the current display and surfaces
    private boolean setCurrentEGLContext(EGLContext context) {
        // Keeps the current display and draw and read surfaces and swaps only the context; returns
        // the result of eglMakeCurrent, which is false when EGL refuses the switch.
        if (context == null) {
            throw new IllegalArgumentException("Invalid OpenGL context specified");
        }

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetCurrentDisplay();
        return egl.eglMakeCurrent(display, egl.eglGetCurrentSurface(EGL10.EGL_DRAW),
                egl.eglGetCurrentSurface(EGL10.EGL_READ), context);
    }

    /**
     * Returns EGL_NO_CONTEXT when the calling thread has no current context, which setupView
     * treats as an error.
     */
    private EGLContext currentEGLContext() {
        return ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        OffersLog.d(LOG_TAG, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OffersLog.d(LOG_TAG, "onDetachedFromWindow");
    }

    @Override
    public void openGLViewDrawInRect(OpenGLView glView, Rect rect) {
        // Like the other forwarding methods below, this does nothing when the delegate is unset or
        // collected.
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.openGLViewDrawInRect(glView, rect);
        }
    }

    @Override
    public void doUIUpdate() {
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.doUIUpdate();
        }
    }

    @Override
    public void doUIDraw() {
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.doUIDraw();
        }
    }

    // OpenGLRendererDelegate surface callbacks
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // setupView runs before the delegate is told, so the viewport and clear colour already
        // match the new size when the delegate reacts.
        OffersLog.d(LOG_TAG, "onSurfaceChanged - " + width + ", " + height);

        // Update viewport size
        setupView(new Rect(0, 0, width, height));

        // Notify our delegate
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Only notifies the delegate; viewport setup is done in onSurfaceChanged, not here.
        OffersLog.d(LOG_TAG, "onSurfaceCreated");

        // Notify our delegate
        OpenGLViewDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceCreated(gl, config);
        }
    }

}
