package com.zalvebex.ads.adapters;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

/**
 * Forwards AdSkipped to the adapter; finishing the activity is left to other handlers.
 */
class LRActivity$4 implements VPAIDEventListener {
	final LRActivity lrActivity;

	LRActivity$4(LRActivity activity) {
		lrActivity = activity;
	}
	
	@Override
	public void onEvent(VPAIDEvent e) {
		FuseLog.d("LRActivity", "onAdSkipped");
		if (lrActivity.provider != null) {
			lrActivity.provider.onAdSkipped();
		}
	}
}
