/*
 * Drives GameActivity through Robolectric's ActivityController and GameHost, which plays the user
 * at the terms screen, the GL surface and the frames. Each test then asserts on what reached the
 * engine (the strings in ShadowJavaNative.calls()), the GL calls, the started intents, the
 * tracker, the ad events and the offers log. setUp and tearDown bracket every test: recorded calls
 * and GL state are reset, the local server runs, and the expansion file is in place. Most tests
 * must first launch, answer the terms screen and show the surface, in that order, which
 * startAnswering does.
 */
package se.lanledor.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.session.OfferPrivateSession_;
import com.zalvebex.ads.adapters.LRActivity;
import com.zalvebex.fuseapi.FuseAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.lanledor.utils.NIFCallWrapper;
import standin.GLHost;
import standin.ShadowJavaNative;
import standin.StandInServer;

/** GameActivity's jobs, started through the activity controller with the engine stand-in and the host played. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Kept as a field so tearDown can pause, stop and destroy whichever launch the test made last.
     */
    private ActivityController<GameActivity> controller;
    /**
     * Stays null when a test never launches, and tearDown then skips the destroy.
     */
    private GameActivity game;

    /**
     * Runs before each test, so every test starts with no recorded engine or GL calls. It also
     * places an empty expansion file, so a launch goes straight to the terms screen; only the
     * download test deletes the file first.
     */
    @Before
    public void setUp() throws Exception {
        ShadowJavaNative.reset();
        GLHost.reset();
        StandInServer.start();
        GameHost.placeExpansionFile();
    }

    @After
    public void tearDown() {
        // Skips the destroy when the test already destroyed this activity itself, as the lifecycle
        // test does.
        if (game != null && !game.isDestroyed()) {
            controller.pause().stop().destroy(); // closes the offers session, whose singletons outlive the test
        }
        // Runs whether or not the activity was destroyed above.
        NIFCallWrapper.Dispose();
        StandInServer.stop();
    }

    /** First start, the terms answered with this age, the surface shown. */
    private void startAnswering(String age) {
        // Precondition: this launch must open the terms screen, or termsScreen returns null and
        // answer fails on it. A second start after an answered first start opens none.
        controller = GameHost.launch();
        game = controller.get();
        GameHost.answer(GameHost.termsScreen(game), age);
        GameHost.showSurface();
    }

    /**
     * Counts exact matches in the recorded calls. For example, the quit check compares the number
     * of "UpdateAndRender" entries before and after one frame.
     */
    private static int count(String call) {
        return Collections.frequency(ShadowJavaNative.calls(), call);
    }

    @Test
    public void firstStartAsksAgeThenBuildsGameAndNextStartGoesStraightToIt() {
        // Taken before the terms are answered, so the later assertNotSame proves an accepted age
        // makes a new tracker instance.
        MobileAppTracker trackerBefore = MobileAppTracker.getInstance();
        controller = GameHost.launch();
        game = controller.get();
        // No GL view exists until the age is answered: the game is built only after the terms
        // screen.
        assertNull(GameHost.glView(game));
        GameHost.answer(GameHost.termsScreen(game), "16");
        assertNotNull(GameHost.glView(game));
        GameHost.showSurface();

        // 480 and 320 are GameHost.WIDTH and HEIGHT, which showSurface gives the surface.
        assertTrue(ShadowJavaNative.calls().contains("InitGame 480 320"));
        assertTrue(ShadowJavaNative.calls().contains("SetProductInfo coins_pack_small Bag of Coins A small bag of coins $0.99 99"));
        for (String helper : new String[] {"leBilling.PurchaseItem", "leSoundManager.PlayMusic", "leYoutubePlayer.PlayVideo",
                "leFuseboxx.ShowAdForZoneID", "leGameSpecificData.SaveGameProgress", "leFacebook.Login", "Renderer.TakeScreenShot"}) {
            // split takes a regular expression, so the dot is escaped. "leBilling.PurchaseItem"
            // gives the class "leBilling" and the method "PurchaseItem".
            String[] name = helper.split("\\.");
            assertTrue(helper, ShadowJavaNative.isRegistered(name[0], name[1]));
        }
        assertNotSame(trackerBefore, MobileAppTracker.getInstance());
        assertEquals(1, MobileAppTracker.getInstance().getSessionCount());

        // The first activity is destroyed and the recorded calls are cleared, so the checks below
        // see only the second start.
        controller.pause().stop().destroy();
        ShadowJavaNative.reset();
        controller = GameHost.launch();
        game = controller.get();
        // Advances the main looper by two seconds so that work the second start posted has run
        // before the view is checked.
        GameHost.idleFor(2000);
        assertNull(GameHost.termsScreen(game));
        assertNotNull(GameHost.glView(game));
        // Exactly one registration, counted after the reset, so each start registers QuitGame
        // once.
        assertEquals(1, count("RegisterJavaMethod GameActivity QuitGame ()V"));
    }

    @Test
    public void underAgeBuildsGameWithoutTrackerAndFacebook() {
        MobileAppTracker trackerBefore = MobileAppTracker.getInstance();
        startAnswering("10");
        assertTrue(ShadowJavaNative.calls().contains("InitGame 480 320"));
        assertFalse(ShadowJavaNative.isRegistered("leFacebook", "Login"));
        // The same instance as before: an age of 10 builds the game without making a new tracker.
        assertSame(trackerBefore, MobileAppTracker.getInstance());
        assertEquals(Boolean.FALSE, ShadowJavaNative.call("GameActivity", "IsAgeVerificationCriteriaMet"));
    }

    @Test
    public void engineCallsReachTheActivity() {
        startAnswering("30");
        assertEquals(Boolean.TRUE, ShadowJavaNative.call("GameActivity", "IsAgeVerificationCriteriaMet"));

        // An empty URL starts no activity.
        ShadowJavaNative.call("GameActivity", "OpenURL", "");
        assertNull(shadowOf(game).getNextStartedActivity());
        // "TellAFriend" is not opened as a URL. It becomes a chooser wrapping an ACTION_SEND
        // intent.
        ShadowJavaNative.call("GameActivity", "OpenURL", "TellAFriend");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ShadowJavaNative.call("GameActivity", "OpenURL", "http://example.com/page");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/page", view.getDataString());

        // Each row gives language, country and expected answer. "zh" with no country gives
        // "zh-Hans", as "CN" does, and "en"/"US" gives plain "en", with no region.
        String[][] locales = {{"pt", "BR", "pt-BR"}, {"zh", "TW", "zh-Hant"}, {"zh", "CN", "zh-Hans"}, {"zh", "", "zh-Hans"}, {"en", "US", "en"}};
        for (String[] l : locales) {
            // The locale is changed on the live configuration before each call, so each call reads
            // the new one.
            game.getResources().getConfiguration().setLocale(new java.util.Locale(l[0], l[1]));
            assertEquals(l[2], ShadowJavaNative.call("GameActivity", "GetDeviceLocale"));
        }

        // The screenshot is taken on the next frame, not in the call. glReadPixels is absent until
        // frame() runs.
        assertFalse(GLHost.glCalls().contains("glReadPixels"));
        ShadowJavaNative.call("Renderer", "TakeScreenShot");
        GameHost.frame();
        assertTrue(GLHost.glCalls().contains("glReadPixels"));

        // After QuitGame a frame draws nothing. The UpdateAndRender count stays the same, while
        // CloseGame is recorded and the activity finishes.
        ShadowJavaNative.call("GameActivity", "QuitGame");
        int drawn = count("UpdateAndRender");
        GameHost.frame();
        assertEquals(drawn, count("UpdateAndRender"));
        assertTrue(ShadowJavaNative.calls().contains("CloseGame"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void showOffersShowsTheOverlayWithServerOffersAndCloseOffersRemovesIt() throws Exception {
        startAnswering("30");
        // Polls at most 500 times, 20 ms apart (about 10 s), until the session holds at least 3
        // new offers. Idling the looper each turn delivers work posted to the main thread.
        for (int i = 0; i < 500 && OfferPrivateSession_.getInstance_(game).remainingNewOffersToDisplay() < 3; i++) {
            Thread.sleep(20);
            GameHost.idle();
        }
        ShadowJavaNative.call("GameActivity", "ShowOffers");
        assertNotNull(offersOverlay());
        GameHost.showSurface();
        // At most 100 rounds of one GL frame plus 33 ms of looper time (about 3.3 s), stopping
        // once a bubble node is in the scene graph.
        for (int i = 0; i < 100 && Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class) == 0; i++) {
            GLHost.frame();
            GameHost.idleFor(33);
        }
        assertTrue(Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class) > 0);

        ShadowJavaNative.call("GameActivity", "CloseOffers");
        // One frame is enough for CloseOffers to take the overlay out of the content view.
        GameHost.frame();
        assertNull(offersOverlay());
    }

    /**
     * Looks only at direct children of the content view and returns the first overlay found, or
     * null.
     */
    private BubbleViewControllerOpenGLImpl offersOverlay() {
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BubbleViewControllerOpenGLImpl) {
                return (BubbleViewControllerOpenGLImpl) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void engineValuesComeBackThroughTheWrapper() {
        startAnswering("30");
        // The key comes back unchanged as its text.
        assertEquals("MENU_PLAY", NIFCallWrapper.GetIf().GetLocalizedTextFor("MENU_PLAY"));
    }

    @Test
    public void backGoesToEngineOnlyOnceJoined() {
        controller = GameHost.launch();
        game = controller.get();
        // Before any game is built, back finishes the activity.
        game.onBackPressed();
        assertTrue(game.isFinishing());

        startAnswering("30");
        // Once the game is built, back goes to the engine as BackButtonPressed and the activity
        // stays open.
        game.onBackPressed();
        GameHost.frame();
        assertFalse(game.isFinishing());
        assertTrue(ShadowJavaNative.calls().contains("BackButtonPressed"));
    }

    @Test
    public void lifecycleReachesViewSoundEngineAdsTrackerAndOffers() {
        startAnswering("30");
        // The listener collects each MediaPlayer created from here on. PlayMusic creates its
        // player inside the activity, so this list is how the test reaches it.
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // ShadowMediaPlayer needs media info for a data source before it accepts that source. The
        // info registers the theme file with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GameActivity.GetAssetsPath() + "/theme.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowJavaNative.call("leSoundManager", "PlayMusic", "theme.ogg", true);
        // The first player created after the listener was set is taken to be the music player.
        ShadowMediaPlayer music = shadowOf(players.get(0));

        controller.pause();
        GameHost.frame();
        assertTrue(GLHost.isPaused(GameHost.glView(game)));
        assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());
        assertTrue(ShadowJavaNative.calls().contains("OnApplicationWillResignActive"));
        assertTrue(FuseAPI.events().contains("suspendSession"));
        assertTrue(offersLog().contains("onPause"));

        controller.resume();
        GameHost.frame();
        assertFalse(GLHost.isPaused(GameHost.glView(game)));
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        assertTrue(ShadowJavaNative.calls().contains("OnApplicationDidBecomeActive"));
        assertTrue(FuseAPI.events().contains("resumeSession"));
        // Two sessions: one from the first start, plus the one this resume adds.
        assertEquals(2, MobileAppTracker.getInstance().getSessionCount());
        assertTrue(offersLog().contains("onResume"));

        View decor = game.getWindow().getDecorView();
        // The flags are cleared first, so the assertion shows that regaining focus sets immersive
        // sticky again.
        decor.setSystemUiVisibility(0);
        game.onWindowFocusChanged(true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        controller.pause().stop().destroy();
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        assertTrue(FuseAPI.events().contains("endSession"));
        assertFalse(NIFCallWrapper.HasIf());
        assertTrue(offersLog().contains("closeSession"));
    }

    /**
     * Only the log messages tagged "Offers", in logged order.
     */
    private static List<String> offersLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Offers")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void purchasesUnpaidChangeNothingPaidReachTrackerAndEngine() throws Exception {
        startAnswering("30");
        // The purchase comes back unpaid, so no ProcessPurchase reaches the engine and no tracker
        // event is logged.
        ShadowJavaNative.call("leBilling", "PurchaseItem", "coins_pack_large");
        GameHost.frame();
        assertEquals(0, count("ProcessPurchase coins_pack_large 1"));
        assertTrue(MobileAppTracker.getInstance().getEvents().isEmpty());

        // The extras the store sends for a paid purchase. The productId in the JSON decides which
        // product is processed.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins_pack_large\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig");
        // 10001 must equal the request code the activity gave launchPurchaseFlow, because the
        // helper claims only the last purchase's code.
        game.onActivityResult(10001, Activity.RESULT_OK, paid);
        GameHost.frame();
        List<MATEvent> events = MobileAppTracker.getInstance().getEvents();
        assertEquals(1, events.size());
        assertEquals("purchase", events.get(0).getEventName());
        // 4.99 is compared with a tolerance because revenue is a double.
        assertEquals(4.99, events.get(0).getRevenue(), 1e-9);
        assertEquals("USD", events.get(0).getCurrencyCode());
        assertEquals(1, count("ProcessPurchase coins_pack_large 1"));
    }

    @Test
    public void adZonesReachTheEngine() {
        startAnswering("30");
        GameHost.idle();
        assertTrue(FuseAPI.events().contains("preload default InMobi"));
        assertTrue(ShadowJavaNative.calls().contains("SetAdAvailble default true"));
        assertTrue(ShadowJavaNative.calls().contains("SetAdAvailble reward true"));

        // The reward zone's LiveRail ad plays in LRActivity, which the host starts, to its end.
        ShadowJavaNative.call("leFuseboxx", "ShowAdForZoneID", "reward");
        GameHost.frame();
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(LRActivity.class.getName(), shown.getComponent().getClassName());
        // Robolectric does not start a started intent, so the test builds LRActivity from it.
        Robolectric.buildActivity(LRActivity.class, shown).setup();
        // Thirty seconds of looper time lets the ad play to its end.
        GameHost.idleFor(30000);
        GameHost.frame();
        assertEquals(1, count("OnRewardedVideoComplete"));
        // Two reports: one from startup and one after the rewarded video ends, which makes the
        // zone available again.
        assertEquals(2, count("SetAdAvailble reward true"));
    }

    @Test
    public void missingExpansionFileIsDownloadedThenGameStarts() {
        // setUp placed the file, so delete must succeed. A false here means setUp did not place
        // it.
        assertTrue(GameHost.expansionFile().delete());
        controller = GameHost.launch();
        game = controller.get();
        GameHost.answer(GameHost.termsScreen(game), "30");
        // Answering the terms brings the download first; the file exists and the game is built
        // afterwards.
        assertTrue(GameHost.expansionFile().exists());
        assertNotNull(GameHost.glView(game));
    }
}
