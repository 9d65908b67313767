package com.zalvebex.ads.adapters;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

/**
 * Only reports completion to the adapter; finishing is left to the AdStopped or AdError handlers.
 */
class LRActivity$6 implements VPAIDEventListener {
	final LRActivity lrActivity;

	LRActivity$6(LRActivity activity) {
		lrActivity = activity;
	}
	
	@Override
	public void onEvent(VPAIDEvent e) {
		FuseLog.d("LRActivity", "onAdCompleted");
		if (lrActivity.provider != null) {
			lrActivity.provider.onCompleted();
		}
	}
}
