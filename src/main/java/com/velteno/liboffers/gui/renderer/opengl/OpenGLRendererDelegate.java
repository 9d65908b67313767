/*
 * Receives the calls that OpenGLRenderer forwards from the GL render thread: surface creation and
 * size changes as they happen, and doUIUpdate then doUIDraw on each frame. OpenGLRenderer never
 * calls openGLViewDrawInRect.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Rect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Receives the OpenGLRenderer's frame and surface events (the OpenGLView).
 */
public interface OpenGLRendererDelegate {
    public void openGLViewDrawInRect(OpenGLView glView, Rect rect);

    public void doUIUpdate();

    public void doUIDraw();

    public void onSurfaceChanged(GL10 gl, int width, int height);

    public void onSurfaceCreated(GL10 gl, EGLConfig config);
}
