package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// bubble breaks free of corner and posts a release message
public class BubbleNodeStateRelease extends BubbleNodeStateImpl {
    public BubbleNodeStateRelease(SceneNode owner) {
        super(owner);
    }

    /**
     * Always reports the release type as "cornerTap".
     */
    public void enter() {
        // notify badge that it has been released
        Intent intent = new Intent("offerreleased");
        intent.putExtra("ownerhashcode", owner().hashCode());
        intent.putExtra("releaseType", "cornerTap");
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }

    /**
     * Moves by velocity times delta: velocity (100, 0) with delta 0.5 moves 50 along x. Always
     * returns "floating", wherever the bubble ends up.
     */
    public String update(double delta, double interpolation) {
        // move along the current velocity
        PointF pos = owner().position();
        PointF vel = owner().velocity();
        float newX = pos.x + vel.x * (float)delta;
        float newY = pos.y + vel.y * (float)delta;
        owner().setPosition(new PointF(newX, newY));
        return "floating";
	}
}
