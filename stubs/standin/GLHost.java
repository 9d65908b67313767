/*
 * Stand-in for the device's OpenGL host (GLSurfaceView's render thread, EGL surface and GL driver):
 * a Robolectric shadow of GLSurfaceView. It starts no render thread: it keeps each view's renderer,
 * its queued events and its paused state, and whoever plays the host (the start, a test) hands the
 * surface to the renderers (surfaces) and steps frames (frame): an EGL context is made current,
 * the queued events run, then onDrawFrame, on the caller's thread, as the render thread would. The
 * GL calls do nothing; their names are recorded.
 */
package standin;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class GLHost extends ShadowSurfaceView {
    private static final List<GLHost> hosts = new ArrayList<GLHost>();
    private static final List<String> glCalls = new ArrayList<String>();

    private static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    synchronized (glCalls) {
                        glCalls.add(method.getName());
                    }
                    Class<?> r = method.getReturnType();
                    if (r == String.class) return "";
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == float.class) return 0f;
                    return null;
                }
            });

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final List<Runnable> events = new ArrayList<Runnable>();
    private boolean paused = false;
    private boolean hasSurface = false;

    /** Clears what it keeps; a test calls it first. */
    public static void reset() {
        synchronized (hosts) {
            hosts.clear();
        }
        synchronized (glCalls) {
            glCalls.clear();
        }
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        synchronized (hosts) {
            hosts.add(this);
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        synchronized (events) {
            events.add(r);
        }
    }

    @Implementation
    protected void onPause() {
        paused = true;
    }

    @Implementation
    protected void onResume() {
        paused = false;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }

    public static boolean isPaused(GLSurfaceView view) {
        return ((GLHost) Shadow.extract(view)).paused;
    }

    /** The GL calls made so far, by name. */
    public static List<String> glCalls() {
        synchronized (glCalls) {
            return new ArrayList<String>(glCalls);
        }
    }

    private static List<GLHost> attached() {
        List<GLHost> list = new ArrayList<GLHost>();
        synchronized (hosts) {
            for (GLHost h : hosts) {
                if (h.view.isAttachedToWindow()) {
                    list.add(h);
                }
            }
        }
        return list;
    }

    /** Gives each shown GL view without a surface one of this size: onSurfaceCreated, onSurfaceChanged. */
    public static void surfaces(int width, int height) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        for (GLHost h : attached()) {
            if (!h.hasSurface) {
                h.hasSurface = true;
                // EglHelper's part: a context from the view's factory, current on the render thread (here the caller's)
                GLSurfaceView.EGLContextFactory factory = ReflectionHelpers.getField(h.view, "mEGLContextFactory");
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, factory != null
                        ? factory.createContext(egl, display, null) : egl.eglCreateContext(display, null, EGL10.EGL_NO_CONTEXT, null));
                h.renderer.onSurfaceCreated(gl, null);
                h.renderer.onSurfaceChanged(gl, width, height);
            }
        }
    }

    /** One frame of every shown GL view: its queued events, then onDrawFrame unless paused. */
    public static void frame() {
        for (GLHost h : attached()) {
            List<Runnable> queued;
            synchronized (h.events) {
                queued = new ArrayList<Runnable>(h.events);
                h.events.clear();
            }
            for (Runnable r : queued) {
                r.run();
            }
            if (h.hasSurface && !h.paused) {
                h.renderer.onDrawFrame(gl);
            }
        }
    }
}
