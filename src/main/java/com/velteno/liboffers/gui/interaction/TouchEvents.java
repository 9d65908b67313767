package com.velteno.liboffers.gui.interaction;

import android.view.MotionEvent;
import android.view.View;

/**
 * Raw touch events passed from the view to the node (or state) under the finger.
 */
public interface TouchEvents {
    public void touchesBegan(MotionEvent event, View sourceView);

    public void touchesMoved(MotionEvent event, View sourceView);

    public void touchesCancelled(MotionEvent event, View sourceView);

    public void touchesEnded(MotionEvent event, View sourceView);
}
