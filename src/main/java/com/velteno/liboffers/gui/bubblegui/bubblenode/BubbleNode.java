package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.Intent;
import android.graphics.PointF;

/**
 * An offer bubble: its icon and target speed, and the offer broadcasts routed to it.
 */
public interface BubbleNode {
    public void setIconScale(float iconScale);

    public float iconScaleFactor();

    public void setIconOffset(PointF offset);

    public float targetSpeed();

    public void activateOffer(Intent intent);

    public void closeOffer(Intent intent);

    public void removeNode(Intent intent);

    public void offerReleased(Intent intent);
}
