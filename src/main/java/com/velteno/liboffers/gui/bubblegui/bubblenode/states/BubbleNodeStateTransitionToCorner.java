/*
 * Eases a bubble toward a corner target and lets the user drag, flick or tap it away before it
 * arrives. The gesture and touch callbacks only set flags and move the node; update reads those
 * flags each frame and returns the next state name, so a release takes effect on the next update
 * call. enter clears the release flags and the next state, then broadcasts a badge notice with the
 * offer id. For that reason setOfferId must be called before entry, and setTargetPos before the
 * first update that runs while the bubble is not being dragged.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// a bubble transitioning to corner from a floating position
public class BubbleNodeStateTransitionToCorner extends BubbleNodeStateImpl implements TouchEvents, GestureEvents {
    private PointF targetPos = null;
    private boolean releaseBubbleWithVelocity = false;
    /**
     * Kept across updates once set, so a reached corner stays the answer until enter clears it.
     */
    private String nextState = null;
    /**
     * A pan sets this together with moved, so it is non-null whenever touchesEnded takes its moved
     * branch.
     */
    private PointF lastTranslation = null;
    private String offerId = null;
    private boolean invertedYAxis = false;
    private boolean invertedXAxis = false;
    /**
     * Once a pan sets this, update stops easing the bubble toward the target.
     */
    private boolean moved = false;
    private boolean releaseBubble = false;

    public BubbleNodeStateTransitionToCorner(SceneNode owner) {
        super(owner);
    }

    public void enter() {
        releaseBubble = false;
	    releaseBubbleWithVelocity = false;
        nextState = null;

	    // notify badge that it exists
	    Intent intent = new Intent("showbadgenotification");
	    intent.putExtra("ownerhashcode", owner().hashCode());
	    intent.putExtra("offerid", this.offerId);
	    LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }

    public void touchesBegan(MotionEvent event, View hitView) {
    }

    public void touchesMoved(MotionEvent event, View hitView) {
    }

    public void touchesCancelled(MotionEvent event, View hitView) {
    }

    public void touchesEnded(MotionEvent event, View hitView) {
        // Only a finished drag turns into a flick; a touch end with no pan before it leaves every
        // flag unchanged.
        if(moved) {
            PointF p1 = new PointF(event.getX(), event.getY());
            PointF p2 = new PointF(event.getX(), event.getY());
            float deltaLocX = p1.x - p2.x;
            float deltaLocY = p1.y - p2.y;

            // flip axes if inverted
            if(invertedYAxis) {
	            deltaLocY = - deltaLocY;
            }
	        if(invertedXAxis) {
		        deltaLocX = - deltaLocX;
	        }

            // add last pan translation
	        deltaLocX += lastTranslation.x;
	        deltaLocY += lastTranslation.y;

            // flick force - roughly half the delta in direction.
            PointF flick = new PointF(0.5f * deltaLocX, 0.5f * deltaLocY);
            updatePositionFromTouchEvent(flick);
            updateDirectionAndSpeedFromTouchEvent(flick);
            releaseBubble = true;
        }
    }

    public void gestureRecognized(GestureRecognizer recognizer) {
        // A tap only requests a velocity release; update acts on it at its next call.
        if(recognizer instanceof TapGestureRecognizer) {
            releaseBubbleWithVelocity = true;
        } else if(recognizer instanceof PanGestureRecognizer) {
            moved = true;
            PointF translation = ((PanGestureRecognizer)recognizer).getDelta();
            // flip axes if inverted
            if(invertedYAxis) {
                translation.y = -translation.y;
            }
	        if(invertedXAxis) {
		        translation.x = -translation.x;
	        }
            lastTranslation = translation;

            updatePositionFromTouchEvent(translation);
        }
    }

    public  String update(double delta, double interpolationAlpha) {
        if (!moved) {
            PointF pos = owner().position();
            float speed = 0.1f * (float) interpolationAlpha;
            // Each frame covers a 0.1 × alpha share of the remaining distance. Going from x 0
            // toward 100 with alpha 1, x becomes 10 and then 19, so the bubble slows as it nears
            // the target.
            float newX = pos.x + (targetPos.x - pos.x) * speed;
            float newY = pos.y + (targetPos.y - pos.y) * speed;
            // The bubble has arrived when one step moves it less than 0.005 on both axes; the node
            // then snaps exactly to targetPos.
            if(Math.abs(newX - pos.x) < 0.005f &&
               Math.abs(newY - pos.y) < 0.005f) {
                // position has been attained, moved on to corner state
                owner().setPosition(targetPos);
                nextState = "corner";
            } else {
                owner().setPosition(new PointF(newX, newY));
            }
        }
        // These checks run after the easing step, so a pending release replaces a corner arrival
        // in the same frame. A drag release is checked first and wins over a tap release.
        if(releaseBubble) {
            Intent intent = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
            nextState = "release";
        } else if(releaseBubbleWithVelocity) {
            // display next offer
            Intent intent = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
            nextState = "releasewithvelocity";
        }
        return nextState;
    }

    private void updatePositionFromTouchEvent(PointF translation) {
        float newXLoc = owner().position().x + translation.x;
        float newYLoc = owner().position().y + translation.y;
        owner().setPosition(new PointF(newXLoc, newYLoc));
    }

    private void updateDirectionAndSpeedFromTouchEvent(PointF translation) {
        owner().setDirection(translation);
        // Speed is the flick length times 30, capped at 1000: (5, -2) gives about 161.6, while
        // (40, 30) gives 1500 and is capped to 1000.
        float speed = FloatMath.sqrt(translation.x * translation.x + translation.y * translation.y) * 30.0f;
        owner().setSpeed(Math.min(speed, 1000.0f));
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * update reads this on every frame the bubble is not dragged, so it must be set before those
     * frames run.
     */
    public void setTargetPos(PointF targetPos) {
        this.targetPos = targetPos;
    }

    public void setInvertedYAxis(boolean invertedYAxis) {
        this.invertedYAxis = invertedYAxis;
    }

    public void setInvertedXAxis(boolean invertedXAxis) {
        this.invertedXAxis = invertedXAxis;
    }
}
