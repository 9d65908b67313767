package com.zalvebex.as.adapter.asyume;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen host of the YuMe interstitial. The layout the SDK plays into stays hidden until the
 * ad's assets are ready; the provider is told when the view is ready, paused, and gone.
 */
public class YuMeActivity extends Activity {

	private FrameLayout frameLayout;
	private ASYumeInterstitialProvider provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundColor(Color.BLACK);
		frameLayout.setVisibility(View.INVISIBLE);
		setContentView(frameLayout);

		provider = (ASYumeInterstitialProvider) ASYumeInterstitialProvider.getInstance();
		provider.onViewReady(this);
	}

	public FrameLayout getFrameLayout() {
		return frameLayout;
	}

	public void showHiddenViews() {
		frameLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		provider.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		provider.kill();
		provider.fireDismiss();
	}
}
