/*
 * Runs three rewarded ad adapters, InMobi, StartApp and LiveRail, through loading, display and
 * reward under Robolectric. adapter connects each one to a recording listener, sets its reward
 * timer and applies settings given as key-value pairs. idle advances the main looper's clock so
 * that delayed callbacks fire. The tests then compare the full ordered list of recorded events.
 */
package com.zalvebex.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalvebex.lr.library.AdView;
import com.zalvebex.util.FuseProviderError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {
    /**
     * Events are recorded as a callback word plus the adapter's name, in callback order.
     */
    final List<String> events = new ArrayList<String>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    final AdAdapterListener recorder = new AdAdapterListener() {
        public void onAdAvailable(AdAdapter a) { events.add("available " + a.getName()); }
        public void onAdFailedToLoad(AdAdapter a) { events.add("failed " + a.getName()); }
        public void onAdDisplayed(AdAdapter a) { events.add("displayed " + a.getName()); }
        public void onAdFailedToDisplay(AdAdapter a) { events.add("failedToDisplay " + a.getName()); }
        public void onAdClicked(AdAdapter a) { events.add("clicked " + a.getName()); }
        public void onWillLeaveApp(AdAdapter a) { events.add("leave " + a.getName()); }
        public void onAdSkipped(AdAdapter a) { events.add("skipped " + a.getName()); }
        public void onAdCompleted(AdAdapter a) { events.add("completed " + a.getName()); }
        public void onAdClosed(AdAdapter a) { events.add("closed " + a.getName()); }
        public void onRewardedVideoCompleted(AdAdapter a) { events.add("rewarded " + a.getName()); }
    };

    /**
     * settings alternates keys and values; for example, "sad_id", "sa-dev", "sa_id", "sa-app"
     * becomes two map entries.
     */
    AdAdapter adapter(AdAdapter a, long rewardTimer, String... settings) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < settings.length; i += 2) {
            map.put(settings[i], settings[i + 1]);
        }
        a.setListener(recorder);
        a.setRewarded(true);
        // With a timer of 1, the ads in the first test are rewarded; with 3600000, the StartApp
        // view in the second test gets no reward.
        a.rewardTimer = rewardTimer;
        a.onSettingsUpdated(activity, map);
        return a;
    }

    static void idle(long millis) {
        // idleFor moves the looper clock forward by the given span and runs the delayed tasks that
        // fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adaptersLoadDisplayAndReward() throws Exception {
        AdAdapter im = adapter(new InMobiAdAdapter(activity, 1), 1, "inmobi_property_id", "im-property");
        AdAdapter sa = adapter(new StartAppAdAdapter(activity, 2), 1, "sad_id", "sa-dev", "sa_id", "sa-app");
        LiveRailAdAdapter lr = (LiveRailAdAdapter) adapter(new LiveRailAdAdapter(activity, 3), 1, "lr_id", "lr-publisher");
        for (AdAdapter a : Arrays.asList(im, sa, lr)) {
            assertTrue(a.loadAd());
        }
        idle(0);
        for (AdAdapter a : Arrays.asList(im, sa, lr)) {
            assertTrue(a.getName(), a.isAdAvailable());
            assertTrue(a.getName(), a.displayAd());
        }
        Thread.sleep(5);
        idle(20000);
        // LiveRail plays in LRActivity, started by displayAd.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<LRActivity> lrActivity = Robolectric.buildActivity(LRActivity.class, intent).setup();
        // Advancing by the ad length plays the LiveRail ad to its end, after which its activity is
        // finishing.
        idle(AdView.AD_LENGTH_MILLIS);
        assertTrue(lrActivity.get().isFinishing());
        // InMobi and StartApp close and reward during the 20000 ms advance; LiveRail reports
        // completed and rewarded before closed.
        assertEquals(Arrays.asList("available InMobi", "available StartApp", "available LiveRail",
                "displayed InMobi", "displayed StartApp", "closed InMobi", "rewarded InMobi", "closed StartApp", "rewarded StartApp",
                "displayed LiveRail", "completed LiveRail", "rewarded LiveRail", "closed LiveRail"), events);
    }

    @Test
    public void noFillWithoutIdAndNoRewardForAShortView() throws Exception {
        // An empty property id: loadAd still returns true, but a no-fill failure follows.
        AdAdapter im = adapter(new InMobiAdAdapter(activity, 4), 1, "inmobi_property_id", "");
        assertTrue(im.loadAd());
        idle(0);
        assertEquals(Arrays.asList("failed InMobi"), events);
        assertEquals(FuseProviderError.PROVIDER_NO_FILL, im.getError());
        assertFalse(im.isAdAvailable());
        assertFalse(im.displayAd());

        events.clear();
        AdAdapter sa = adapter(new StartAppAdAdapter(activity, 5), 3600000, "sad_id", "sa-dev", "sa_id", "sa-app");
        assertTrue(sa.loadAd());
        idle(0);
        assertTrue(sa.displayAd());
        idle(20000);
        // No rewarded event appears under the large timer.
        assertEquals(Arrays.asList("available StartApp", "displayed StartApp", "closed StartApp"), events);

        // A LiveRail ad is not reloaded while its activity shows it.
        events.clear();
        LiveRailAdAdapter lr = (LiveRailAdAdapter) adapter(new LiveRailAdAdapter(activity, 6), 1, "lr_id", "lr-publisher");
        // isCapableOfLoading is false here, yet loadAd still returns true.
        assertFalse(lr.isCapableOfLoading());
        assertTrue(lr.loadAd());
        idle(0);
        assertTrue(lr.displayAd());
        Robolectric.buildActivity(LRActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // While LRActivity is showing the ad, loadAd refuses and no ad is reported available.
        assertFalse(lr.loadAd());
        assertFalse(lr.isAdAvailable());
    }
}
