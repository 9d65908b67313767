// Stand-in for the device's EGL context handle (android-all's builds a native GLImpl, which
// Robolectric cannot load, even for EGL10.EGL_NO_CONTEXT). Comes before android-all on the class
// path, with EGLImpl. No GL 1.x interface: getGL() is null; the GUI draws through GLES20.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
