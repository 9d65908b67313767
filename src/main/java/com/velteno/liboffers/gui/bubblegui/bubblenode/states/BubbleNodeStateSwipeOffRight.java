package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

// swipe off to the right
public class BubbleNodeStateSwipeOffRight extends BubbleNodeStateImpl {
    public BubbleNodeStateSwipeOffRight(SceneNode owner) {
        super(owner);
    }

    public void enter() {

        // head right at a fixed speed -- swipe off right
        owner().setDirection(new PointF(1.0f, 0.0f));
        owner().setSpeed(600.0f);

		createSwipeAudioNode();
    }
	
    private void createSwipeAudioNode() {
    }

    public String update(double delta, double interpolation) {

	    String nextState = null;

	    // once swiped off screen, close
	    RectF bounds = DeviceUtils.screenbounds(owner().getContext());
	    PointF velocity = owner().velocity();
	    PointF position = owner().position();

	    // compute new position
	    float newX = position.x + velocity.x * ((float) delta);
	    float newY = position.y + velocity.y * ((float) delta);

	    // This simplifies to newX > right + radius, so the whole bubble is past the edge. With
	    // right 480 and radius 40, it closes beyond 520. The closing step leaves the position
	    // unchanged.
	    if(newX + owner().radius() > bounds.right + owner().radius() * 2.0f)
	    {
		    nextState = "close";
	    }
	    else
	    {
		    // update node position
		    owner().setPosition(new PointF(newX, newY));
	    }

        return nextState;
    }
}
