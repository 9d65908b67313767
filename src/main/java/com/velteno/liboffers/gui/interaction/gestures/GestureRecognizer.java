package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;

/**
 * A recognized gesture and the motion event that completed it.
 */
public class GestureRecognizer {
    private final MotionEvent event;

    public GestureRecognizer(MotionEvent event) {
        this.event = event;
    }

    public MotionEvent getEvent() {
        return event;
    }
}
