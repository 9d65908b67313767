package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView renderer of an OpenGLView: passes the render thread's callbacks to its
 * delegate, held weakly.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {
    private WeakReference<OpenGLRendererDelegate> delegate = new WeakReference<OpenGLRendererDelegate>(null);

    public OpenGLRenderer(OpenGLRendererDelegate delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(OpenGLRendererDelegate delegate) {
        this.delegate = new WeakReference<OpenGLRendererDelegate>(delegate);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        OpenGLRendererDelegate delegate = this.delegate.get();
        if (delegate != null) {
            delegate.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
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
