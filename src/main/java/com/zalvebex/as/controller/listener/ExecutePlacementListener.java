package com.zalvebex.as.controller.listener;

import android.widget.VideoView;

/**
 * What a placement command reports to its facade.
 */
public interface ExecutePlacementListener {
	void onVideoViewCreated(VideoView videoView);

	void onPlacementLoaded();

	void onPlacementShown();

	void onPlacementClicked();

	void onPlacementDismissed();

	void onPlacementError(String error);
}
