/*
 * Drives a bubble node while it rests in a corner: each frame it wobbles the node's scale about
 * the scale captured on entry, periodically pulses the bubble icon, and keeps a highlight emitter
 * created through the scenegraph. parseProperties must run before enter, because createEmitter
 * uses the emitterData map and offsets it builds. Touch and gesture callbacks only set nextState
 * and move the node, and update returns that name each frame for the caller to switch on. exit
 * broadcasts "shownextoffer", resets the icon scale and stops the emitter node that the scenegraph
 * reported through OnNodeAdded.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenegraph.ScenegraphDelegate;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BubbleNodeStateCorner extends BubbleNodeStateImpl implements TouchEvents, GestureEvents, ScenegraphDelegate {
    /**
     * Divides the wobble amplitudes; nothing here changes it from 1, so the amplitudes stay as
     * computed.
     */
    private float scaleCompensation = 1.f;
    /**
     * Set in enter; update dereferences it, so update must not run before enter.
     */
    private PointF originalScale;
    private float counter;
    /**
     * Blend factor toward the wobble target; it starts at 0.1 and is multiplied by 1.5 each frame
     * while below 0.9, so it stops growing after six frames.
     */
    private float lerp;
    /**
     * Null means stay in this state; otherwise the name of the state to switch to.
     */
    private String nextState;

    private String emitterClassName;
    private HashMap<String, Object> emitterData;
    private SceneNode emitter;
    /**
     * The latest pan delta, set in the same step that sets moved, so it is non-null whenever
     * touchesEnded reads it.
     */
    private PointF lastTranslation;

    private boolean invertedYAxis = false;
    private boolean invertedXAxis;
    private boolean moved = false;

    /**
     * Countdown, decreased by delta each frame; once it drops below zero the icon pulses until
     * scaleIcon resets it.
     */
    private float timeToScaleIcon;

    private boolean pulseIconEnabled = true;
    private float pulseIconTimer = 5.f;
    private int pulseIconCount = 2;
    private float emitterOffsetX = 0.f;
    private float emitterOffsetY = 0.f;
    private float iconScaleCounter;

    /**
     * Scales iconScaleCounter, taken as degrees, inside the sine, so a full pulse run lasts 180 *
     * pulseIconCount / 16 frame steps, e.g. 22.5 for two pulses.
     */
    private static final float OSCILLATION_RATE = 16.f;
    /**
     * Lets the wobble audio hook run once per pulse run rather than every frame.
     */
    private boolean playIconWobbleAudioEffect;

    public BubbleNodeStateCorner(SceneNode owner) {
        super(owner);
    }

    /**
     * The casts need the exact boxed types, so a Double under "cornerPulseIconTimer" fails with
     * ClassCastException; a missing or empty emitterClassName throws IllegalStateException.
     */
    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        if (properties.containsKey("cornerPulseIconEnabled")) {
            pulseIconEnabled = (Boolean) properties.get("cornerPulseIconEnabled");
        }

        if (properties.containsKey("cornerPulseIconTimer")) {
            pulseIconTimer = (Float) properties.get("cornerPulseIconTimer");
        }

        if (properties.containsKey("cornerPulseIconCount")) {
            pulseIconCount = (Integer) properties.get("cornerPulseIconCount");
        }

        // Create the highlight emitter
        // Class and object data
        emitterClassName = (String) properties.get("emitterClassName");

        if (emitterClassName == null || emitterClassName.length() == 0) {
            throw new IllegalStateException("Unable to obtain emitter class");
        }

        emitterData = new HashMap<String, Object>(2);

        HashMap<String, Object> objectData = new HashMap<String, Object>(2);

        // View to emit
        String highlightImage = (String) properties.get("cornerHighlightImage");
        if (highlightImage != null) {
            objectData.put("image", highlightImage);
        }

        objectData.put("identifier", "cornerHighlight");
        objectData.put("duration", 1.f);
        // The highlight is drawn 20 times larger, adjusted by the device content scale factor.
        objectData.put("scaleX", 20.f * DeviceUtils.contentScaleFactor(owner().getContext()));
        objectData.put("scaleY", 20.f * DeviceUtils.contentScaleFactor(owner().getContext()));
        objectData.put("targetAlphaMult", 0.0f);
        objectData.put("scaleFactor", 1.01f);
        objectData.put("rotateZ", (float) Math.toRadians(90));

        HashMap<String, Object> audioEffectsData = new HashMap<String, Object>(2);
        audioEffectsData.put("name", "bubble_highlight");
        audioEffectsData.put("extension", "wav");
        objectData.put("audio", audioEffectsData);

        if (properties.containsKey("parentview")) {
            objectData.put("parentview", (ViewGroup) properties.get("parentview"));
        }

        emitterData.put("objectProperties", objectData);

        // Position
        final OfferSession.OffersCorner defaultCorner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
        // Used when no corner is given.
        OfferSession.OffersCorner corner = defaultCorner;
        if (properties.containsKey("corner")) {
            corner = (OfferSession.OffersCorner) properties.get("corner");
        }

        // Uses the owner's radius now, so the offset is fixed at parse time.
        determineEmitterOffsetFromCorner(corner);

        // Config
        emitterData.put("duration", Float.MAX_VALUE);
        emitterData.put("numberOfObjectsToEmitPerSecond", 0.2f);
        emitterData.put("maximumNumberOfObjectsActive", 1);
        emitterData.put("maximumNumberOfObjectsToEmit", 1000);
        emitterData.put("diameter", owner().radius() * 2.f);
        emitterData.put("type", EmitterNode.EmitterType.ET_POINT);
    }

    /**
     * Picks an angle per corner (25 bottom-left, 115 top-left, 205 top-right, 335 otherwise) and
     * places the emitter at 0.8 of the radius along it; e.g. radius 50 at 335 gives x = sin * 40 ≈
     * -16.9 and y = cos * 40 ≈ 36.3.
     */
    private void determineEmitterOffsetFromCorner(OfferSession.OffersCorner corner) {
        float firstStartAngle = 25.f;
        // Bottom right and any other corner
        float angle = 335.f;

        switch (corner) {
            case OFFERS_CORNER_BOTTOM_LEFT:
                angle = firstStartAngle;
                break;
            case OFFERS_CORNER_TOP_LEFT:
                angle = firstStartAngle + 90.f;
                break;
            case OFFERS_CORNER_TOP_RIGHT:
                angle = firstStartAngle + (2 * 90.f);
                break;
            default:
                break;
        }

        final float radians = (float) Math.toRadians(angle);

        emitterOffsetX = FloatMath.sin(radians) * owner().radius() * 0.8f;
        emitterOffsetY = FloatMath.cos(radians) * owner().radius() * 0.8f;
    }

    @Override
    public void touchesBegan(MotionEvent event, View sourceView) {
        // Nothing to do in corner state
    }

    @Override
    public void touchesMoved(MotionEvent event, View sourceView) {
        // Handled by gestures
    }

    @Override
    public void touchesCancelled(MotionEvent event, View sourceView) {
        // Nothing to do in corner state
    }

    /**
     * After a pan, the release velocity works out to half the last pan delta, e.g. a last pan of
     * (10, -4) gives direction (5, -2) and speed about 5.39 * 30 ≈ 162, and the state becomes
     * "release"; without a pan it becomes "releasewithvelocity".
     */
    @Override
    public void touchesEnded(MotionEvent event, View sourceView) {
        if (moved) {
            PointF touchBegan = new PointF(event.getX(), event.getY());
            PointF touchEnded = new PointF(event.getX(), event.getY());
            float dX = touchBegan.x - touchEnded.x;
            float dY = touchBegan.y - touchEnded.y;

            dY = invertedYAxis ? -dY : dY;
            dX = invertedXAxis ? -dX : dX;

            dX += lastTranslation.x;
            dY += lastTranslation.y;

            PointF priorVel = new PointF(dX * 0.5f, dY * 0.5f);
            updatePositionFromTouchEvent(priorVel);
            updateDirectionAndSpeedFromTouchEvent(priorVel);

            nextState = "release";
        } else {
            nextState = "releasewithvelocity";
        }
    }

    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer) {
        // A tap releases the bubble with velocity. A pan means we have moved,
        // so move the bubble and remember the last translation
        if (gestureRecognizer instanceof TapGestureRecognizer) {
            nextState = "releasewithvelocity";
        } else if (gestureRecognizer instanceof PanGestureRecognizer) {
            moved = true;
            PanGestureRecognizer panGestureRecognizer = (PanGestureRecognizer) gestureRecognizer;
            PointF delta = panGestureRecognizer.getDelta();
            if (invertedYAxis) {
                delta.y = -delta.y;
            }

            if (invertedXAxis) {
                delta.x = -delta.x;
            }

            // Kept so touchesEnded can derive the release velocity.
            lastTranslation = delta;
            updatePositionFromTouchEvent(delta);
        }
    }

    @Override
    public void enter() {
        // Cleared so a state requested or a pan made during an earlier stay is not acted on
        // again. update returns null until a touch or gesture sets it.
        nextState = null;
        moved = false;

        // Remember our original scale so we can wobble about it
        originalScale = owner().scale();

        counter = 0;
        // Reset so every entry eases into the wobble again.
        lerp = 0.1f;

        // The first pulse waits a full timer period after entry.
        timeToScaleIcon = pulseIconTimer;

        createEmitter();

        playIconWobbleAudioEffect = true;
    }

    /**
     * Reuses the same emitterData map, overwriting position, rotation and scale with the owner's
     * current values; the y offset is subtracted when the y axis is inverted. Passing this as
     * delegate makes the scenegraph report the new node through OnNodeAdded.
     */
    void createEmitter() {
        final PointF emitPosition = new PointF(0, 0);
        emitPosition.x = owner().position().x + emitterOffsetX;

        if (invertedYAxis) {
            emitPosition.y = owner().position().y - emitterOffsetY;
        } else {
            emitPosition.y = owner().position().y + emitterOffsetY;
        }

        // Position
        emitterData.put("position", emitPosition);

        // Rotation / Scale
        emitterData.put("rotation", owner().rotation());
        emitterData.put("scale", owner().scale());

        // Create emitter
        Scenegraph.getInstance().createNode(emitterClassName, true, emitterData, owner().getContext(), this);
    }

    /**
     * The wobble target is the original scale plus (5 sin(0.025 c), 3 cos(0.1 c)), where c is the
     * frame-step counter; e.g. with original (40, 40) and c = 0 the target is (40, 43), and with
     * lerp 0.1 from (40, 40) the new scale is (40, 40.3). The icon pulse runs each frame once the
     * countdown falls below zero.
     */
    @Override
    public String update(double delta, double frameStep) {
        // Scale about our original scale
        float sX = FloatMath.sin((counter) * 0.025f) * 5;
        float sY = FloatMath.cos((counter) * 0.1f) * 3;
        counter += frameStep;

        sX = (sX / scaleCompensation);
        sY = (sY / scaleCompensation);
        PointF toScale = new PointF(originalScale.x + sX, originalScale.y + sY);
        PointF lastScale = owner().scale();

        float x = lastScale.x + (toScale.x - lastScale.x) * lerp;
        float y = lastScale.y + (toScale.y - lastScale.y) * lerp;

        if (lerp < 0.9f) {
            lerp *= 1.5f;
        }

        owner().setScale(new PointF(x, y));

        if (pulseIconEnabled) {
            timeToScaleIcon -= delta;

            if (timeToScaleIcon < 0) {
                if (playIconWobbleAudioEffect) {
                    createWobbleAudioEffect();
                    playIconWobbleAudioEffect = false;
                }

                scaleIcon(delta, frameStep);
            }
        }

        // Update next state
        return nextState;
    }

    /**
     * Offsets the owner's position by the given vector, already flipped for inverted axes.
     */
    private void updatePositionFromTouchEvent(PointF dir) {
        // Update the position
        float x = owner().position().x + dir.x;
        float y = owner().position().y + dir.y;
        owner().setPosition(new PointF(x, y));
    }


    /**
     * The direction is the raw vector; its length times 30 gives the speed, capped at 1000, so a
     * length of 40 gives 1200, which becomes 1000.
     */
    private void updateDirectionAndSpeedFromTouchEvent(PointF priorVel) {
        // Update the direction and speed
        owner().setDirection(priorVel);

        // calculate the speed (and cap it)
        final float maxSpeed = 1000.f;
        final float factor = 30.f;
        float speed = FloatMath.sqrt(priorVel.x * priorVel.x + priorVel.y * priorVel.y);
        speed *= factor;
        speed = Math.min(speed, maxSpeed);
        owner().setSpeed(speed);
    }

    // No wobble audio effect is played
    private void createWobbleAudioEffect() {
    }

    /**
     * Icon scale is base + 4 * content scale * |sin(16 * counter in degrees as radians)|, so each
     * 180/16 = 11.25 frame steps gives one rise and fall; after pulseIconCount such pulses it
     * restores the base scale and restarts the countdown. The owner must be a BubbleNode or the
     * cast throws.
     */
    private void scaleIcon(double delta, double frameStep) {
        BubbleNode bubbleNode = (BubbleNode) owner();

        final float baseScale = owner().radius() * bubbleNode.iconScaleFactor();
        final float scaleAmount = 4;
        float scale = Math.abs(FloatMath.sin((float) Math.toRadians(iconScaleCounter) * OSCILLATION_RATE));

        scale *= scaleAmount;
        scale *= DeviceUtils.contentScaleFactor(owner().getContext());
        scale += baseScale;

        bubbleNode.setIconScale(scale);

        iconScaleCounter += frameStep;
        if (iconScaleCounter >= (180 * pulseIconCount / OSCILLATION_RATE)) {
            timeToScaleIcon = pulseIconTimer;
            iconScaleCounter = 0;
            bubbleNode.setIconScale(baseScale);
            playIconWobbleAudioEffect = true;
        }
    }

    @Override
    public void exit() {
        // Tell the next bubble it can start to be shown
        Intent intent = new Intent("shownextoffer");
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);

        // Reset scale to base
        BubbleNode bubbleNode = (BubbleNode) owner();
        bubbleNode.setIconScale((owner().radius() * bubbleNode.iconScaleFactor()));

        // Be sure to terminate the emitter here
        if (emitter != null) {
            HashMap<String, Object> data = new HashMap<String, Object>(1);
            data.put("duration", 0.f);
            emitter.processMessage(data);
            emitter = null;
        }
    }

    /**
     * Flips pan deltas and the emitter's y offset; createEmitter reads it on enter, so set it
     * before entering to place the emitter.
     */
    public void setInvertedYAxis(boolean inverted) {
        this.invertedYAxis = inverted;
    }

    public void setInvertedXAxis(boolean inverted) {
        this.invertedXAxis = inverted;
    }

    /**
     * In this class only createEmitter passes this as delegate, so the node received is kept as
     * the emitter that exit stops.
     */
    @Override
    public void OnNodeAdded(SceneNode node) {
        this.emitter = node;
    }
}
