package com.zalvebex.ads.adapters;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

class LRActivity$7 implements VPAIDEventListener {
	final LRActivity lrActivity;

	LRActivity$7(LRActivity activity) {
		lrActivity = activity;
	}
	
	@Override
	public void onEvent(VPAIDEvent e) {
		// Delegates to onError, which releases the view, notifies the adapter and finishes.
		FuseLog.d("LRActivity", "onAdError");
		lrActivity.onError();
	}
}
