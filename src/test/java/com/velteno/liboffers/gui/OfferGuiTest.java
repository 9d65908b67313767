package com.velteno.liboffers.gui;

import android.app.Activity;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLContextFactory;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.renderer.opengl.ShaderProgramManager;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.theme.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offers bubble overlay as the game drives it, with offers from the stand-in server. The test
 * plays the GL render thread: it makes an ES 2 context current and calls the renderer's callbacks
 * on GLSurfaceView's thread, which also runs the queued GL events; GL calls draw nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfferGuiTest.GlViewHost.class)
public class OfferGuiTest {

    /** GLSurfaceView's pause and resume, as the device's render thread would see them. */
    @Implements(GLSurfaceView.class)
    public static class GlViewHost extends ShadowGLSurfaceView {
        boolean paused;

        @Implementation
        protected void onPause() {
            paused = true;
        }

        @Implementation
        protected void onResume() {
            paused = false;
        }
    }

    static class Listener implements OfferSessionListener {
        int released, closed;
        public void offersReleased() { released++; }
        public void offersClosed() { closed++; }
        public void pauseDrawing() { }
        public void restartDrawing() { }
    }

    private Activity activity;
    private View game;
    private final ArrayList<MotionEvent> gameTouches = new ArrayList<MotionEvent>();
    private final Listener listener = new Listener();
    private OfferSession session;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new View(activity);
        game.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gameTouches.add(MotionEvent.obtain(event));
                return true;
            }
        });
        activity.setContentView(game);
        session = OfferSessionFactory.getInstance(listener, "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        session.closeSession();
        StandInServer.stop();
        Scenegraph.releaseInstance();
        TextureManager.releaseInstance();
        ShaderProgramManager.releaseInstance();
        ThemeManager.releaseInstance();
    }

    // The host: GLSurfaceView's render thread --------------------------------------------------

    private BubbleViewControllerOpenGLImpl overlay() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BubbleViewControllerOpenGLImpl) {
                return (BubbleViewControllerOpenGLImpl) content.getChildAt(i);
            }
        }
        return null;
    }

    private OpenGLView glView() {
        return overlay().getOpenGLView();
    }

    private void onGlThread(final Runnable work) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        glView().queueEvent(new Runnable() {
            public void run() {
                try {
                    work.run();
                } catch (Throwable t) {
                    failure.set(t);
                } finally {
                    done.countDown();
                }
            }
        });
        assertTrue("GL thread stuck", done.await(10, TimeUnit.SECONDS));
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    private GLSurfaceView.Renderer renderer() {
        return (GLSurfaceView.Renderer) ReflectionHelpers.getField(glView(), "mRenderer");
    }

    /** EglHelper's part, then the surface callbacks, on the render thread. */
    private void surfaceReady(final int width, final int height) throws InterruptedException {
        onGlThread(new Runnable() {
            public void run() {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLContext context = new OpenGLContextFactory().createContext(egl, egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null);
                int[] version = new int[1];
                egl.eglQueryContext(null, context, 0x3098, version);
                assertEquals("OpenGL ES version", 2, version[0]);
                egl.eglMakeCurrent(null, null, null, context);
                renderer().onSurfaceCreated(null, null);
                renderer().onSurfaceChanged(null, width, height);
            }
        });
    }

    /** Frames as the render thread draws them, the UI thread's messages run between them. */
    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            onGlThread(new Runnable() {
                public void run() {
                    renderer().onDrawFrame(null);
                }
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    private void activate() throws InterruptedException {
        session.activateUIOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        assertNotNull("overlay added", overlay());
        surfaceReady(320, 470);
    }

    // Jobs ------------------------------------------------------------------------------------

    @Test
    public void activateAddsTheOverlayAndDeactivateRemovesIt() throws Exception {
        activate();
        assertTrue(overlay().getOpenGLView() instanceof com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewOpenGLImpl);
        frames(3);

        session.deactivateUI();
        onGlThread(new Runnable() { public void run() { } });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("overlay removed", overlay());
    }

    @Test
    public void pauseAndResumeReachTheGlViewAndSavedStateIsRestored() throws Exception {
        activate();
        GlViewHost host = (GlViewHost) Shadow.extract(glView());
        session.onPause();
        assertTrue(host.paused);
        session.onResume();
        assertFalse(host.paused);

        Bundle saved = new Bundle();
        saved.putBoolean("offerUIWasActive", true);
        saved.putInt("offerUICorner", OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT.ordinal());
        saved.putInt("offerUIFrameInterval", OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_HIGH.ordinal());
        saved.putInt("offerUIUpdateMethod", OfferSession.OffersUpdateMethod.TIMER.ordinal());
        session.onRestoreInstanceState(activity, saved);
        Bundle out = new Bundle();
        session.onSaveInstanceState(activity, out);
        assertEquals(OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT.ordinal(), out.getInt("offerUICorner"));
        assertEquals(OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_HIGH.ordinal(), out.getInt("offerUIFrameInterval"));
    }
}
