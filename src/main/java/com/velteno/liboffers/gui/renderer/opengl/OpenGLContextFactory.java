package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import com.velteno.liboffers.utils.OffersLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates the OpenGL ES 2 context of an OpenGLView. With a custom factory GLSurfaceView no longer
 * applies setEGLContextClientVersion, so the client version is asked for here.
 */
public class OpenGLContextFactory implements GLSurfaceView.EGLContextFactory {

    private static final String LOG_TAG = "OffersOpenGLContextFactory";

    // EGL14.EGL_CONTEXT_CLIENT_VERSION, which EGL10 does not name
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int OPENGL_ES_VERSION = 2;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        OffersLog.d(LOG_TAG, "createContext");
        int[] attributes = { EGL_CONTEXT_CLIENT_VERSION, OPENGL_ES_VERSION, EGL10.EGL_NONE };
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        OffersLog.d(LOG_TAG, "destroyContext");
        if (!egl.eglDestroyContext(display, context)) {
            OffersLog.e(LOG_TAG, "eglDestroyContext failed: " + egl.eglGetError());
        }
    }
}
