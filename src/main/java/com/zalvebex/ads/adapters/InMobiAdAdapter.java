package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.im.commons.InMobi;
import com.zalvebex.im.monetization.IMErrorCode;
import com.zalvebex.im.monetization.IMInterstitial;
import com.zalvebex.im.monetization.IMInterstitialListener;
import com.zalvebex.util.FuseProviderError;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fuse adapter around a single InMobi interstitial. InMobi callbacks become listener events and
 * set the shared error field.
 */
public class InMobiAdAdapter extends AdAdapter implements IMInterstitialListener {

    private static final String TAG = "InMobiAdAdapter";
    public static final String name = "InMobi";

    private Activity mActivity;
    private String mAppId;
    private IMInterstitial mInterstitial;
    private Date mStartDisplayTime;


    public InMobiAdAdapter(Context context, int aId) {
        super(context, aId);
    }

    @Override
    public void onSettingsUpdated(Activity aActivity, HashMap<String, String> settings) {
        // Null settings or a missing property id keep the previous app id; a null activity keeps
        // the previous activity.
        if (null != settings) {
            String newAppID = settings.get("inmobi_property_id");
            if (null != newAppID) {
                mAppId = newAppID;
            }
        }
        if (null != aActivity) {
            mActivity = aActivity;
        }
    }

    @Override
    public boolean isCapableOfLoading() {
        return true;
    }

    @Override
    public boolean loadAd() {
        boolean result = true;
        // Loading needs both an app id and an activity, which only onSettingsUpdated supplies.
        if (mAppId == null || mActivity == null) {
            result = false;
        } else {
            error = null;

            // SDK initialisation and interstitial creation happen once; later loads reuse the same
            // object and listener.
            if (mInterstitial == null) {
                InMobi.initialize(mActivity, mAppId);
                mInterstitial = new IMInterstitial(mActivity, mAppId);
                mInterstitial.setIMInterstitialListener(this);
            }

            // A request already loading is not restarted. Otherwise the current app id is
            // reapplied, so an id changed by onSettingsUpdated is used.
            if (mInterstitial.getState() != IMInterstitial.State.LOADING) {
                mInterstitial.setAppId(mAppId);
                mInterstitial.loadInterstitial();
            }
        }

        return result;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isAdAvailable() {
        return (mInterstitial != null) && (mInterstitial.getState() == IMInterstitial.State.READY);
    }

    @Override
    public boolean displayAd() {
        boolean result = true;
        // Showing without a READY interstitial is reported as no fill.
        if (mInterstitial == null || mInterstitial.getState() != IMInterstitial.State.READY) {
            result = false;
            error = FuseProviderError.PROVIDER_NO_FILL;
        } else {
            mInterstitial.show();
        }

        return result;
    }

    @Override
    public APIVersion providerVersion() {
        return new APIVersion(4, 5, 2);
    }

    @Override
    public APIVersion adapterVersion() {
        return new APIVersion(1, 0, 0);
    }

    @Override
    public APIVersion minimumAPIVersion() {
        return new APIVersion(1, 3, 7);
    }

    /**
     * Notification that an interstitial ad request failed.
     *
     * @param interstitial The interstitial format object giving more details.
     * @param errorCode    The error code giving the reason for the failure.
     */
    @Override
    public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode) {
        // Only NO_FILL and INTERNAL_ERROR map to specific provider errors; every other code
        // becomes PROVIDER_UNDEFINED.
        if (errorCode == IMErrorCode.NO_FILL) {
            error = FuseProviderError.PROVIDER_NO_FILL;
        } else if (errorCode == IMErrorCode.INTERNAL_ERROR) {
            error = FuseProviderError.PROVIDER_ADAPTER_ERROR;
        } else {
            error = FuseProviderError.PROVIDER_UNDEFINED;
        }

        if (getListener() != null) {
            getListener().onAdFailedToLoad(this);
        }
    }

    /**
     * Notification that an interstitial ad request succeeded.
     *
     * @param interstitial The interstitial object giving more details.
     */
    @Override
    public void onInterstitialLoaded(IMInterstitial interstitial) {
        if (getListener() != null) {
            getListener().onAdAvailable(this);
        }
    }

    /**
     * Notification that the interstitial ad is presenting full screen content.
     *
     * @param interstitial The interstitial object giving more details.
     */
    @Override
    public void onShowInterstitialScreen(IMInterstitial interstitial) {
        if (getListener() != null) {
            getListener().onAdDisplayed(this);
        }

        // Start time is recorded only for rewarded ads; checkRewarded measures against it on
        // dismissal.
        if (isRewarded) {
            mStartDisplayTime = new Date();
        }
    }

    /**
     * Notification that the interstitial ad presented on full screen is being
     * dismissed.
     *
     * @param interstitial The interstitial object giving more details.
     */
    @Override
    public void onDismissInterstitialScreen(IMInterstitial interstitial) {
        if (getListener() != null) {
            getListener().onAdClosed(this);
        }
        if (isRewarded) {
            checkRewarded();
        }

    }

    /**
     * Notification that the interstitial ad being presented is interacting with
     * the user. e.g. clicks
     *
     * @param interstitial The interstitial object giving more details.
     */
    @Override
    public void onInterstitialInteraction(IMInterstitial interstitial,
                                          Map<String, String> params) {
        if (getListener() != null) {
            getListener().onAdClicked(this);
        }
    }

    /**
     * Notification indicating that the interstitial ad being presented is
     * leaving the app.
     *
     * @param interstitial The interstitial object giving more details.
     */
    @Override
    public void onLeaveApplication(IMInterstitial interstitial) {
        if (getListener() != null) {
            getListener().onWillLeaveApp(this);
        }
    }

    private void checkRewarded() {
        if (isRewarded && mStartDisplayTime != null) {
            Date now = new Date();
            // The ad must stay on screen strictly longer than rewardTimer milliseconds. With
            // rewardTimer 15000, exactly 15000 ms earns nothing and 15001 ms earns the reward.
            boolean didWatch = (now.getTime() - mStartDisplayTime.getTime() > rewardTimer);
            if (didWatch && getListener() != null) {
                getListener().onRewardedVideoCompleted(this);
            }
        }
    }
}
