package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;

/**
 * A single tap.
 */
public class TapGestureRecognizer extends GestureRecognizer {
    public TapGestureRecognizer(MotionEvent event) {
        super(event);
    }
}
