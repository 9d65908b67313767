package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * One step of a pan: the distance scrolled since the previous step, as the gesture detector gives
 * it.
 */
public class PanGestureRecognizer extends GestureRecognizer {
    private final MotionEvent startEvent;
    private final PointF delta;

    public PanGestureRecognizer(MotionEvent startEvent, MotionEvent event, float distanceX, float distanceY) {
        super(event);
        this.startEvent = startEvent;
        this.delta = new PointF(distanceX, distanceY);
    }

    public MotionEvent getStartEvent() {
        return startEvent;
    }

    /** The callers change the returned point in place. */
    public PointF getDelta() {
        return delta;
    }
}
