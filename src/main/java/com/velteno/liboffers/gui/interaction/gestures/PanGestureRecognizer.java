package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * One step of a drag, from GestureDetector's onScroll.
 */
public class PanGestureRecognizer extends GestureRecognizer {

    private PointF delta;

    /**
     * The distances are onScroll's, the last position minus the current one in view coordinates.
     * Receivers that track in y-up coordinates flip x only: a drag 10 px right and 5 px up gives
     * (-10, 5), which becomes (10, 5).
     */
    public PanGestureRecognizer(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        super();
        this.delta = new PointF(distanceX, distanceY);
    }

    /**
     * Returns this step's movement. The same object on each call, so receivers flipping its axes
     * change it in place.
     */
    public PointF getDelta() {
        return delta;
    }
}
