/*
 * Drives an offers session end to end under Robolectric. Each test starts StandInServer, builds
 * the public session through OfferSessionFactory.getInstance with a recording listener, and takes
 * the private session from OfferPrivateSession_.getInstance_ for the application. It then polls
 * the main looper and a watched thread pool until offers, log lines or preferences reach the
 * expected state. Offers are looked up by name through nextOfferDataFromListUsingFilter, and
 * network effects are checked by counting ShadowLog messages under the Offers and GAv4 tags.
 * tearDown closes a session still held in offerSession, then stops the server and the pool.
 */
package com.velteno.liboffers.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.model.Offer;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** The offers library's data side (offer data, images, cache, activation, telemetry), through OfferSessionFactory.getInstance as GameActivity calls it, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class OfferSessionTest {
    /**
     * The one application context used for the factory, the cache, preferences, the cache
     * directory and the package manager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks in arrival order; the first test expects exactly one entry both before
     * and after the session closes.
     */
    private final List<String> heard = new ArrayList<String>();
    private OfferSession offerSession;
    // The background work of the generated classes, watched so tests can wait for it to finish
    private final ThreadPoolExecutor background = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);

    /**
     * Each callback is recorded as a short word, so assertions can compare whole sequences such as
     * a list holding only "released".
     */
    private final OfferSessionListener listener = new OfferSessionListener() {
        public void offersReleased() { heard.add("released"); }
        public void offersClosed() { heard.add("closed"); }
        public void pauseDrawing() { heard.add("pause"); }
        public void restartDrawing() { heard.add("restart"); }
    };

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        // Routes BackgroundExecutor work into the watched pool before any session starts, so
        // waitForBackgroundWork can observe it.
        BackgroundExecutor.setExecutor(background);
        // The server runs at the start of every test; tests that need failures stop it themselves,
        // either before or during a session.
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // offerSession is null when a test closed the session itself or never started one, so no
        // session is closed twice.
        if (offerSession != null) {
            offerSession.closeSession();
        }
        StandInServer.stop();
        // JUnit builds a new test instance for each test, so each test gets its own pool; shutdown
        // stops it from taking new tasks.
        background.shutdown();
    }

    /**
     * Calling this again after closeSession yields a different private instance, which the first
     * test asserts with assertNotSame.
     */
    private OfferPrivateSession startSession() {
        offerSession = OfferSessionFactory.getInstance(listener, "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, app);
        return OfferPrivateSession_.getInstance_(app);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds; each round runs the queued main-looper tasks so results
        // posted from worker threads are delivered, then sleeps 20 ms so those threads can
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void waitForBackgroundWork() throws Exception {
        waitFor("background work", new Callable<Boolean>() {
            // Both conditions must hold: a task still in the queue is not yet active, and a
            // running task is no longer in the queue.
            public Boolean call() { return background.getActiveCount() == 0 && background.getQueue().isEmpty(); }
        });
        // A final idle delivers whatever the last task posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForOffers(final OfferPrivateSession session, final int count) throws Exception {
        waitFor(count + " offers", new Callable<Boolean>() {
            // Equality, not at-least: a count that rises above the target keeps the loop waiting
            // until the timeout fails the test.
            public Boolean call() { return session.remainingNewOffersToDisplay() == count; }
        });
    }

    private static Offer offerNamed(OfferPrivateSession session, String name) {
        ArrayList<String> seen = new ArrayList<String>();
        // Each returned offer's id is added to the filter, so the next call skips it, and the loop
        // ends when the session returns null; for example, the filter grows from [] to [101] to
        // [101, 102] while three offers are walked.
        for (Offer offer; (offer = session.nextOfferDataFromListUsingFilter(seen)) != null; seen.add(offer.getId().toString())) {
            if (offer.getName().equals(name)) return offer;
        }
        // Reached both when no offer has this name and when the session has no offers at all.
        return null;
    }

    private static int logsContaining(String tag, String text) {
        int n = 0;
        // Counts matching log entries rather than occurrences; an entry containing the text twice
        // still adds one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    private List<String> cacheFiles() {
        List<String> names = new ArrayList<String>();
        // Keeps the part of each file name before "_-_", so a cache file for offer 101 is reported
        // as "ptocache_101".
        for (String name : app.getCacheDir().list()) names.add(name.substring(0, name.indexOf("_-_")));
        return names;
    }

    @Test
    public void offersAndImagesArriveAreCachedAndASecondSessionUsesTheCache() throws Exception {
        OfferPrivateSession session = startSession();
        waitForOffers(session, 3);

        // The interstitial offer is dropped; the GB list of the store type is served
        assertEquals(3, session.remainingNewOffersToDisplay());
        assertNull(offerNamed(session, "Full Screen Promo"));
        assertNotNull(offerNamed(session, "Sneaky Sam").getPurgableBitmap());
        assertEquals("GB", session.getOfferConfig().getCountryCode());
        // The country code must also be persisted under countryCode in the OfferDownloadController
        // preferences, not only held in the config.
        assertEquals("GB", app.getSharedPreferences("OfferDownloadController", Context.MODE_PRIVATE).getString("countryCode", null));
        // Offer data, the user id and one image per offer id must each appear as a cache file.
        assertTrue(cacheFiles().containsAll(Arrays.asList("ptocache_offerdata", "ptocache_UserId", "ptocache_101", "ptocache_102", "ptocache_103")));

        // The session's receiver passes the background layer state to the listener
        Intent background = new Intent("offerBackgroundLayerActive").putExtra("active", true);
        LocalBroadcastManager.getInstance(app).sendBroadcast(background);
        shadowOf(Looper.getMainLooper()).idle();
        // active=true is expected to map to offersReleased alone, with no pause or restart
        // callback alongside it.
        assertEquals(Arrays.asList("released"), heard);

        // Closing unregisters the receiver and releases the private session; a new one starts
        offerSession.closeSession();
        // Cleared so that tearDown does not close this session again.
        offerSession = null;
        LocalBroadcastManager.getInstance(app).sendBroadcast(background);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry, because the second broadcast no longer reaches a receiver.
        assertEquals(1, heard.size());

        // With the server stopped, the second session has to fill its offers and images from the
        // cache written above; a zero count of "Failed to download" lines confirms no fetch was
        // attempted and failed.
        StandInServer.stop();
        OfferPrivateSession second = startSession();
        assertNotSame(session, second);
        waitForOffers(second, 3);
        assertNotNull(offerNamed(second, "Puzzle Web").getPurgableBitmap());
        assertEquals(0, logsContaining("Offers", "Failed to download"));
    }

    @Test
    public void aCachedItemIsFoundOnlyByItsOwnId() {
        Cache cache = Cache_.getInstance_(app);
        // The expiry is one minute ahead, so the item stays valid for the whole test.
        cache.putCacheItemForId("101", "offer 101", new Date(System.currentTimeMillis() + 60000));
        // The stored id 101 must not match the lookup id 10, so lookup compares whole ids rather
        // than prefixes.
        assertNull(cache.getCacheItemForId("10"));
        assertEquals("offer 101", cache.getCacheItemForId("101"));
    }

    @Test
    public void threeFailedAttemptsEndInTheFailurePath() throws Exception {
        // The server is down before the session starts, so every attempt to fetch offer data
        // fails.
        StandInServer.stop();
        OfferPrivateSession session = startSession();
        // Waits for exactly three failure lines, because logsContaining counts the lines logged so
        // far.
        waitFor("three failed attempts", new Callable<Boolean>() {
            public Boolean call() { return logsContaining("Offers", "Failed to download offer data") == 3; }
        });
        // Lets any remaining failure handling finish before the session state is read.
        waitForBackgroundWork();

        assertEquals(3, logsContaining("Offers", "Failed to download offer data"));
        // Exactly one of the failure lines carries "[tried 2]".
        assertEquals(1, logsContaining("Offers", "[tried 2]"));
        // Once the failure path has run, neither offer data nor a config is available.
        assertFalse(session.offerDataAvailable());
        assertNull(session.getOfferConfig());
    }

    /**
     * Makes a VIEW intent for exactly this URL resolvable; a URL never given here stays
     * unresolvable for the session.
     */
    private void addHandler(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.ViewActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private String nextStartedUrl() {
        // Each call consumes the next started intent from the application shadow; it returns null
        // when nothing more was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void storeOffersOpenTheStoreOrTheWebFallbackAndWebOffersAskFirst() throws Exception {
        OfferPrivateSession session = startSession();
        waitForOffers(session, 3);
        // From here on, starting an activity for an intent that no registered handler resolves
        // throws, so only URLs passed to addHandler can be opened.
        shadowOf(app).checkActivities(true);
        addHandler("http://play.google.com/store/apps/details?id=com.example.sneakysam");
        addHandler("http://www.example.com/puzzle-web");

        // No store app: the web fallback opens
        session.activateOfferWithIndex(offerNamed(session, "Sneaky Sam"), 0);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.sneakysam", nextStartedUrl());

        // Once a market handler exists, the market URL itself is started instead of the web page.
        addHandler("market://details?id=com.example.castlerun");
        session.activateOfferWithIndex(offerNamed(session, "Castle Run"), 1);
        assertEquals("market://details?id=com.example.castlerun", nextStartedUrl());

        // A web offer asks first, in the activity the UI was activated over; OK opens the page
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        offerSession.activateUIOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        session.activateOfferWithIndex(offerNamed(session, "Puzzle Web"), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has started yet; the web page opens only after the dialog is confirmed.
        assertNull(nextStartedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open Web Page", shadowOf(dialog).getTitle().toString());
        // The click posts its work, so the looper is idled before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.example.com/puzzle-web", nextStartedUrl());
    }

    @Test
    public void telemetryHitsAndConversionEventsReachTheirServers() throws Exception {
        final OfferPrivateSession session = startSession();
        waitForOffers(session, 3);
        // Waits until exactly two GAv4 lines carry the advertising-id availability path.
        waitFor("advertising id hit", new Callable<Boolean>() {
            public Boolean call() { return logsContaining("GAv4", "&cd=/user/availability/advertisingid/true") == 2; }
        });

        // The GUI's events reach Google Analytics as a screen view and an event
        Offer offer = offerNamed(session, "Sneaky Sam");
        session.analyticsPostController.getOfferGuiTelemetryHandler().offerWasDisplayedWithIndex(offer, 0);
        // The screen path holds the offer name, the offer id and the index; index 0 appears as 1.
        // Each screen view gives two matching lines, and the event gives one line with ea=display.
        assertEquals(2, logsContaining("GAv4", "&cd=/offer/display/Sneaky Sam/offer-101/1"));
        assertEquals(1, logsContaining("GAv4", "&ea=display"));

        // First start of this install: the tracker knows no store event (404), which counts as sent
        final android.content.SharedPreferences conversionPrefs = app.getSharedPreferences("ConversionAnalyticsPoster", Context.MODE_PRIVATE);
        // start becomes true once the start event counts as sent, which includes the 404 answer
        // described above.
        waitFor("start event", new Callable<Boolean>() {
            public Boolean call() { return conversionPrefs.getBoolean("start", false); }
        });

        // A store activation posts the store event; a later start for this transaction id then
        // comes back with the source app, logged as a conversion
        session.activateOfferWithIndex(offer, 0);
        // The store event is posted in the background, so the test waits for that work before
        // reading the failure log.
        waitForBackgroundWork();
        assertEquals(0, logsContaining("Offers", "failed to post appstore event"));
        offerSession.closeSession();
        // Clearing these preferences makes the next start behave as a first start, so a start
        // event is sent again.
        conversionPrefs.edit().clear().commit();
        // The returned private session is not needed; the conversion is observed only through the
        // GAv4 log.
        startSession();
        waitFor("conversion hit", new Callable<Boolean>() {
            public Boolean call() { return logsContaining("GAv4", "&cd=/offer/conversion/" + app.getPackageName()) == 2; }
        });
        assertTrue(conversionPrefs.getBoolean("start", false));
    }
}
