package com.zalvebex.ads.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

class LRActivity$2 implements VPAIDEventListener {
	final LRActivity lrActivity;

	LRActivity$2(LRActivity activity) {
		lrActivity = activity;
	}
	
	@Override
	public void onEvent(VPAIDEvent e) {
		// The parent check removes the progress bar only once; the background turns black behind
		// the playing video.
		if (lrActivity.progressBar.getParent() != null) {
			lrActivity.contentView.removeView(lrActivity.progressBar);
			lrActivity.contentView.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
		lrActivity.onVideoStarted();
	}
}
