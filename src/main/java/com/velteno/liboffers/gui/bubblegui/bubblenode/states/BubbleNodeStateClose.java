/*
 * Broadcasts a local "closeoffer" intent with the owner node's hash code once, on entry, so a
 * receiver can tell which bubble closed.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BubbleNodeStateClose extends BubbleNodeStateImpl {
    public BubbleNodeStateClose(SceneNode owner) {
        super(owner);
    }

    @Override
    public void enter() {
        Intent closeIntent = new Intent("closeoffer");
        closeIntent.putExtra("ownerhashcode",owner().hashCode());

        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(closeIntent);
    }

    /**
     * Returning null requests no state change, so the bubble stays in this state.
     */
    @Override
    public String update(double delta, double frameStep) {
        return null;
    }
}
