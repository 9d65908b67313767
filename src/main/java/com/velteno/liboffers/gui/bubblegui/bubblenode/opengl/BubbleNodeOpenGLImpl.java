package com.velteno.liboffers.gui.bubblegui.bubblenode.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateClose;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFadeOff;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFloating;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateIntroDelay;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStatePop;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateRelease;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateReleaseWithVelocity;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateSwipeOffRight;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateTransitionToCorner;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BubbleNodeOpenGLImpl implements BubbleNode, TouchEvents, GestureEvents, SceneNode {
    private final static String LOG_TAG = "OffersBubbleNode";

    private float diameter;
    /**
     * Holds String commands, "shutdownSprites" or "removeFromScene". Intent callbacks and the
     * delayed handler add to it, and update drains it.
     */
    Queue eventQueue;
    private float speed;
    private float targetSpeed;
    private PointF position;
    private PointF direction;
    private float alphaMultiplier;

    private Offer offer;
    private int index;

    private Sprite iconSprite;
    private PointF iconOffset;
    private float iconScale;
    private float iconScaleFactor;

    private Sprite bubbleSprite;
    private Sprite bubbleSpriteReflection;

    private PointF rotation;
    private PointF scale;
    private float rotationRateZRadians;

    private BubbleNodeBroadcastReceiver receiver;
    private StateMachine stateMachine;
    private Context context;

    private boolean collisionEnabled;
    private boolean allowCollisionChanges;

    OfferGuiTelemetryHandler offerGuiTelemetryHandler;
    /**
     * Starts as an empty reference, so get() returns null when no "guiSession" is supplied; every
     * caller checks for that.
     */
    WeakReference<OfferGuiSession> offerGuiSession = new WeakReference<OfferGuiSession>(null);

    public BubbleNodeOpenGLImpl(Context _context) {

        context = _context;
        iconOffset = new PointF();
        position = new PointF();
        rotation = new PointF();
        scale = new PointF();
        direction = new PointF();
        // getContext() reads the field assigned above, so this must come after it.
        receiver = new BubbleNodeBroadcastReceiver(this,getContext());
        eventQueue = new ConcurrentLinkedQueue();
    }

    /**
     * "index" (Integer) and "offerData" are required, and the offer must yield a bitmap or this
     * throws. Optional numeric entries must be boxed Float, since a Double or Integer fails the
     * cast.
     */
    public void initialise(HashMap<String, Object> params) {

        OffersLog.d(LOG_TAG, "initialise", false);

        index = (Integer)params.get("index");
        iconOffset.x = 0.0f;
        iconOffset.y = 0.0f;
        targetSpeed = 30.f;
        alphaMultiplier = 1.0f;

        if ( params.containsKey("telemetryHandler") == true ) {
            offerGuiTelemetryHandler = (OfferGuiTelemetryHandler) params.get("telemetryHandler");
        }

        if ( params.containsKey("guiSession") == true ) {
            offerGuiSession = new WeakReference<OfferGuiSession>( (OfferGuiSession)params.get("guiSession") );
        }

        if ( params.containsKey("speed") == true ) {
            targetSpeed = (Float)params.get("speed");
        }

        float rotationRateZ = 0.0f;

        if ( params.containsKey("rotationRateZ") == true ) {
            rotationRateZ = (Float)params.get("rotationRateZ");
        }

        rotationRateZRadians = (float)Math.toRadians(rotationRateZ);

        offer = (Offer)params.get("offerData");

        Bitmap iconBitmap = offer.getPurgableBitmap();

        if ( iconBitmap == null ) {
            throw new IllegalStateException("Failed to get purgeable bitmap from offer data");
        }
        // Create the sprites
        iconSprite = new SpriteOpenGLImpl(getContext(), offer.getId().toString(), iconBitmap, true);

        String bubbleAsset = null;

        if ( params.containsKey("image") == true ) {
            bubbleAsset = (String)params.get("image");
        }

        if ( bubbleAsset != null ) {
            bubbleSprite = new SpriteOpenGLImpl(getContext(), "bubble", bubbleAsset);
        }

        boolean reflectionsEnabled = false;

        if ( params.containsKey("reflectionsEnabled") == true ) {
            reflectionsEnabled = (Boolean)params.get("reflectionsEnabled");
        }

        if ( reflectionsEnabled == true ) {

            String reflectionAsset = null;

            if ( params.containsKey("reflection") == true ) {
                reflectionAsset = (String)params.get("reflection");
            }

            if ( reflectionAsset != null ) {
                bubbleSpriteReflection = new SpriteOpenGLImpl(getContext(), "bubblereflection", reflectionAsset);
            }
        }

        float bubbleSize = 128.f; // in points

        if ( params.containsKey("size") == true ) {
            bubbleSize = (Float)params.get("size");
        }

        float bubbleScale = DeviceUtils.contentScaleFactor(context);
        bubbleSize *= bubbleScale; // Convert to device pixels

        float bubbleSizeScaleFactor = 1.f;

        if ( params.containsKey("sizeScaleFactor") == true ) {
            bubbleSizeScaleFactor = (Float)params.get("sizeScaleFactor");
        }

        float scaleFactor = bubbleSizeScaleFactor * bubbleSize;
        // Diameter is never below 75 device pixels. Example: size 128 points at content scale 2
        // gives 256, and a sizeScaleFactor of 0.25 gives 64, which is raised to 75.
        scaleFactor = Math.max(scaleFactor,75.f);

        diameter = scaleFactor;

        OfferSession.OffersCorner corner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;

        if ( params.containsKey("corner") == true ) {
            corner = (OfferSession.OffersCorner)params.get("corner");
        }

        // Some defaults
        PointF initialPosition = determineInitialPositionFromCorner(corner);
        // Must follow the diameter assignment, because the start position is offset by the
        // diameter.
        setPosition(initialPosition);

        float releaseAngle = 45.0f;

        if ( params.containsKey("releaseAngle") == true ) {
            releaseAngle = (Float)params.get("releaseAngle");
        }

        direction = determineInitialDirectionsFromCorner(corner, (float)Math.toRadians(releaseAngle));
        speed = targetSpeed;
        rotation = new PointF(0.0f,0.0f);
        // Bubble scale is the radius, e.g. diameter 256 gives scale 128. The same PointF is handed
        // to the floating state below until setScale replaces it.
        scale = new PointF(radius(),radius());

        iconScaleFactor = 0.65f;

        if ( params.containsKey("iconScale") == true ) {
            iconScaleFactor = (Float)params.get("iconScale");
        }

        // Limit min icon scale to 50%
        iconScaleFactor = Math.max(iconScaleFactor,0.5f);
        // Example: radius 128 with the default factor of 0.65 gives an icon scale of 83.2.
        iconScale = radius() * iconScaleFactor;

        collisionEnabled = true;
        allowCollisionChanges = false;

        boolean tapToRelease = false;

        if ( params.containsKey("tapToRelease") == true ) {
            tapToRelease = (Boolean)params.get("tapToRelease");
        }

        // Update the matrices
        updateMatrices();

        // In tap to release mode we have an extra transition state before the floating state
        StateMachine stateMachine = new StateMachine();

        String nextStateAfterInitialDelay = "releasewithvelocity";

        String releaseType = "auto";

        // Tap to release inserts transtocorner and corner between introdelay and the release
        // states, and the release state gets "cornerTap" instead of "auto".
        if ( tapToRelease == true ) {

            // Create the state used to move the bubble from it's initial position to one of the corners
            BubbleNodeStateTransitionToCorner transState = new BubbleNodeStateTransitionToCorner(this);

            float cornerOffsetScaleFactor = 1.f;

            if ( params.containsKey("cornerOffsetScaleFactor") == true ) {
                cornerOffsetScaleFactor = (Float)(params.get("cornerOffsetScaleFactor"));
            }

            PointF targetPos = determineTransitionToCornerTargetPosFrom(corner, cornerOffsetScaleFactor);
            transState.setTargetPos(targetPos);
            transState.setOfferId(offer.getId().toString());

            transState.setInvertedYAxis(false);
            transState.setInvertedXAxis(true);

            transState.parseProperties(params);

            BubbleNodeStateCorner cornerState = new BubbleNodeStateCorner(this);

            cornerState.setInvertedYAxis(false);
            cornerState.setInvertedXAxis(true);

            cornerState.parseProperties(params);

            stateMachine.addState(transState, "transtocorner");
            stateMachine.addState(cornerState, "corner");

            // Change the next state the introdelay state should prepare next state for
            nextStateAfterInitialDelay = "transtocorner";
            // Set some defaults when preparing for next state
            releaseType = "cornerTap";
        }

        BubbleNodeStateIntroDelay delayState = new BubbleNodeStateIntroDelay(this);

        delayState.parseProperties(params);
        delayState.setNextState(nextStateAfterInitialDelay);
        stateMachine.addState(delayState, "introdelay");

        BubbleNodeStateRelease releaseState = new BubbleNodeStateRelease(this);

        BubbleNodeStateReleaseWithVelocity releaseWithVelocityState = new BubbleNodeStateReleaseWithVelocity(this,releaseType);
        releaseWithVelocityState.parseProperties(params);

        BubbleNodeStateFloating floatingState = new BubbleNodeStateFloating(this);

        floatingState.setOriginalScale(scale);

        // Adjust inverted axis to model coordinates
        floatingState.setInvertedYAxis(false);
        floatingState.setInvertedXAxis(true);

        floatingState.parseProperties(params);

        BubbleNodeStatePop popState = new BubbleNodeStatePop(this);

        popState.setOffer(offer);
        popState.parseProperties(params);

        BubbleNodeStateSwipeOffRight swipeOffRightState = new BubbleNodeStateSwipeOffRight(this);

        swipeOffRightState.parseProperties(params);

        BubbleNodeStateFadeOff fadeoffState = new BubbleNodeStateFadeOff(this);
        fadeoffState.parseProperties(params);

        BubbleNodeStateClose closeState = new BubbleNodeStateClose(this);

        stateMachine.addState(releaseWithVelocityState, "releasewithvelocity"); // first receiver release
        stateMachine.addState(releaseState, "release"); // launch bubble state
        stateMachine.addState(floatingState, "floating"); // float across the screen bouncing off stuff
        stateMachine.addState(popState, "pop"); // try to bring bubble to focus
        stateMachine.addState(swipeOffRightState, "swipeoffright"); // swipe the bubble to right on demand
        stateMachine.addState(fadeoffState,"fadeoff"); // Fade off the bubble to close it
        stateMachine.addState(closeState,"close"); // Kill the bubble

        stateMachine.setState("introdelay");

        this.stateMachine = stateMachine;
    }

    /**
     * Shut down the bubble.
     * Pass control onto the state machine and release any sprites.
     */
    public void shutdown() {

        OffersLog.d(LOG_TAG, "Shutdown");

        stateMachine.shutdown();
        shutdownSprites();
        receiver.shutdown();
        receiver = null;
    }

    public void processMessage(HashMap<String,Object> message) {

    }

    /**
     * Queued events are drained before the states update, so sprite teardown and scene removal
     * never happen in the middle of a state or draw pass.
     */
    public void update(double timeElapsed, double timeStep) {

        processEventQueue();
        stateMachine.updateState(timeElapsed, timeStep);

        updateMatrices();

        float angularSpeed = speed / targetSpeed;
        // Rotation wobbles rather than spins: sin keeps each step within [-1, 1] and it is added
        // to rotation.x, which rotateM reads as degrees. Example: speed equal to targetSpeed and a
        // rate of 90 degrees per second gives sin(pi/2 * t), so 1 is added at t = 1 s. targetSpeed
        // must be nonzero.
        float angle = (float)(angularSpeed * rotationRateZRadians * timeElapsed);
        angle = FloatMath.sin(angle);
        rotation = new PointF(rotation.x + angle,0.0f);
    }

    private void processEventQueue() {

        try {

            String event = (String)eventQueue.poll();

            // Each event has its own try block, so one failing event does not stop the rest.
            // Unknown strings are logged and dropped.
            while(event != null) {

                OffersLog.d(LOG_TAG, "Processing event: " + event);

                try {

                    if ( event.equals("shutdownSprites") == true ) {
                        shutdownSprites();
                    } else if (event.equals("removeFromScene") == true ) {
                        removeFromScene();
                    } else {
                        OffersLog.e(LOG_TAG,"Invalid event type specified: " + event);
                    }

                } catch (Throwable ex) {
                    OffersLog.e(LOG_TAG,"Failed to process event " + event);
                    ex.printStackTrace();
                }

                event = (String)eventQueue.poll();
            }

        } catch (Throwable ex) {
            OffersLog.e(LOG_TAG,"Failed to process event queue");
            ex.printStackTrace();
        }
    }

    /**
     * The icon is drawn first with normal alpha blending, then the bubble and reflection are
     * screen-blended over it. The blend function stays in screen mode after this returns.
     */
    public void draw(float[] matrix) {

        // Standard alpha blending for the icon
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if ( iconSprite != null ) {
            iconSprite.drawWithProjectionMatrix(matrix);
        }

        // Screen-style blending for the bubble and its reflection
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);

        if ( bubbleSprite != null ) {
            bubbleSprite.drawWithProjectionMatrix(matrix);
        }

        if ( bubbleSpriteReflection != null ) {
            bubbleSpriteReflection.drawWithProjectionMatrix(matrix);
        }
    }

    public boolean hitTest(PointF testPoint) {

        RectF screenBounds = DeviceUtils.screenbounds(getContext());
        float screenHeight = screenBounds.height();

        // Touch points are measured from the top of the screen while position is measured from the
        // bottom, so y is flipped first. Example: screen height 1920, position.y 200 gives 1720.
        PointF bubblePos = new PointF(position.x,screenHeight - position.y);

        float dx = (bubblePos.x - testPoint.x);
        float dy = (bubblePos.y - testPoint.y);

        float radius = radius();

        float distance = (dx * dx) + (dy * dy);
        float dist2 = radius*radius;

        // Squared distances are compared to avoid a square root. Points exactly on the edge count
        // as hits.
        if ( distance <= dist2 ) {
            return true;
        }

        return false;
    }

    /**
     * Unlike the other overload, this does no y flip, so testPoint must already be in the same
     * bottom-up coordinates as position. forceFactor is added to the radius, and a negative value
     * shrinks it.
     */
    public boolean hitTest(PointF testPoint, float forceFactor) {

        PointF bubblePos = new PointF(position.x,position.y);

        float dx = (bubblePos.x - testPoint.x);
        float dy = (bubblePos.y - testPoint.y);

        float radius = radius();
        radius += forceFactor;

        float distance = (dx * dx) + (dy * dy);
        float dist2 = radius*radius;

        if ( distance <= dist2 ) {
            return true;
        }

        return false;
    }

    public PointF velocity() {

        // Returns a new PointF each call; direction has unit length, so the magnitude equals
        // speed.
        float sx = speed * direction.x;
        float sy = speed * direction.y;
        return new PointF(sx,sy);
    }

    public void setScale(PointF scale) {
        this.scale = scale;
    }

    public PointF scale() {
        return scale;
    }

    public void setRotation(PointF rotation) {
        this.rotation = rotation;
    }

    public PointF rotation() {
        return rotation;
    }

    public float radius() {
        return diameter * 0.5f;
    }

    /**
     * Enable or disable collisions with other bubbles. States can affect this as some
     * only require certain responses from other colliders.
     * @param enabled (boolean) determines whether collisions are tested for
     */
    public void setCollisionEnabled(boolean enabled) {
        collisionEnabled = enabled;
    }

    /**
     * Accessor for collision enabled state.
     * @return (boolean) collision enabled state
     */
    public boolean collisionEnabled() {
        return collisionEnabled;
    }

    /**
     * Control whether states can make changes to the 'collision enabled' property.
     * Defaults to false (cannot change)
     */
    public void setAllowCollisionChanges(boolean enabled) {
        allowCollisionChanges = enabled;
    }

    /**
     * Whether states are allowed to make changes to the 'collision enabled' property
     * @return (boolean) whether collision enabled property can be changed
     */
    public boolean allowCollisionChanges() {
        return allowCollisionChanges;
    }

    /**
     * Update alpha multiplier. This multiplies the sprite alpha values by some factor to
     * fade in or out of visibility.
     * @param alpha (float) 0.0f - 1.0f    0.0f totally transparent, 1.0f totally opaque
     */
    public void setAlphaMultiplier(float alpha) {

        alphaMultiplier = alpha;

        // Set equal for now
        if ( iconSprite != null ) {
            iconSprite.updateAlpha(alpha);
        }
        if ( bubbleSprite != null ) {
            bubbleSprite.updateAlpha(alpha);
        }
        if ( bubbleSpriteReflection != null ) {
            bubbleSpriteReflection.updateAlpha(alpha);
        }
    }

    /**
     * Alpha multiplier is a factor that can be used to fade out the bubble
     * @return (float) alpha multiplier factor
     */
    public float alphaMultiplier() {
        return alphaMultiplier;
    }

    /**
     * Set the position of the bubble in absolute screen coordinates
     * @param position (PointF) screen position
     */
    public void setPosition(PointF position) {
        this.position = position;
    }

    /**
     * Obtain the position of the bubble in absolute screen coordinates
     * @return (PointF) screen position
     */
    public PointF position() {
        return position;
    }

    /**
     * Set the speed of the bubble.
     * @param speed (float) new speed in points
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Obtain the speed of the bubble.
     * @return speed (float) speed of the bubble.
     */
    public float speed() {
        return speed;
    }

    /**
     * Direction should be normalised. However for good measure it is normalised
     * here before setting internal direction property.
     * @param direction (PointF) new direction
     */
    public void setDirection(PointF direction) {

        float len2 = (direction.x * direction.x + direction.y * direction.y);

        if ( len2 > 0.0f ) {
            float len = FloatMath.sqrt(len2);
            float nx = direction.x / len;
            float ny = direction.y / len;
            this.direction = new PointF(nx,ny);
        }
    }

    /**
     * Obtain the current direction of the bubble. This should have unit magnitude.
     * Don't modify direction directly, rather use the setter method.
     * @return direction (PointF)
     */
    public PointF direction() {
        return direction;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Only sprites not yet shut down are rebuilt. The icon reloads its bitmap from the offer.
     */
    public void recreateAssets() {

        if ( bubbleSprite != null ) {
            bubbleSprite.recreate();
        }

        if ( bubbleSpriteReflection != null ) {
            bubbleSpriteReflection.recreate();
        }

        if ( iconSprite != null ) {
            Bitmap iconBitmap = offer.getPurgableBitmap();
            iconSprite.recreate(iconBitmap,true);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.interaction.TouchEvents#touchesBegan(android.view.MotionEvent, android.view.View)
     */
    public void touchesBegan(MotionEvent event, View view) {
        stateMachine.touchesBegan(event, view);
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.interaction.TouchEvents#touchesMoved(android.view.MotionEvent, android.view.View)
     */
    public void touchesMoved(MotionEvent event, View view) {
        stateMachine.touchesMoved(event, view);
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.interaction.TouchEvents#touchesCancelled(android.view.MotionEvent, android.view.View)
     */
    public void touchesCancelled(MotionEvent event, View view) {
        stateMachine.touchesCancelled(event, view);
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.interaction.TouchEvents#touchesEnded(android.view.MotionEvent, android.view.View)
     */
    public void touchesEnded(MotionEvent event, View view) {
        stateMachine.touchesEnded(event, view);
    }

    public void gestureRecognized(GestureRecognizer gesture) {
        stateMachine.gestureRecognized(gesture);
    }

    private void updateMatrices() {

        float matrix[] = new float[16];

        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, position.x, position.y, 0.0f);
        Matrix.scaleM(matrix,0,scale.x,scale.y,1.0f);
        if ( bubbleSpriteReflection != null ) {
            bubbleSpriteReflection.setMatrix(matrix);
        }
        // The reflection takes the matrix before this rotation, so only the bubble turns. The icon
        // below gets its own unrotated matrix with a uniform iconScale.
        Matrix.rotateM(matrix, 0, rotation.x, 0.0f, 0.0f, 1.0f);
        if ( bubbleSprite != null ) {
            bubbleSprite.setMatrix(matrix);
        }

        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, position.x + iconOffset.x, position.y + iconOffset.y, 0.0f);
        Matrix.scaleM(matrix,0,iconScale,iconScale,1.0f);
        if ( iconSprite != null ) {
            iconSprite.setMatrix(matrix);
        }
    }

    /**
     * <p><b>PRIVATE</b></p>
     * Assign an initial starting point based on what corner will be used to pop the bubble from
     * @param corner (OffersCorner) enum specifying the target corner
     * @return (PointF) initial position just outside the given corner
     */
    private PointF determineInitialPositionFromCorner(OfferSession.OffersCorner corner) {

        RectF screenBounds = DeviceUtils.screenbounds(getContext());

        float left = 0.f;
        float bottom = 0.f;

        // Starts one full diameter outside the screen on both axes. y grows upward, so bottom
        // corners use -diameter. Example: diameter 256 on a 1080x1920 screen, bottom right gives
        // (1336, -256). A null corner throws here.
        switch(corner) {

            case OFFERS_CORNER_BOTTOM_RIGHT: {
                left = screenBounds.right + this.diameter;
                bottom = -this.diameter;
            }
            break;

            case OFFERS_CORNER_BOTTOM_LEFT: {
                left = -this.diameter;
                bottom = -this.diameter;
            }
            break;

            case OFFERS_CORNER_TOP_LEFT: {
                left = -this.diameter;
                bottom = screenBounds.bottom + this.diameter;
            }
            break;

            case OFFERS_CORNER_TOP_RIGHT: {
                left = screenBounds.right + this.diameter;
                bottom = screenBounds.bottom + this.diameter;
            }
            break;
        }

        return new PointF(left,bottom);
    }

    /**
     * <p><b>PRIVATE</b></p>
     * Determine an initial vector position for the bubble based on what corner is specified
     * @param corner (OffersCorner) specifies the target corner
     * @param releaseAngle (float) release angle specifies the angle of the launch (0 is horizontal)
     * @return (PointF) returns a PointF initialised with the starting direction vector components
     */
    private PointF determineInitialDirectionsFromCorner(OfferSession.OffersCorner corner, float releaseAngle) {

        float dx = 0.f;
        float dy = 0.f;

        // y is positive upward, so bottom corners launch with +sin and top corners with -sin. An
        // angle of 0 is horizontal. cos and sin already form a unit vector, so setDirection is not
        // needed.
        switch(corner) {

            case OFFERS_CORNER_BOTTOM_RIGHT: {
                dx = -FloatMath.cos(releaseAngle);
                dy = FloatMath.sin(releaseAngle);
            }
            break;

            case OFFERS_CORNER_BOTTOM_LEFT: {
                dx = FloatMath.cos(releaseAngle);
                dy = FloatMath.sin(releaseAngle);
            }
            break;

            case OFFERS_CORNER_TOP_LEFT: {
                dx = FloatMath.cos(releaseAngle);
                dy = -FloatMath.sin(releaseAngle);
            }
            break;

            case OFFERS_CORNER_TOP_RIGHT: {
                dx = -FloatMath.cos(releaseAngle);
                dy = -FloatMath.sin(releaseAngle);
            }
            break;
        }

        return new PointF(dx,dy);
    }

    /**
     * Target position for the transition-to-corner state, inset from the given corner
     * by the icon scale multiplied by the offset scale factor.
     * @param corner (OffersCorner) the target corner
     * @param offsetScaleFactor (float) multiplier applied to the inset
     * @return (PointF) target position
     */
    private PointF determineTransitionToCornerTargetPosFrom(OfferSession.OffersCorner corner, float offsetScaleFactor) {

        RectF screenBounds = DeviceUtils.screenbounds(getContext());

        PointF targetPos = new PointF(0.0f,0.0f);

        // Inset from the corner by iconScale * offsetScaleFactor on both axes. Example: iconScale
        // 83.2, factor 1, bottom right on a 1080-wide screen gives (996.8, 83.2).
        switch(corner) {

            case OFFERS_CORNER_BOTTOM_RIGHT: {
                PointF cornerVector = new PointF(-(this.iconScale * offsetScaleFactor),(this.iconScale * offsetScaleFactor));
                targetPos = new PointF(cornerVector.x + screenBounds.right,cornerVector.y);
            }
            break;

            case OFFERS_CORNER_BOTTOM_LEFT: {
                PointF cornerVector = new PointF((this.iconScale * offsetScaleFactor),(this.iconScale * offsetScaleFactor));
                targetPos = new PointF(cornerVector.x,cornerVector.y);
            }
            break;

            case OFFERS_CORNER_TOP_LEFT: {
                PointF cornerVector = new PointF((this.iconScale * offsetScaleFactor),-(this.iconScale * offsetScaleFactor));
                targetPos = new PointF(cornerVector.x,cornerVector.y + screenBounds.bottom);
            }
            break;

            case OFFERS_CORNER_TOP_RIGHT: {
                PointF cornerVector = new PointF(-(this.iconScale * offsetScaleFactor),-(this.iconScale * offsetScaleFactor));
                targetPos = new PointF(cornerVector.x + screenBounds.right,cornerVector.y + screenBounds.bottom);
            }
            break;
        }

        return targetPos;
    }

    /**
     * Shutdown the bubble's sprites
     */
    private void shutdownSprites() {

        if ( bubbleSprite != null ) {
            bubbleSprite.shutdown();
            bubbleSprite = null;
        }
        if ( bubbleSpriteReflection != null ) {
            bubbleSpriteReflection.shutdown();
            bubbleSpriteReflection = null;
        }
        if ( iconSprite != null ) {
            iconSprite.shutdown();
            iconSprite = null;
        }
    }

    private void removeFromScene() {
        Scenegraph.getInstance().removeNode(this);
    }

    /**
     * Runs 500 ms after activateOffer. The telemetry handler is optional, as in initialise, and is
     * told only when one was passed. Removal is only queued and takes effect on the next update.
     */
    final void deferredActivation() {
        if ( offerGuiTelemetryHandler != null ) {
            offerGuiTelemetryHandler.offerWasActivatedWithIndex(offer,index);
        }
        OfferGuiSession offerSession = offerGuiSession.get();
        if ( offerSession != null ) {
            offerSession.activateOfferWithIndex(offer,index);
        }
        eventQueue.add("removeFromScene");
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
    }

    public float iconScaleFactor() {
        return iconScaleFactor;
    }

    public void setIconOffset(PointF offset) {
        iconOffset = offset;
    }

    public float targetSpeed() {
        return targetSpeed;
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode#activateOffer(android.content.Intent)
     */
    public void activateOffer(Intent intent) {

        // Check the owner is intended for 'us'
        int ownerHashCode = intent.getIntExtra("ownerhashcode",0);

        if ( ownerHashCode == hashCode() ) {

            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one. That is caught here, but then the activation never runs even though the sprites
            // are still shut down below.
            try {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        deferredActivation();
                    }
                }, 500);

            } catch (Throwable e) {
                OffersLog.e(LOG_TAG, "Exception occured trying to queue up deferred activation");
                e.printStackTrace();
            }

            // Defer this so it can be run independently to the
            // common update loop. Otherwise we delete the sprite
            // objects in the middle of an update run.
            eventQueue.add("shutdownSprites");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode#closeOffer(android.content.Intent)
     */
    public void closeOffer(Intent intent) {

        int ownerHashCode = intent.getIntExtra("ownerhashcode",0);
        // Only reports and removes the node. The sprites are not shut down here as they are in
        // activateOffer.
        if ( ownerHashCode == hashCode() ) {
            if ( offerGuiTelemetryHandler != null ) {
                offerGuiTelemetryHandler.offerWasClosedWithIndex(offer,index);
            }
            // Defer this so it can be run independently to the
            // common update loop. Otherwise we delete the sprite
            // objects in the middle of an update run.
            eventQueue.add("removeFromScene");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode#removeNode(android.content.Intent)
     */
    @Override
    public void removeNode(Intent intent) {

        int ownerHashCode = intent.getIntExtra("ownerhashcode",0);
        if ( ownerHashCode == hashCode() ) {
            eventQueue.add("removeFromScene");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode#offerReleased(android.content.Intent)
     */
    @Override
    public void offerReleased(Intent intent) {
        int ownerHashCode = intent.getIntExtra("ownerhashcode",0);
        // Only notifies telemetry and the session and leaves the bubble state unchanged.
        if ( ownerHashCode == hashCode() ) {
            if ( offerGuiTelemetryHandler != null ) {
                offerGuiTelemetryHandler.offerWasReleasedWithIndex(offer,index);
            }
            OfferGuiSession offerSession = offerGuiSession.get();
            if ( offerSession != null ) {
                offerSession.offerWasReleasedWithIndex(offer,index);
            }
        }
    }
}
