/*
 * Loads banner and interstitial placements through ASAdView and ASInterstitial and checks the
 * listener events each one produces. await idles the main looper until the recorder holds a given
 * number of events. awaitStartedActivity polls the host activity for a started intent, so that
 * YuMe interstitials can run in a YuMeActivity built from it. Placement names select the
 * providers, covering failover, a placement with no ad, and a second load while one is already
 * loading.
 */
package com.zalvebex.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalvebex.as.adapter.asyume.YuMeActivity;
import com.zalvebex.as.view.component.ASWebView;
import com.yume.android.sdk.banner.YuMeAdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {
    /**
     * The test reads this list while callbacks may add to it from other threads, hence a
     * copy-on-write list.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    final ASAdListener recorder = new ASAdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdShown() { events.add("shown"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdDismissed() { events.add("dismissed"); }
        public void onAdFailed(String reason) { events.add("failed: " + reason); }
    };

    /** Runs the main looper until the recorder has heard count events. */
    void await(int count) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Asserts the exact count, with the event list as the message, so extra events fail too.
        assertEquals(events.toString(), count, events.size());
    }

    Intent awaitStartedActivity() throws InterruptedException {
        Intent intent = null;
        // Returns null if nothing starts within about 10 seconds; unlike await, this loop does not
        // idle the looper.
        for (int i = 0; i < 1000 && intent == null; i++) {
            Thread.sleep(10);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    ASAdView banner(String placement) throws InterruptedException {
        events.clear();
        ASAdView view = new ASAdView(activity, placement);
        view.setAdListener(recorder);
        view.loadAd();
        // Every banner placement is expected to report loaded and then shown.
        await(2);
        assertEquals(Arrays.asList("loaded", "shown"), events);
        return view;
    }

    void interstitial(String placement) throws InterruptedException {
        events.clear();
        ASInterstitial interstitial = new ASInterstitial(activity, placement);
        interstitial.setAdListener(recorder);
        interstitial.loadAd();
        await(2);
        assertEquals(Arrays.asList("loaded", "shown"), events);
    }

    @Test
    public void placementsRunTheirProviders() throws Exception {
        assertTrue(banner("sm-banner").getChildAt(0) instanceof ASWebView);
        YuMeAdView yumeBanner = (YuMeAdView) banner("yume-banner").getChildAt(0);
        assertEquals(View.VISIBLE, yumeBanner.getVisibility());
        // domainId carries the YuMe setting for this placement.
        assertEquals("yume-domain", yumeBanner.domainId);
        interstitial("sm-interstitial");
        interstitial("tremor-interstitial");

        // The YuMe interstitial plays in YuMeActivity until the ad completes.
        events.clear();
        ASInterstitial yume = new ASInterstitial(activity, "yume-interstitial");
        yume.setAdListener(recorder);
        yume.loadAd();
        ActivityController<YuMeActivity> yumeActivity = Robolectric.buildActivity(YuMeActivity.class, awaitStartedActivity()).setup();
        await(2);
        // Thirty seconds of looper time play the ad to completion, after which YuMeActivity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(yumeActivity.get().isFinishing());
        // Running the activity through pause, stop and destroy yields the dismissed event checked
        // next.
        yumeActivity.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), events);
    }

    @Test
    public void loadingRulesAndFailOver() throws Exception {
        ASInterstitial tremor = new ASInterstitial(activity, "tremor-interstitial");
        tremor.setAdListener(recorder);
        tremor.loadAd();
        // The second loadAd fails at once while the first is still loading, so its failure is
        // recorded before loaded.
        tremor.loadAd();
        await(3);
        assertEquals(Arrays.asList("failed: Already loading an ad!", "loaded", "shown"), events);

        // A provider whose class is missing and one with no fill pass the placement on to YuMe.
        ASAdView view = banner("waterfall-banner");
        // Only the final provider's view is left in the banner.
        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof YuMeAdView);

        events.clear();
        ASInterstitial empty = new ASInterstitial(activity, "empty-interstitial");
        empty.setAdListener(recorder);
        empty.loadAd();
        await(1);
        assertEquals(Arrays.asList("failed: No ad available for placement empty-interstitial"), events);

        // A YuMe interstitial with no ad fails over and closes its activity.
        events.clear();
        ASInterstitial noAd = new ASInterstitial(activity, "yume-no-ad-interstitial");
        noAd.setAdListener(recorder);
        noAd.loadAd();
        YuMeActivity noAdActivity = Robolectric.buildActivity(YuMeActivity.class, awaitStartedActivity()).setup().get();
        await(1);
        // The activity closes itself when YuMe has no ad, and the single failure names the
        // placement.
        assertTrue(noAdActivity.isFinishing());
        assertEquals(Arrays.asList("failed: No ad available for placement yume-no-ad-interstitial"), events);
    }
}
