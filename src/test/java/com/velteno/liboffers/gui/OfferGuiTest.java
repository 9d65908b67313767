/*
 * Drives the offers bubble overlay under Robolectric the way the game would. setUp starts
 * StandInServer, gives the activity a plain View that records every touch as the game, and opens
 * an OfferSession. tearDown closes the session and frees the four singletons. Most tests call
 * activate, which waits for the offers, shows the overlay and plays the surface callbacks, then
 * steps frames and reads private state through ReflectionHelpers. The touch helpers turn scene
 * positions (y up) into view positions (y down). The later tests check single parts on their own:
 * theme XML parsing, scenegraph messages, emitters and deactivation.
 */
package com.velteno.liboffers.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.gui.bubblegui.badgenode.opengl.BadgeNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewOpenGLImpl;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLViewController;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.renderer.opengl.ShaderProgramManager;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl.EmitterNodeOpenGLImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.OfferPrivateSession_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import standin.GLHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offers bubble overlay as the game drives it, with offers from the stand-in server. The GL
 * render thread is played by the GLHost stand-in (surface callbacks with the view's context
 * current, queued GL events, frames); GL calls draw nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLHost.class)
public class OfferGuiTest {

    /**
     * Counts the two callbacks the tests assert on, released offers and closed offers, and ignores
     * the drawing ones.
     */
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
        // The server must be up before the session is created. GLHost.reset clears what an earlier
        // test left behind.
        StandInServer.start();
        GLHost.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new View(activity);
        game.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The event is copied, because touch() recycles the original right after dispatch.
                // Returning true keeps the game view in the gesture, so a tap that reaches it
                // records two events, down and up.
                gameTouches.add(MotionEvent.obtain(event));
                return true;
            }
        });
        activity.setContentView(game);
        session = OfferSessionFactory.getInstance(listener, "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        // A test that closes the session itself sets it to null, so it is not closed a second time
        // here.
        if (session != null) {
            session.closeSession();
        }
        StandInServer.stop();
        // The scenegraph, texture, shader and theme singletons are released so that the next test
        // builds fresh ones.
        Scenegraph.releaseInstance();
        TextureManager.releaseInstance();
        ShaderProgramManager.releaseInstance();
        ThemeManager.releaseInstance();
    }

    // The host: GLSurfaceView's render thread --------------------------------------------------

    private BubbleViewControllerOpenGLImpl overlay() {
        // Returns null when the controller is not among the content view's children, which is what
        // the assertNull checks rely on.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BubbleViewControllerOpenGLImpl) {
                return (BubbleViewControllerOpenGLImpl) content.getChildAt(i);
            }
        }
        return null;
    }

    private OpenGLView glView() {
        // Throws if the overlay has not been added, so it is only called after activate.
        return overlay().getOpenGLView();
    }

    /** Frames as the render thread draws them, the UI thread's messages run between them. */
    private void frames(int count) throws InterruptedException {
        // Each frame is one GLHost frame followed by 33 ms of main-looper time, about 30 frames a
        // second. UI messages posted by the render thread run between frames.
        for (int i = 0; i < count; i++) {
            GLHost.frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    // The scene ---------------------------------------------------------------------------------

    private static final int SCREEN_HEIGHT = 470;

    @SuppressWarnings("unchecked")
    private <T extends SceneNode> List<T> nodes(Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Reads the graph's private node list. The exact class must match, so subclasses are not
        // returned.
        for (SceneNode node : (List<SceneNode>) ReflectionHelpers.getField(Scenegraph.getInstance(), "nodes")) {
            if (node.getClass() == type) {
                found.add((T) node);
            }
        }
        return found;
    }

    private static String state(BubbleNodeOpenGLImpl bubble) {
        // The bubble's state is the String held in its state machine's currentState field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(bubble, "stateMachine"), "currentState");
    }

    private static Offer offer(BubbleNodeOpenGLImpl bubble) {
        return ReflectionHelpers.getField(bubble, "offer");
    }

    /** Steps frames until a bubble is in the state. */
    private BubbleNodeOpenGLImpl bubbleIn(String wanted, int maxFrames) throws InterruptedException {
        // The current nodes are checked before each frame, so a bubble already in the state
        // returns without stepping. After maxFrames frames the test fails.
        for (int i = 0; i < maxFrames; i++) {
            for (BubbleNodeOpenGLImpl bubble : nodes(BubbleNodeOpenGLImpl.class)) {
                if (wanted.equals(state(bubble))) {
                    return bubble;
                }
            }
            frames(1);
        }
        fail("no bubble " + wanted);
        return null;
    }

    private static boolean hasOfferBeenDisplayed(BubbleNodeOpenGLImpl bubble) {
        return OfferPrivateSession_.getInstance_(RuntimeEnvironment.getApplication()).hasOfferBeenDisplayed(offer(bubble).getId().toString());
    }

    // Touches, in the overlay's coordinates (y down; the scene's y is up) ------------------------

    private void touch(View target, long downTime, int action, float x, float y) {
        // One event at the current uptime, sharing downTime with the other events of the same
        // gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View target, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        touch(target, downTime, MotionEvent.ACTION_DOWN, x, y);
        touch(target, downTime, MotionEvent.ACTION_UP, x, y);
    }

    private void tap(BubbleNodeOpenGLImpl bubble) {
        // Scene y grows upwards and view y downwards, so view y = 470 − scene y. For example, a
        // bubble at scene y 400 is tapped at view y 70.
        tap(overlay(), bubble.position().x, SCREEN_HEIGHT - bubble.position().y);
    }

    /** The three offers the stand-in server shows (the interstitial is dropped), with their images. */
    private void offersDownloaded() throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, roughly ten seconds. Each poll idles the main
        // looper so that posted download results get applied, until three offers wait to be
        // displayed.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (OfferPrivateSession_.getInstance_(RuntimeEnvironment.getApplication()).remainingNewOffersToDisplay() == 3) {
                return;
            }
            Thread.sleep(20);
        }
        fail("offers not downloaded");
    }

    private void activate() throws InterruptedException {
        offersDownloaded();
        session.activateUIOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        assertNotNull("overlay added", overlay());
        // The surfaces are 320 × 470, which gives the 160/235 midpoints and the SCREEN_HEIGHT the
        // touch helpers use.
        GLHost.surfaces(320, 470);
        int[] version = new int[1];
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // Asks the current EGL context for a value written into version[0], and the test expects
        // 2, as its message says.
        egl.eglQueryContext(null, egl.eglGetCurrentContext(), 0x3098, version);
        assertEquals("OpenGL ES version", 2, version[0]);
    }

    // Jobs ------------------------------------------------------------------------------------

    @Test
    public void activateAddsTheOverlayAndDeactivateRemovesIt() throws Exception {
        activate();
        assertTrue(glView() instanceof BubbleViewOpenGLImpl);
        // The active theme's bubble.xml is parsed into 26 entries whose values keep their types: a
        // String image, a Float size, an Integer count and a Boolean.
        HashMap<String, Object> bubbleData = ThemeManager.getInstance().activeTheme().hashMapWithContentsOfXMLFile("bubble.xml", activity, "data/layout");
        assertEquals(26, bubbleData.size());
        assertEquals("bubble_bg.png", bubbleData.get("image"));
        assertEquals(128.0f, bubbleData.get("size"));
        assertEquals(2, bubbleData.get("cornerPulseIconCount"));
        assertEquals(Boolean.TRUE, bubbleData.get("floatingAngleChangeEnabled"));
        frames(3);

        // nothing hit, nothing dimmed: the game gets the touch
        tap(activity.getWindow().getDecorView(), 160, 300);
        assertEquals(2, gameTouches.size());

        // animated: GL resources go on the render thread, then the view on the UI thread
        session.deactivateUI();
        // One render frame frees the GL resources, and idling the main looper then runs the
        // removal of the view.
        GLHost.frame();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("overlay removed", overlay());

        // the session heard it, so the game can activate again; closing removes it at once
        session.activateUIOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        assertNotNull(overlay());
        session.closeSession();
        session = null;
        assertNull(overlay());
    }

    @Test
    public void autoAndCornerBubblesAreReleasedUpToTheConfigNumberWithTheBadgeCount() throws Exception {
        // stand-in config: 3 offers, 1 auto-released, 1 per corner tap
        activate();
        BubbleNodeOpenGLImpl floating = bubbleIn("floating", 100);
        assertEquals(1, listener.released);
        assertTrue(hasOfferBeenDisplayed(floating));
        assertNotNull("theme image loaded", TextureManager.getInstance().textureForKey("bubble"));

        // The corner bubble has not been displayed yet. The badge text follows the offers not yet
        // sent out: 3 − 1 = 2 here, and 3 − 2 = 1 after the corner tap.
        BubbleNodeOpenGLImpl corner = bubbleIn("corner", 400);
        assertFalse(hasOfferBeenDisplayed(corner));
        assertEquals(2, nodes(BubbleNodeOpenGLImpl.class).size());
        List<BadgeNodeOpenGLImpl> badges = nodes(BadgeNodeOpenGLImpl.class);
        assertEquals(1, badges.size());
        assertEquals("2", ReflectionHelpers.getField(badges.get(0), "textString"));

        // a tap on the corner bubble sends it out and the next one comes to the corner
        tap(corner);
        frames(2);
        assertTrue(hasOfferBeenDisplayed(corner));
        BubbleNodeOpenGLImpl next = bubbleIn("corner", 200);
        // The next corner bubble is a new node, not the one that was tapped.
        assertFalse(next == corner);
        assertEquals(3, nodes(BubbleNodeOpenGLImpl.class).size());
        frames(20);
        badges = nodes(BadgeNodeOpenGLImpl.class);
        assertEquals(1, badges.size());
        assertEquals("1", ReflectionHelpers.getField(badges.get(0), "textString"));
    }

    @Test
    public void aTapPopsTheBubbleAndActivatesItsOffer() throws Exception {
        activate();
        BubbleNodeOpenGLImpl bubble = bubbleIn("floating", 100);
        Offer offer = offer(bubble);

        tap(bubble);
        frames(1);
        // The pop starts on the frame after the tap. The 500 ms idle and two more frames then let
        // the bubble leave the scene and the offer's action run.
        assertEquals("pop", state(bubble));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        frames(2);
        assertFalse(nodes(BubbleNodeOpenGLImpl.class).contains(bubble));
        // An "href" offer asks first with an "Open Web Page" dialog, while any other offer opens
        // the store page for its target bundle id.
        if ("href".equals(offer.getType())) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Open Web Page", shadowOf(dialog).getTitle().toString());
        } else {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=" + offer.getTargetBundleId(), intent.getDataString());
        }
    }

    @Test
    public void aDragMovesTheBubbleAndTheReleaseFlingsIt() throws Exception {
        activate();
        BubbleNodeOpenGLImpl bubble = bubbleIn("floating", 100);
        // Thirty frames let the bubble float away from where it was released.
        frames(30);
        PointF start = new PointF(bubble.position().x, bubble.position().y);
        float x = start.x, y = SCREEN_HEIGHT - start.y;
        // drag towards the middle of the screen: 40 px sideways, 30 px vertically
        float dx = x < 160 ? 40 : -40, dy = y < 235 ? 30 : -30;
        long downTime = SystemClock.uptimeMillis();
        touch(overlay(), downTime, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay(), downTime, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        assertEquals(start.x + dx, bubble.position().x, 0.01f);
        // A downward view drag lowers scene y, hence start.y − dy.
        assertEquals(start.y - dy, bubble.position().y, 0.01f);

        touch(overlay(), downTime, MotionEvent.ACTION_UP, x + dx, y + dy);
        // the release adds half the last step and sets the bubble off along it
        assertEquals(start.x + 1.5f * dx, bubble.position().x, 0.01f);
        assertEquals(start.y - 1.5f * dy, bubble.position().y, 0.01f);
        assertEquals(Math.min(30 * (float) Math.hypot(dx / 2, dy / 2), 1000), bubble.speed(), 0.1f);
        assertEquals(Math.signum(dx), Math.signum(bubble.direction().x), 0);
        assertEquals(-Math.signum(dy), Math.signum(bubble.direction().y), 0);
    }

    @Test
    public void aTapOnTheDimmedBackgroundDismissesTheBubblesAndTheListenerHearsOffersClosed() throws Exception {
        // stand-in config: grey background
        activate();
        BubbleNodeOpenGLImpl bubble = bubbleIn("floating", 100);
        frames(30);
        assertTrue(glView().isBackgroundLayerActive());
        PointF p = bubble.position();
        // The tap lands in the corner opposite the bubble so that it misses it. For example, a
        // bubble at scene (100, 300), view y 170, is answered with a tap at (310, 460).
        float x = p.x < 160 ? 310 : 10, y = SCREEN_HEIGHT - p.y < 235 ? 460 : 10;

        tap(overlay(), x, y);
        // With the grey layer active the overlay consumes the tap, so the game gets nothing.
        assertTrue("touch kept from the game", gameTouches.isEmpty());
        frames(2);
        // Two frames start the fade-off, and twenty more remove the bubble and report one close to
        // the listener.
        assertEquals("fadeoff", state(bubble));
        frames(20);
        assertFalse(nodes(BubbleNodeOpenGLImpl.class).contains(bubble));
        assertEquals(1, listener.closed);
    }

    @Test
    public void pauseAndResumeReachTheGlViewAndSavedStateIsRestored() throws Exception {
        activate();
        // Pause and resume are passed through to the GL view, which GLHost records.
        session.onPause();
        assertTrue(GLHost.isPaused(glView()));
        session.onResume();
        assertFalse(GLHost.isPaused(glView()));

        // The saved enums are stored as ordinals. Saving again right after the restore shows the
        // restored corner and frame interval are the ones written back.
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

    // Parts on their own ---------------------------------------------------------------------

    private static final InvocationHandler NOTHING = new InvocationHandler() {
        // Returns null for every call, so it only suits methods whose callers accept null; a
        // method returning a primitive would fail when unboxing it.
        public Object invoke(Object proxy, Method method, Object[] args) {
            return null;
        }
    };

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // A dynamic proxy that implements the one interface, with each call sent to the handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private HashMap<String, Object> themeData(final String xml) {
        return new Theme("universal") {
            @Override
            public InputStream openAsset(String assetName, Context context, String stylesTheme) {
                return new ByteArrayInputStream(xml.getBytes());
            }
        }.hashMapWithContentsOfXMLFile("bubble.xml", activity, "data/layout");
    }

    @Test
    public void indentedThemeDataIsReadAsItsKeysAndValues() {
        HashMap<String, Object> data = themeData("<plist>\n  <dict>\n    <key>size</key>\n    <integer>128</integer>\n"
                + "    <key>image</key>\n    <string>bubble_bg.png</string>\n  </dict>\n</plist>\n");
        assertEquals(2, data.size());
        // An <integer> value comes back as an Integer.
        assertEquals(128, data.get("size"));
        assertEquals("bubble_bg.png", data.get("image"));
        // a space between a key and its value only
        assertEquals(Boolean.TRUE, themeData("<plist><dict><key>reflectionsEnabled</key> <boolean>true</boolean></dict></plist>").get("reflectionsEnabled"));
    }

    @Test
    public void queuedMessagesReachOnlyNodesOfTheirClassOnceThoughANodeThrows() {
        final List<Object> received = new ArrayList<Object>();
        // The node records each processMessage argument and throws on the first one, to show that
        // a failing node does not stop later deliveries.
        SceneNode node = proxy(SceneNode.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("processMessage")) {
                    received.add(args[0]);
                    if (received.size() == 1) {
                        throw new IllegalStateException("the node fails on its first message");
                    }
                }
                return null;
            }
        });
        Scenegraph graph = Scenegraph.getInstance();
        graph.addNode(node);
        // This first update runs before any message is sent.
        graph.update(1, 1);
        List<HashMap<String, Object>> sent = new ArrayList<HashMap<String, Object>>();
        for (String identifier : new String[] {"shutdown", "first", "second"}) {
            HashMap<String, Object> message = new HashMap<String, Object>();
            message.put("identifier", identifier);
            sent.add(message);
        }
        // "shutdown" goes to a different node class, so the proxy must never see it. The two
        // messages for the proxy's class must each arrive exactly once, in order, over the two
        // updates.
        graph.sendMessageToNodesOfType(BadgeNodeOpenGLImpl.class, sent.get(0));
        graph.sendMessageToNodesOfType(node.getClass(), sent.get(1));
        graph.sendMessageToNodesOfType(node.getClass(), sent.get(2));
        graph.update(1, 1);
        graph.update(1, 1);
        assertEquals(sent.subList(1, 3), received);
    }

    @Test
    public void drawingStartedAgainLeavesOneReceiverOfTheOfferBroadcasts() throws Exception {
        activate();
        BubbleViewControllerOpenGLImpl first = overlay();
        // The private OfferGuiImpl is reached through the session's controller. Drawing is started
        // a second time before the first overlay shuts down.
        OfferGuiImpl gui = ReflectionHelpers.getField(ReflectionHelpers.getField(OfferPrivateSession_.getInstance_(RuntimeEnvironment.getApplication()), "offerGUIController"), "offerGUI");
        gui.startDrawingOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        first.shutdown();
        int receivers = 0;
        // Counts the OfferGuiBroadcastReceiver keys in LocalBroadcastManager's private receiver
        // map, where exactly one must remain.
        for (Object receiver : ((Map<?, ?>) ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers")).keySet()) {
            receivers += receiver instanceof OfferGuiImpl.OfferGuiBroadcastReceiver ? 1 : 0;
        }
        assertEquals(1, receivers);
    }

    @Test
    public void autoReleaseOfMoreOffersThanTheSessionHoldsStopsWhenNoneIsLeft() throws Exception {
        offersDownloaded();
        OfferConfig config = OfferPrivateSession_.getInstance_(RuntimeEnvironment.getApplication()).getOfferConfig();
        // Four offers are asked for and auto-released while the session holds three, after the
        // download so that the config exists.
        config.setNumberOfOffers(4);
        config.setNumberOfOffersAutoReleased(4);
        activate();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 100 tasks run. A check that kept re-posting itself would leave the looper busy
        // past that point and fail the assertion.
        for (int i = 0; i < 100 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue("no check left re-posting itself", main.isIdle());
    }

    @Test
    public void deactivationBeforeDrawingStartedCallsTheListenerBack() {
        OfferGuiImpl gui = new OfferGuiImpl(activity.getApplicationContext());
        gui.initialise(null, "universal", proxy(OfferGuiSession.class, NOTHING), proxy(OfferGuiTelemetryHandler.class, NOTHING));
        final int[] completed = new int[1];
        OfferGuiDeactivateListener listener = new OfferGuiDeactivateListener() {
            public void deactivateUIComplete() {
                completed[0]++;
            }
        };
        // The GUI never started drawing, yet each deactivation still calls the listener, so two
        // calls count 2.
        gui.deactivateUiWithListener(listener, false);
        gui.deactivateUiWithListener(listener, false);
        assertEquals(2, completed[0]);
    }

    @Test
    public void theGreyBackgroundFadesAllTheWayToItsTarget() throws Exception {
        activate();
        bubbleIn("floating", 100);
        frames(40);
        assertTrue(glView().isBackgroundLayerActive());
        // After 40 frames the grey background is on and its colour has stopped changing, so the
        // fade reached its target.
        assertFalse("fade finished", glView().hasBackgroundColourChanged());
    }

    @Test
    public void aTouchOnTheControllerBeforeItsGlViewIsAddedGoesToTheGame() throws Exception {
        // The controller is added with no GL view inside it, and a tap through the decor view must
        // still reach the game as a down and an up.
        OpenGLViewController controller = new OpenGLViewController(activity);
        activity.addContentView(controller, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.getWindow().getDecorView(), 160, 300);
        controller.shutdown();
        assertEquals(2, gameTouches.size());
    }

    @Test
    public void aBubbleInitialisedWithoutTelemetryHandlerTakesItsOfferEvents() throws Exception {
        activate();
        HashMap<String, Object> params = ThemeManager.getInstance().activeTheme().hashMapWithContentsOfXMLFile("bubble.xml", activity, "data/layout");
        params.put("index", 0);
        params.put("offerData", offer(bubbleIn("floating", 100)));
        params.put("emitterClassName", EmitterNodeOpenGLImpl.class.getName());
        BubbleNodeOpenGLImpl bubble = new BubbleNodeOpenGLImpl(activity);
        bubble.initialise(params);
        // The ownerhashcode extra names this bubble as the intents' target. The test passes if the
        // three events and the 600 ms that follow run without throwing while no telemetry handler
        // is set.
        Intent intent = new Intent().putExtra("ownerhashcode", bubble.hashCode());
        bubble.closeOffer(intent);
        bubble.offerReleased(intent);
        bubble.activateOffer(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        bubble.shutdown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void areaAndPerimeterEmittersSpreadTheirSpritesOverTheirDiameter() throws Exception {
        activate();
        HashMap<String, Object> sprite = new HashMap<String, Object>();
        sprite.put("image", "pop_particle.png");
        sprite.put("identifier", "particle");
        sprite.put("duration", 1.0f);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("objectProperties", sprite);
        data.put("duration", 1.0f);
        data.put("numberOfObjectsToEmitPerSecond", 1000.0f);
        data.put("maximumNumberOfObjectsToEmit", 20);
        // A diameter of 100 gives a radius of 50, hence the 50.01 bound, with 0.01 of slack. The
        // lower bound of 10 shows the sprites are spread out rather than left at the centre (160,
        // 235).
        data.put("diameter", 100.0f);
        data.put("position", new PointF(160, 235));
        data.put("rotation", new PointF());
        data.put("scale", new PointF(1, 1));
        for (EmitterNode.EmitterType type : new EmitterNode.EmitterType[] { EmitterNode.EmitterType.ET_AREA, EmitterNode.EmitterType.ET_PERIMETER }) {
            data.put("type", type);
            EmitterNodeOpenGLImpl emitter = new EmitterNodeOpenGLImpl(activity);
            emitter.initialise(data);
            emitter.update(0.1, 3);
            float farthest = 0;
            for (Object emitted : (List<Object>) ReflectionHelpers.getField(emitter, "emittedObjects")) {
                PointF p = ReflectionHelpers.getField(emitted, "position");
                farthest = Math.max(farthest, (float) Math.hypot(p.x - 160, p.y - 235));
            }
            emitter.shutdown();
            assertTrue(type + " " + farthest, farthest > 10 && farthest < 50.01f);
        }
    }
}
