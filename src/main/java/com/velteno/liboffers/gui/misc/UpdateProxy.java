/*
 * Calls doUpdate on a weakly held delegate at a fixed rate derived from a frame interval. The
 * constructor starts updating at once. Of the update methods, only TIMER creates anything: a
 * java.util.Timer whose task calls update. stopUpdating cancels that timer whatever the method is,
 * and startUpdating stops any running timer first, so at most one timer runs at a time.
 */
package com.velteno.liboffers.gui.misc;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateProxy {
	
	private static String LOG_TAG = "UpdateProxy";
	private static boolean ENABLE_PROXY_LOGGING = false;
	
	/**
	 * Held weakly so the proxy does not keep its delegate alive; once the delegate is collected,
	 * ticks do nothing.
	 */
	private WeakReference<UpdateProxyDelegate> delegate = new WeakReference<UpdateProxyDelegate>(null);
	private OfferSession.OffersUpdateMethod offersUpdateMethod;
	private double updateInterval;
	private Timer timer = null;
	private Thread thread = null;
	
	public UpdateProxy(UpdateProxyDelegate delegate, OfferSession.OffersUpdateMethod offersUpdateMethod, OfferSession.OffersFrameInterval interval) {
		this.delegate = new WeakReference<UpdateProxyDelegate>(delegate);
		this.offersUpdateMethod = offersUpdateMethod;
		startUpdating(interval);
	}
	
	public void shutdown() {
		stopUpdating();
	}
	
	void createStandardTimer(OfferSession.OffersFrameInterval interval) {
		final String timerName = "offersgui";
		
		OffersLog.d(LOG_TAG, "createStandardTimer: " + interval, ENABLE_PROXY_LOGGING);
		
		double framesPerTick = interval.getValue();
		// The value counts 60 Hz frames per tick: a value of 1 gives 1/60 s, about 0.0167 s, and 2
		// gives about 0.0333 s.
		updateInterval = 1. / 60. * framesPerTick;
		
		timer = new Timer(timerName);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				update();
			}
		};
		
		// The period is truncated to whole milliseconds (16.67 becomes 16, 33.33 becomes 33);
		// Timer.schedule rejects a non-positive period. The first run is immediate, and later runs
		// are fixed-delay on the timer's own background thread, not the UI thread.
		timer.schedule(task, 0L, (long) (updateInterval * 1000.0));
	}
	
	public void destroyStandardTimer() {
		OffersLog.d(LOG_TAG, "destroyStandardTimer", ENABLE_PROXY_LOGGING);
		
		// kill the timer
		if(timer != null) {
			// cancel stops future runs but lets a run already in progress finish.
			timer.cancel();
		}
		timer = null;
	}
	
	public void createThread(OfferSession.OffersFrameInterval interval) {
		// TODO
		
	}
	
	public void destroyThread() {
		// TODO
		
	}
	
	public void startUpdating(OfferSession.OffersFrameInterval interval) {
		OffersLog.d(LOG_TAG, "startUpdating: " + interval, ENABLE_PROXY_LOGGING);
		
		// Any earlier timer is cancelled before a new one is made, so calling this twice never
		// leaves two timers ticking.
		if(timer != null || thread != null) {
			stopUpdating();
		}
		
		switch(offersUpdateMethod) {
			case TIMER:
				createStandardTimer(interval);
				break;
			
			default:
				break;
		}
	}
	
	public void stopUpdating() {
		OffersLog.d(LOG_TAG, "stopUpdating", ENABLE_PROXY_LOGGING);
		
		switch(offersUpdateMethod) {
			case TIMER:
				destroyStandardTimer();
				break;
			
			default:
				// A timer started before the method was changed is cancelled too.
				destroyStandardTimer();
				break;
		}
	}
	
	public void update() {
		UpdateProxyDelegate delegateHere = this.delegate.get();
		// setUpdateMethod only stores the method; the change takes effect at the next
		// startUpdating.
		if(delegateHere != null) {
			delegateHere.doUpdate();
		}
	}
	
	public void threadUpdate() {
		// TODO
	}
	
	public OfferSession.OffersUpdateMethod updateMethod() {
		return this.offersUpdateMethod;
	}
	
	public void setUpdateMethod(OfferSession.OffersUpdateMethod offersUpdateMethod) {
		this.offersUpdateMethod = offersUpdateMethod;
	}
}
