/*
 * Drives a full-screen placement that has no view of its own. loadAd runs ExecutePlacementCommand
 * on a new Looper thread with a null view id, and executePlacementListener relays the command's
 * events to adListener. Unlike ASAdView, the send methods call the listener directly, so it runs
 * on whichever thread the command reports from. isLoading is set when a load starts and cleared on
 * loaded or error, and a call made while it is set is reported as a failure.
 */
package com.zalvebex.as;

import android.content.Context;
import android.os.Looper;
import android.widget.VideoView;

import com.zalvebex.as.controller.command.ExecutePlacementCommand;
import com.zalvebex.as.controller.listener.ExecutePlacementListener;

import java.util.ArrayList;

public class ASInterstitial implements Facade {
	Context context;
	String id;
	boolean isTesting;
	ArrayList<String> keyWords;
	
	boolean isLoading = false;
	
	private final int DEFAULT_LOAD_AD_TIMEOUT_MILLIS = Integer.MAX_VALUE;
	
	/**
	 * Position in milliseconds, captured by pause and reapplied by play; it only matters once the
	 * command has handed over a VideoView.
	 */
	private int videoPosition = 0;
	VideoView videoView;
	
	private ASAdListener adListener;
	
	public ASInterstitial(Context context, String id) {
		this.isTesting = false;
		this.context = context;
		this.id = id;
	}
	
	public ASInterstitial(Context context, String id, boolean isTesting) {
		this.context = context;
		this.id = id;
		this.isTesting = isTesting;
	}
	
	@Override
	public void pause(){
		if(this.videoView!=null){
			this.videoPosition = videoView.getCurrentPosition();
			this.videoView.pause();
		}
	}
	
	@Override
	public void play(){
		if(this.videoView!=null){
			this.videoView.seekTo(this.videoPosition);
			this.videoView.start();
		}
	}
	
	@Override
	public FacadeType getType() {
		return FacadeType.INTERSTITIAL;
	}
	
	@Override
	public void loadAd() {
		loadAd(DEFAULT_LOAD_AD_TIMEOUT_MILLIS);
	}
	
	public void loadAd(final int timeoutInMillis) {
		if (isLoading){
			sendClientAdFailedEvent("Already loading an ad!");
		} else {
			isLoading = true;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					ExecutePlacementCommand command = new ExecutePlacementCommand(context, 
							getType(), id, executePlacementListener, null, isTesting, timeoutInMillis, keyWords);
					command.execute();
					Looper.loop();
				}
			});
			thread.start();
		}
	}
	
	@Override
	public boolean isLoading() {
		return isLoading;
	}
	
	@Override
	public void kill(){
		// nothing to clean up
	}
	
	@Override
	public void setKeyWords(ArrayList<String> keyWords) {
		this.keyWords = keyWords;
	}
	
	final ExecutePlacementListener executePlacementListener = new ExecutePlacementListener() {
		
		@Override
		public void onVideoViewCreated(VideoView videoView) {
			// Only the reference is kept; pause and play act on it.
			ASInterstitial.this.videoView = videoView;
		}

		@Override
		public void onPlacementLoaded() {
			sendClientAdLoadedEvent();
			isLoading = false;
		}

		@Override
		public void onPlacementShown() {
			sendClientAdShownEvent();
		}

		@Override
		public void onPlacementClicked() {
			sendClientAdClickedEvent();
		}

		@Override
		public void onPlacementDismissed() {
			sendClientAdDismissedEvent();
		}

		@Override
		public void onPlacementError(String error) {
			sendClientAdFailedEvent(error);
			isLoading = false;
		}
	};
	
	final void sendClientAdLoadedEvent(){
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}
	
	final void sendClientAdShownEvent(){
		if (adListener != null) {
			adListener.onAdShown();
		}
	}
	
	final void sendClientAdClickedEvent(){
		if (adListener != null) {
			adListener.onAdClicked();
		}
	}
	
	final void sendClientAdDismissedEvent(){
		if (adListener != null) {
			adListener.onAdDismissed();
		}
	}
	
	final void sendClientAdFailedEvent(final String reason){
		if (adListener != null) {
			adListener.onAdFailed(reason);
		}
	}
	
	@Deprecated
	public void show() {
	}

	public void forceRefresh() {
		// Uses the default timeout and, like any loadAd, is refused while a load is running.
		loadAd();
	}
	
	@Override
	public void setAdListener(ASAdListener listener){
		adListener = listener;
	}
}
