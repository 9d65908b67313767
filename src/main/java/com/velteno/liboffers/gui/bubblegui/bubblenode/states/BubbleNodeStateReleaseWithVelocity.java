/*
 * Moves a released bubble along its velocity at a configured speed and announces the release once
 * on entry, using the release type given at construction. It keeps returning floating only while
 * the bubble stays inside the screen.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// bubble floats off along its velocity at the release speed.
public class BubbleNodeStateReleaseWithVelocity extends BubbleNodeStateImpl {
    /**
     * Stays 0 unless parseProperties finds releaseSpeed; the stored value must be a Float or the
     * cast throws.
     */
    private float releaseSpeed;
    private String releaseType;

    public BubbleNodeStateReleaseWithVelocity(SceneNode owner, String releaseType) {
        super(owner);
        this.releaseType = releaseType;
    }

    public void parseProperties(HashMap<String, Object> properties) {
        if(properties.containsKey("releaseSpeed")) {
            releaseSpeed = (Float) properties.get("releaseSpeed");
        }
    }

    public void enter() {
        owner().setSpeed(releaseSpeed);

        // notify badge that it has been released
        Intent intent = new Intent("offerreleased");
        intent.putExtra("ownerhashcode", owner().hashCode());
        intent.putExtra("releaseType", releaseType);
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }

    public String update(double delta, double interpolation) {
        // move along the current velocity
        PointF pos = owner().position();
        PointF vel = owner().velocity();
        // One step per update: a velocity of 200 px/s over a delta of 0.016 s moves x by 3.2.
        float newX = pos.x + vel.x * (float)delta;
        float newY = pos.y + vel.y * (float)delta;
        owner().setPosition(new PointF(newX, newY));

        // keep floating while on screen, otherwise no next state
        RectF bounds = DeviceUtils.screenbounds(owner().getContext());
        String nextState = null;
        // The test is strict and starts at 0, so with a width of 1080 both x = 0 and x = 1080
        // count as off screen and give null.
        if(newX > 0 && newX < bounds.width() &&
           newY > 0 && newY < bounds.height()) {
            nextState = "floating";
        }
        return nextState;
    }
}
