package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * Entered from the floating state on "dismissoffers": fades the bubble out, then hands over to
 * "close", which reports the offer closed and takes the bubble off the scene.
 */
public class BubbleNodeStateFadeOff extends BubbleNodeStateImpl {

    // Seconds from the alpha at entry down to transparent
    private static final double FADE_OFF_DURATION = 0.5;

    private double currentTime;
    private float initialAlpha;

    public BubbleNodeStateFadeOff(SceneNode owner) {
        super(owner);
    }

    @Override
    public void enter() {
        currentTime = 0.0;
        initialAlpha = owner().alphaMultiplier();
    }

    /**
     * Alpha falls linearly with the elapsed seconds: from 1.0, after 0.25 s it is 0.5.
     */
    @Override
    public String update(double aTimeElapsed, double aTimeStep) {
        currentTime += aTimeElapsed;

        if (currentTime >= FADE_OFF_DURATION) {
            owner().setAlphaMultiplier(0.0f);
            return "close";
        }

        owner().setAlphaMultiplier((float) (initialAlpha * (1.0 - currentTime / FADE_OFF_DURATION)));
        return null;
    }
}
