package com.zalvebex.ads.adapters;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

/**
 * Forwards AdClickThru to the adapter as a click; ignored when no adapter was found.
 */
class LRActivity$3 implements VPAIDEventListener {
	final LRActivity lrActivity;

	LRActivity$3(LRActivity activity) {
		lrActivity = activity;
	}
	
	@Override
	public void onEvent(VPAIDEvent e) {
		FuseLog.d("LRActivity", "onAdClicked");
		if (lrActivity.provider != null) {
			lrActivity.provider.onClicked();
		}
	}
}
