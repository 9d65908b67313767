package se.lanledor.utils;

import android.app.Activity;

import com.zalvebex.fuseapi.FuseAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK session for the engine: ad zones are created and preloaded, their availability
 * reaches the engine (SetAdAvailble), the engine shows an ad through ShowAdForZoneID, and a
 * completed rewarded ad reaches it as OnRewardedVideoComplete. The age-verification flag is passed
 * on to the SDK's session.
 */
public class leFuseboxx {
	private Activity mActivity;
	private List<String> mZoneIds = new ArrayList<String>();

	private FuseAPI.Listener mListener = new FuseAPI.Listener() {
		@Override
		public void adAvailabilityResponse(String zoneId, boolean available) {
			NIFCallWrapper.GetIf().SetAdAvailble(zoneId, available);
		}

		@Override
		public void rewardedAdCompleted(String zoneId) {
			NIFCallWrapper.GetIf().OnRewardedVideoComplete();
		}
	};

	public leFuseboxx(String appId, Activity activity, boolean ageVerificationMet) {
		mActivity = activity;
		FuseAPI.startSession(appId, activity, ageVerificationMet, mListener);
		NIFCallWrapper.GetIf().RegisterJavaMethod("leFuseboxx", "ShowAdForZoneID", "(Ljava/lang/String;)V", this, 1, 0);
	}

	public void CreateAdWithZoneID(String zoneId) {
		mZoneIds.add(zoneId);
	}

	public void PreloadAllAds() {
		for (String zoneId : mZoneIds) {
			FuseAPI.preloadAdForZone(zoneId);
		}
	}

	public void ShowAdForZoneID(final String zoneId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FuseAPI.showAdForZone(zoneId);
			}
		});
	}

	public void OnPause() {
		FuseAPI.suspendSession();
	}

	public void OnResume(Activity activity) {
		FuseAPI.resumeSession(activity);
	}

	public void OnDestroy() {
		FuseAPI.endSession();
	}
}
