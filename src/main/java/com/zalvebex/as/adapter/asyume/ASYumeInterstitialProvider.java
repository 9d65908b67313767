/*
 * Adapts the YuMe SDK to the app's interstitial interface as one shared instance.
 * getInstance(Properties) creates or reconfigures that instance, and requestInterstitial then
 * launches YuMeActivity. When the activity calls onViewReady, the provider stores it. On the first
 * call it initialises the SDK and requests a preroll; on later calls it reuses the SDK it already
 * has to show the preroll. SDK events are turned into ProviderListener callbacks, and most end
 * states finish the activity. The methods share three pieces of state: the SDK reference, the
 * current activity and the config, which must be set before requestInterstitial or any SDK
 * callback runs.
 */
package com.zalvebex.as.adapter.asyume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zalvebex.as.adapter.InterstitialProvider;
import com.zalvebex.as.adapter.Provider;
import com.zalvebex.as.utils.ReflectionUtils;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeParentViewInfo;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;

import java.util.Properties;

public class ASYumeInterstitialProvider implements InterstitialProvider {


	/**
	 * Guarded by monitor; it stays null until the overload that takes properties runs.
	 */
	private static ASYumeInterstitialProvider instance = null;
	private static Object monitor = new Object();
	/**
	 * Created on the first onViewReady and kept after kill, so later views take the reuse path.
	 */
	YuMeSDKInterface yuMeSDKInterface;
	/**
	 * Null before the first onViewReady and after kill, which is why the callbacks check it.
	 */
	YuMeActivity activity;
	BaseConfig baseConfig;


	private ASYumeInterstitialProvider() {

	}

	public void configure(Properties properties) {
		// Replaces the whole config on each call; any validation exception from BaseConfig reaches
		// the caller.
		baseConfig = new BaseConfig(properties);

	}

	public static Provider getInstance(Properties properties) {
		// Checks that the SDK class is present before anything touches it, so a missing SDK
		// surfaces as an IllegalStateException the caller can react to.
		if (!ReflectionUtils.canFindClass("com.yume.android.sdk.YuMeSDKInterface")) {
			throw new IllegalStateException("could not find class.  failing over");
		}
		synchronized (monitor) {
			if (instance == null) {
				instance = new ASYumeInterstitialProvider();
			}
			// Runs even when the instance already exists, so the most recent caller's properties
			// win.
			instance.configure(properties);
		}
		return instance;
	}

	/**
	 * Returns only an instance already built by the overload that takes properties; otherwise it
	 * throws.
	 */
	public static Provider getInstance() {
		synchronized (monitor) {
			if (instance == null) {
				throw new IllegalStateException("Need to call with properties first");
			}

		}
		return instance;
	}


	public void requestInterstitial() {

		// Reports the attempt before the activity exists; the SDK is not touched until that
		// activity calls onViewReady.
		baseConfig.getProviderListener().onProviderAttempt();
		Intent intent = new Intent(baseConfig.getContext(), YuMeActivity.class);
		Bundle bundle = new Bundle();
		// The controller id travels to the activity inside a bundle stored under the extra
		// "payload".
		bundle.putString("controllerId", baseConfig.getControllerId());
		intent.putExtra("payload", bundle);
		baseConfig.getContext().startActivity(intent);

	}

	private void initYumeSDK() {
		try {
			// Registers the app callbacks, attaches the activity's frame layout and requests the
			// preroll, in that order. Any exception is reported as a failure and finishes the
			// activity.
			yuMeSDKInterface.YuMeSDK_Init(baseConfig.getYuMeAdParams(), new YuMeAppInterface() {
				//Ad Event listener to implement all possible event callbacks for a ad
				@Override
				public void YuMeApp_EventListener(YuMeAdBlockType eAdBlockType, YuMeAdEvent eAdEvent, String sExtra) {
					try {
						// Ready assets show the preroll. Absent, error, expired and not-ready
						// report failure. Playing reports an impression, completed reports
						// finished, and present and ready only log.
						switch (eAdEvent) {
							case AD_AND_ASSETS_READY:
								Log.d(getClass().getName(), "AD_AND_ASSETS_READY");
								// Shows the preroll as soon as its assets are ready, then reveals
								// the activity's hidden views.
								yuMeSDKInterface.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
								if (activity != null) {
									activity.showHiddenViews();
								}
								break;
							case AD_ABSENT:
								Log.d(getClass().getName(), "AD_ABSENT");
								baseConfig.getProviderListener().onProviderFailure();
								if (activity != null) {
									activity.finish();
								}
								break;
							case AD_ERROR:
								Log.d(getClass().getName(), "AD_ERROR");
								baseConfig.getProviderListener().onProviderFailure();
								if (activity != null) {
									activity.finish();
								}
								break;
							case AD_EXPIRED:
								Log.d(getClass().getName(), "AD_EXPIRED");
								baseConfig.getProviderListener().onProviderFailure();
								if (activity != null) {
									activity.finish();
								}
								break;
							case AD_NOT_READY:
								Log.d(getClass().getName(), "AD_NOT_READY");
								baseConfig.getProviderListener().onProviderFailure();
								if (activity != null) {
									activity.finish();
								}
								break;
							case AD_PRESENT:
								Log.d(getClass().getName(), "AD_PRESENT");
								break;
							case AD_COMPLETED:
								Log.d(getClass().getName(), "AD_COMPLETED");
								baseConfig.getProviderListener().onProviderFinished();
								if (activity != null) {
									activity.finish();
								}
								break;
							case AD_READY:
								Log.d(getClass().getName(), "AD_READY");
								break;
							case AD_PLAYING:
								Log.d(getClass().getName(), "AD_PLAYING");
								baseConfig.getProviderListener().onProviderImpression();
								break;
						}
					} catch (YuMeException e) {
						Log.e(getClass().getName(), "There was an error with yume listener sdk2sdk2");
						baseConfig.getProviderListener().onProviderFailure();
						if (activity != null) {
							activity.finish();
						}
					}

				}

				@Override
				public Context YuMeApp_GetApplicationContext() {
					// Returns null while no activity is attached, for example after kill.
					if (activity == null) {
						return null;
					} else {
						return activity.getApplicationContext();
					}
				}

				@Override
				public Context YuMeApp_GetActivityContext() {
					return activity;
				}

				//Reports the full display size as the parent view, anchored at the top-left corner
				@Override

				public YuMeParentViewInfo YuMeApp_GetParentViewInfo() {
					Context context;
					if (activity == null) {
						return null;
					}

					YuMeParentViewInfo parentviewinfo = null;
					context = activity.getApplicationContext();
					if (context == null) {
						return null;
					}
					WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					DisplayMetrics displaymetrics = new DisplayMetrics();
					display.getMetrics(displaymetrics);

					// For a 1080x1920 display this reports width 1080 and height 1920, with left,
					// top and the bar height all 0.
					parentviewinfo = new YuMeParentViewInfo();
					parentviewinfo.width = displaymetrics.widthPixels;
					parentviewinfo.height = displaymetrics.heightPixels;

					parentviewinfo.left = 0;
					parentviewinfo.top = 0;
					parentviewinfo.statusBarAndTitleBarHeight = 0;
					return parentviewinfo;
				}
			});
			// The parent view is set after init and before InitAd, so the preroll has a layout to
			// render into.
			yuMeSDKInterface.YuMeSDK_SetParentView(activity.getFrameLayout());
			yuMeSDKInterface.YuMeSDK_InitAd(YuMeAdBlockType.PREROLL);
		} catch (Exception e) {
			baseConfig.getProviderListener().onProviderFailure();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	public void onViewReady(YuMeActivity activity) {

		// Stored before any SDK call because the callbacks read this field.
		this.activity = activity;

		if (yuMeSDKInterface == null) {
			yuMeSDKInterface = new YuMeSDKInterfaceImpl();
			try {
				initYumeSDK();
			} catch (YuMeException e) {
				this.activity.finish();
			}
		} else {
			try {
				// Reuse path: reattaches the SDK to the new activity's layout and shows the
				// preroll that is already initialised.
				yuMeSDKInterface.YuMeSDK_SetParentView(this.activity.getFrameLayout());
				yuMeSDKInterface.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
			} catch (YuMeException e1) {
				// If reuse fails, the SDK is deinitialised and initialised again. If that also
				// throws YuMeException, init is tried once more before the activity finishes.
				try {
					yuMeSDKInterface.YuMeSDK_DeInit();
					initYumeSDK();
				} catch (YuMeException e2) {
					try {
						initYumeSDK();
					} catch (YuMeException e3) {
						e2.printStackTrace();
						if (this.activity != null) {
							this.activity.finish();
						}

					}
				} catch (Exception e2) {
					e2.printStackTrace();
					if (this.activity != null) {
						this.activity.finish();
					}

					baseConfig.getProviderListener().onProviderFailure();
				}
			}
		}
	}

	public void pause() {
		try {
			// Does nothing before the first onViewReady; a StopAd error is only logged.
			if (yuMeSDKInterface != null) {
				yuMeSDKInterface.YuMeSDK_StopAd();
			}
		} catch (YuMeException e1) {
			Log.e(this.getClass().getName(), "There was an error calling StopAd on yume sdk2sdk2");
		}
	}

	/**
	 * The SDK reference is kept after DeInit, so the next onViewReady takes the reuse path; the
	 * destroyed activity is dropped.
	 */
	public void kill() {
		try {
			if (yuMeSDKInterface != null) {
				yuMeSDKInterface.YuMeSDK_DeInit();
			}
		} catch (YuMeException e1) {
			Log.e(this.getClass().getName(), "There was an error calling DeInt on yume sdk2sdk2");
		}
		activity = null;
	}

	public void fireDismiss() {
		// Only forwards the dismissal to the listener; the SDK is not called.
		baseConfig.getProviderListener().onProviderDismissed();
	}

}
