package com.velteno.liboffers.gui.interaction.gestures;

/**
 * Recognized gestures passed from the view to the node (or state) under the finger.
 */
public interface GestureEvents {
    public void gestureRecognized(GestureRecognizer gestureRecognizer);
}
