/*
 * Shows a video ad from a LiveRailAdAdapter, which is picked by the instance id in the intent. The
 * adapter's AdView is placed over a transparent window with a spinner until the video starts.
 * Lifecycle callbacks start, pause, resume and stop the ad. VPAID listeners forward the started,
 * clicked, skipped, completed, stopped and error events to the adapter. The activity registers
 * itself with the adapter once its layout is set up. On stop or error it detaches from the view,
 * clears that registration and finishes.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

public class LRActivity extends Activity
{

    private static final String TAG = "LRActivity";

    /**
     * This is null when no adapter matches the intent's id, so each listener checks it before
     * forwarding.
     */
    LiveRailAdAdapter provider;
    FrameLayout contentView;
    ProgressBar progressBar;
    AdView adView;
    /**
     * Makes the first onResume call startAd and every later onResume call resumeAd.
     */
    private boolean hasStarted = false;
    /**
     * Cleared by onVideoStarted when AdVideoStart fires.
     */
    private boolean isWaitingToPlay = true;
    private Handler handler;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // If the extra is missing, -1 is passed. A null result from getInstance finishes the
        // activity.
        provider = LiveRailAdAdapter.getInstance(getIntent().getIntExtra(LiveRailAdAdapter.INSTANCE_ID, -1));

        if (provider != null)
        {
            adView = provider.getAdView();

            // A view can have only one parent, and addView would throw if another layout still
            // held adView. So the activity quits instead.
            if (adView.getParent() != null)
            {
                FuseLog.e(TAG, "adView already in use, aborting");
                finish();
            }
            else
            {
                handler = new Handler(Looper.getMainLooper());

                // The listeners are attached in onCreate, before onResume calls startAd, so the
                // earliest events reach this activity. releaseAdView removes the same seven
                // listeners.
                adView.addEventListener("AdStopped", onAdStopped);
                adView.addEventListener("AdVideoComplete", onAdCompleted);
                adView.addEventListener("AdClickThru", onAdClicked);
                adView.addEventListener("AdStarted", onAdStarted);
                adView.addEventListener("AdVideoStart", onVideoStarted);
                adView.addEventListener("AdSkipped", onAdSkipped);
                adView.addEventListener("AdError", onAdError);

                if (adView != null)
                {
                    contentView = new FrameLayout(this);
                    contentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    progressBar = new ProgressBar(this);
                    // The spinner is 100 by 100 pixels and centered. It is added after adView so
                    // that it draws on top of the ad.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100);
                    layoutParams.gravity = Gravity.CENTER;
                    progressBar.setLayoutParams(layoutParams);
                    progressBar.setIndeterminate(true);

                    contentView.addView(adView);
                    contentView.addView(progressBar);

                    setContentView(contentView);
                    // Only done once the layout is in place. finishActivity clears this
                    // registration again.
                    provider.setLiveRailActivity(this);
                }
                else
                {
                    FuseLog.e(TAG, "No Ad available, aborting");
                    finish();
                }
            }
        }
        else
        {
            FuseLog.e(TAG, "Live rail ad provider instance not available, aborting");
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // adView is null after releaseAdView or onDestroy. In that case the activity closes
        // instead of touching the ad.
        if (adView != null)
        {
            if (!hasStarted)
            {
                adView.startAd();
                hasStarted = true;
            }
            else
            {
                adView.resumeAd();
            }
        }
        else
        {
            FuseLog.i(TAG, "No AdView, finishing activity");
            finishActivity();
        }
    }

    /**
     * Clears the adapter's reference to this activity before finishing, so provider must be
     * non-null when this is called.
     */
    final void finishActivity()
    {
        provider.setLiveRailActivity(null);
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (adView != null)
        {
            adView.pauseAd();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adView != null)
        {
            // After releaseAdView has run, adView is already null, so stopAd is not called a
            // second time here.
            adView.stopAd();
            adView = null;
        }
    }

    /**
     * The listeners are removed first so this activity gets no more events from the view, and then
     * the ad is stopped. Nulling adView makes onResume finish the activity and makes onDestroy
     * skip the view.
     */
    final void releaseAdView()
    {
        if (adView != null)
        {
            adView.removeEventListener("AdStopped", onAdStopped);
            adView.removeEventListener("AdVideoComplete", onAdCompleted);
            adView.removeEventListener("AdClickThru", onAdClicked);
            adView.removeEventListener("AdStarted", onAdStarted);
            adView.removeEventListener("AdVideoStart", onVideoStarted);
            adView.removeEventListener("AdSkipped", onAdSkipped);
            adView.removeEventListener("AdError", onAdError);

            adView.stopAd();
        }
        adView = null;
    }

    private final VPAIDEventListener onAdStarted = new VPAIDEventListener()
    {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdStarted");
            if (provider != null) {
                provider.onStarted();
            }
        }
    };

    private final VPAIDEventListener onVideoStarted = new VPAIDEventListener()
    {
        @Override
        public void onEvent(VPAIDEvent e) {
            // The spinner is still attached only on the first AdVideoStart. It is removed then,
            // and the background turns black behind the video.
            if (progressBar.getParent() != null) {
                contentView.removeView(progressBar);
                contentView.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
            onVideoStarted();
        }
    };

    private final VPAIDEventListener onAdClicked = new VPAIDEventListener()
    {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdClicked");
            if (provider != null) {
                provider.onClicked();
            }
        }
    };

    private final VPAIDEventListener onAdSkipped = new VPAIDEventListener()
    {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdSkipped");
            if (provider != null) {
                provider.onAdSkipped();
            }
        }
    };

    private final VPAIDEventListener onAdStopped = new VPAIDEventListener()
    {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdStopped");
            // The view is released before the adapter is notified and the activity finishes. This
            // way no further events arrive while shutting down.
            releaseAdView();
            if (provider != null) {
                provider.onAdStopped();
            }
            finishActivity();
        }
    };

    private final VPAIDEventListener onAdCompleted = new VPAIDEventListener()
    {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdCompleted");
            if (provider != null) {
                provider.onCompleted();
            }
        }
    };

    private final VPAIDEventListener onAdError = new VPAIDEventListener()
    {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdError");
            onError();
        }
    };

    /**
     * Follows the same order as onAdStopped: release the view, notify the adapter, then finish. It
     * is synchronized on this activity, as onVideoStarted is.
     */
    final synchronized void onError()
    {
        FuseLog.d(TAG, "onError");

        releaseAdView();

        if (provider != null)
        {
            provider.onError();
        }

        finishActivity();
    }

    final synchronized void onVideoStarted()
    {
        FuseLog.d(TAG, "onVideoStarted");
        isWaitingToPlay = false;
    }
}
