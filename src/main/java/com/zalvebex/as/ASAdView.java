/*
 * An ad view that registers itself with ViewLocator under a random VIEW_ID when built and gets its
 * content through ExecutePlacementCommand. loadAd clears child views, sets isLoading and runs the
 * command on a new thread that prepares and loops a Looper. The command reports back through
 * executePlacementListener, whose loaded and error callbacks clear isLoading. Each client event is
 * posted with runOnUiThread before it reaches adListener, so context must be an Activity. pause
 * and play keep a captured VideoView's position across a pause.
 */
package com.zalvebex.as;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zalvebex.as.controller.command.ExecutePlacementCommand;
import com.zalvebex.as.controller.listener.ExecutePlacementListener;
import com.zalvebex.as.view.View;
import com.zalvebex.as.view.ViewLocator;

import java.util.ArrayList;
import java.util.UUID;

public class ASAdView extends RelativeLayout implements Facade, View {

	/**
	 * Random for each instance, so every view has a distinct key in ViewLocator; the same key is
	 * passed to the command.
	 */
	final String VIEW_ID = UUID.randomUUID().toString();
	
	Context context;
	String id;
	boolean isTesting;
	ArrayList<String> keyWords;
	
	private final int REFRESH_DELAY_MILLIS = 30000;
	/**
	 * The largest int, 2147483647 ms or about 24.8 days, so a default load has practically no
	 * timeout.
	 */
	private final int DEFAULT_LOAD_AD_TIMEOUT_MILLIS = Integer.MAX_VALUE;
	
	private Handler refreshHandler = new Handler();

	boolean isLoading = false;
	
	ASAdListener adListener;
	
	/**
	 * Milliseconds saved by pause and restored by play; it stays 0 until the first pause.
	 */
	private int videoPosition = 0;
	VideoView videoView;

	public ASAdView(Context context) {
		super(context);
		this.isTesting = false;
		this.context = context;
		// register adView with sdk
		ViewLocator.getInstance().registerView(VIEW_ID, this);
	}

	public ASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.isTesting = false;
		this.context = context;
		// register adView with sdk
		ViewLocator.getInstance().registerView(VIEW_ID, this);
	}
	
	public ASAdView(Context context, AttributeSet attrs, String id) {
		super(context, attrs);
		this.isTesting = false;
		this.context = context;
		this.id = id;
		// register adView with sdk
		ViewLocator.getInstance().registerView(VIEW_ID, this);
	}
	
	public ASAdView(Context context, String id) {
		super(context);
		this.isTesting = false;
		this.context = context;
		this.id = id;
		// register adView with sdk
		ViewLocator.getInstance().registerView(VIEW_ID, this);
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
		return FacadeType.ADVIEW;
	}
	
	@Override
	public void setKeyWords(ArrayList<String> keyWords) {
		this.keyWords = keyWords;
	}
	
	private void clearViews() {
		removeAllViews();
	}
	
	@Override
	public void loadAd() {
		loadAd(DEFAULT_LOAD_AD_TIMEOUT_MILLIS);
	}
	
	public void loadAd(final int timeoutInMillis) {
		// A second call during a load is reported to the listener as a failure rather than queued.
		if (isLoading){
			sendClientAdFailedEvent("Already loading an ad!");
		} else {
			// Old content is removed before the new load starts, so a failed load leaves the view
			// empty.
			clearViews();
			isLoading = true;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Looper.prepare gives the worker thread a message queue before the command
					// runs; Looper.loop then blocks this thread while it processes messages.
					Looper.prepare();
					ExecutePlacementCommand command = new ExecutePlacementCommand(context, 
							getType(), id, executePlacementListener, VIEW_ID, isTesting, timeoutInMillis, keyWords);
					command.execute();
					Looper.loop();
				}
			});
			thread.start();
		}
	}
	
	public void loadAd(Context context, String id) {
		// The fields are replaced even when the load is then refused because one is already
		// running.
		this.context = context;
		this.id = id;
		loadAd(DEFAULT_LOAD_AD_TIMEOUT_MILLIS);
	}
	
	public void loadAd(Context context, String id, int timeoutInMillis) {
		this.context = context;
		this.id = id;
		loadAd(timeoutInMillis);
	}
	
	@Override
	public boolean isLoading() {
		return isLoading;
	}
	
	@Override
	public void kill(){
		clearViews();
	}
	
	public void setTesting(boolean isTesting) {
		this.isTesting = isTesting;
	}
	
	@Override
	public void setAdListener(ASAdListener listener){
		adListener = listener;
	}
	
	final ExecutePlacementListener executePlacementListener = new ExecutePlacementListener() {

		@Override
		public void onVideoViewCreated(VideoView videoView) {
			ASAdView.this.videoView = videoView;
		}
		
		@Override
		public void onPlacementLoaded() {
			sendClientAdLoadedEvent();
			// isLoading is cleared only on loaded or error; shown, clicked and dismissed leave it
			// unchanged.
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
		((Activity)context).runOnUiThread(new Runnable(){
			public void run(){
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}
	
	final void sendClientAdClickedEvent(){
		((Activity)context).runOnUiThread(new Runnable(){
			public void run(){
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}
		});
	}
	
	final void sendClientAdShownEvent(){
		((Activity)context).runOnUiThread(new Runnable(){
			public void run(){
				if (adListener != null) {
					adListener.onAdShown();
				}
			}
		});
	}
	
	final void sendClientAdDismissedEvent(){
		((Activity)context).runOnUiThread(new Runnable(){
			public void run(){
				if (adListener != null) {
					adListener.onAdDismissed();
				}
			}
		});
	}
	
	final void sendClientAdFailedEvent(final String reason){
		((Activity)context).runOnUiThread(new Runnable(){
			public void run(){
				if (adListener != null) {
					adListener.onAdFailed(reason);
				}
			}
		});
	}
}
