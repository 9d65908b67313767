package com.zalvebex.ads.adapters;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

class LRActivity$5 implements VPAIDEventListener {
	final LRActivity lrActivity;

	LRActivity$5(LRActivity activity) {
		lrActivity = activity;
	}
	
	@Override
	public void onEvent(VPAIDEvent e) {
		// The view is released before the adapter hears of the stop, and the activity finishes
		// last.
		FuseLog.d("LRActivity", "onAdStopped");
		lrActivity.releaseAdView();
		if (lrActivity.provider != null) {
			lrActivity.provider.onAdStopped();
		}
		lrActivity.finishActivity();
	}
}
