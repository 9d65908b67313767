package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * The state in which a bubble fades off the screen.
 */
public class BubbleNodeStateFadeOff extends BubbleNodeStateImpl {
    public BubbleNodeStateFadeOff(SceneNode owner) {
        super(owner);
    }
}
