package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The frame loop of an OpenGLView. GLSurfaceView calls it on its render thread: surface events go
 * to the delegate as they come, and each frame runs the UI update, then the draw.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {

    private static final String LOG_TAG = "OffersOpenGLRenderer";

    /**
     * Held weakly, as the view owns this renderer. With no delegate, frames and surface events
     * are dropped.
     */
    private WeakReference<OpenGLRendererDelegate> delegate = new WeakReference<OpenGLRendererDelegate>(null);

    public OpenGLRenderer(OpenGLRendererDelegate delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(OpenGLRendererDelegate delegate) {
        this.delegate = new WeakReference<OpenGLRendererDelegate>(delegate);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        OffersLog.d(LOG_TAG, "onSurfaceCreated");

        OpenGLRendererDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OffersLog.d(LOG_TAG, "onSurfaceChanged - " + width + ", " + height);

        OpenGLRendererDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        OpenGLRendererDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.doUIUpdate();
            delegate.doUIDraw();
        }
    }
}
