package com.zalvebex.ads.adapters;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

/**
 * Forwards the VPAID AdStarted event to the adapter; ignored when no adapter was found.
 */
class LRActivity$1 implements VPAIDEventListener {
	final LRActivity lrActivity;

	LRActivity$1(LRActivity activity) {
		lrActivity = activity;
	}
	
	@Override
	public void onEvent(VPAIDEvent e) {
		FuseLog.d("LRActivity", "onAdStarted");
		if (lrActivity.provider != null) {
			lrActivity.provider.onStarted();
		}
	}
}
