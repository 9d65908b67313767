// Stand-in for the device's EGL implementation (android-all's EGLImpl is all natives). Under
// Robolectric javax.microedition.khronos.egl.EGLContext is loaded outside the sandbox and builds
// this class from the class path, where this file comes before android-all. Displays, configs,
// contexts and surfaces are plain numbered objects; each thread has what it made current, as a
// render thread has once GLSurfaceView's EglHelper set it up. Nothing is drawn.
package com.google.android.gles_jni;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    // EGL14.EGL_CONTEXT_CLIENT_VERSION
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    // The one config offered: RGBA 8888, depth 16, no stencil
    private static final int[] CONFIG_ATTRIBUTES = {
            EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8,
            EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0, EGL_CONFIG_ID, 1 };

    private static long nextHandle = 1;
    private static final HashMap<Long, Integer> contextClientVersions = new HashMap<Long, Integer>();

    private final ThreadLocal<EGLContext> currentContext = new ThreadLocal<EGLContext>();
    private final ThreadLocal<EGLDisplay> currentDisplay = new ThreadLocal<EGLDisplay>();
    private final ThreadLocal<EGLSurface> currentDraw = new ThreadLocal<EGLSurface>();
    private final ThreadLocal<EGLSurface> currentRead = new ThreadLocal<EGLSurface>();
    private final ThreadLocal<Integer> error = new ThreadLocal<Integer>();

    private static synchronized long newHandle() {
        return nextHandle++;
    }

    private boolean fail(int code) {
        error.set(code);
        return false;
    }

    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplayImpl(1);
    }

    /**
     * Succeeds for any display, even EGL_NO_DISPLAY, and always reports version 1.4, whereas real
     * EGL fails with EGL_BAD_DISPLAY for a handle that is not a display.
     */
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        if (name == EGL_VENDOR) return "stand-in";
        if (name == EGL_VERSION) return "1.4 stand-in";
        if (name == EGL_EXTENSIONS) return "";
        fail(EGL_BAD_PARAMETER);
        return null;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    /**
     * The attribute list is ignored and the single config is always offered, so even a request no
     * real config could meet gets one, whereas EGL filters by the attributes and may report zero
     * matches.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        int count = (configs == null || configSize > 0) ? 1 : 0;
        if (configs != null && configSize > 0) {
            configs[0] = new EGLConfigImpl(1);
        }
        if (numConfig != null) {
            numConfig[0] = count;
        }
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        for (int i = 0; i < CONFIG_ATTRIBUTES.length; i += 2) {
            if (CONFIG_ATTRIBUTES[i] == attribute) {
                value[0] = CONFIG_ATTRIBUTES[i + 1];
                return true;
            }
        }
        return fail(EGL_BAD_ATTRIBUTE);
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        int clientVersion = 1;
        for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
            if (attribList[i] == EGL_CONTEXT_CLIENT_VERSION) {
                clientVersion = attribList[i + 1];
            }
        }
        long handle = newHandle();
        synchronized (contextClientVersions) {
            contextClientVersions.put(handle, clientVersion);
        }
        return new EGLContextImpl(handle);
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        Integer clientVersion;
        synchronized (contextClientVersions) {
            clientVersion = contextClientVersions.get(((EGLContextImpl) context).mEGLContext);
        }
        if (clientVersion == null) {
            return fail(EGL_BAD_CONTEXT);
        }
        if (attribute != EGL_CONTEXT_CLIENT_VERSION) {
            return fail(EGL_BAD_ATTRIBUTE);
        }
        value[0] = clientVersion;
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        synchronized (contextClientVersions) {
            if (contextClientVersions.remove(((EGLContextImpl) context).mEGLContext) == null) {
                return fail(EGL_BAD_CONTEXT);
            }
        }
        // The destroyed context stops being current on this thread at once, whereas EGL keeps a
        // current context usable until it is released.
        if (context.equals(currentContext.get())) {
            currentContext.remove();
        }
        return true;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new EGLSurfaceImpl(newHandle());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new EGLSurfaceImpl(newHandle());
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new EGLSurfaceImpl(newHandle());
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // Every query fails, so a surface's width and height are never reported, unlike EGL, which
        // answers them for a live surface.
        return fail(EGL_BAD_ATTRIBUTE);
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentDisplay.set(display);
        currentDraw.set(draw);
        currentRead.set(read);
        currentContext.set(context);
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() {
        EGLContext context = currentContext.get();
        return context != null ? context : EGL_NO_CONTEXT;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        EGLDisplay display = currentDisplay.get();
        return display != null ? display : EGL_NO_DISPLAY;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        EGLSurface surface = readdraw == EGL_READ ? currentRead.get() : currentDraw.get();
        return surface != null ? surface : EGL_NO_SURFACE;
    }

    public boolean eglReleaseThread() {
        return eglMakeCurrent(EGL_NO_DISPLAY, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    public int eglGetError() {
        Integer code = error.get();
        error.remove();
        return code != null ? code : EGL_SUCCESS;
    }
}
