/*
 * Describes a textured quad that the renderer places, sizes, scales, rotates and fades, then draws
 * with a projection matrix. It has two recreate overloads, one taking a Bitmap and a mipmap flag.
 * shutdown is its last call.
 */
package com.velteno.liboffers.gui.renderer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A textured quad drawn by the renderer.
 */
public interface Sprite {
    public void shutdown();

    public void setPosition(PointF point);

    public void setFrame(RectF frame);

    public void setMatrix(float[] m);

    public void setWidth(int width);

    public void setHeight(int height);

    public void setScale(float x, float y);

    public void setRotation(PointF rotation);

    public void updateAlpha(float alpha);

    public String getIdentifier();

    public void recreate(Bitmap image, boolean mipmap);

    public void recreate();

    public void drawWithProjectionMatrix(float[] projectionMatrix);
}
