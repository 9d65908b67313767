/*
 * Sits between an offer GUI and the session that owns the offer data. It creates and drives one
 * OfferGuiImpl over an activity, and it forwards settings and activity lifecycle calls to that GUI
 * only while the GUI exists. It drops the GUI once the GUI reports that deactivation has finished.
 * As the GUI's OfferGuiSession, it passes each data query and user interaction on to a weakly held
 * session handler. Once that handler is collected, queries return false, 0 or null and
 * interactions are dropped.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.OfferGuiImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OfferGUIController implements OfferGuiDeactivateListener, OfferGuiSession {

	private static final String LOG_TAG = "OfferGUIController";
	
	/**
	 * Starts as an empty weak reference, so get() yields null until a real object is supplied,
	 * rather than the field itself being null.
	 */
	private WeakReference<OfferGUIControllerDelegate> 	delegate 	= new WeakReference<OfferGUIControllerDelegate>(null);
	private OfferGui									offerGUI;
	private OfferConfig									offerConfig;
	private WeakReference<OfferGuiSession>				sessionHandler = new WeakReference<OfferGuiSession>(null);
	
	private OffersFrameInterval	frameInterval;
	private OffersUpdateMethod	updateMethod;

	public OfferGUIController(OfferGuiSession sessionHandler) {
		this.sessionHandler = new WeakReference<OfferGuiSession>(sessionHandler);
		this.frameInterval 	= OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
		this.updateMethod   = OffersUpdateMethod.TIMER;
	}
	
	// Lifecycle -----
	
	public void activateUIOverActivity(Activity 					activity, 
										OfferConfig 				config, 
										String 						themeName, 
										OffersCorner 				corner, 
										OfferGUIControllerDelegate 	delegate,
										OfferGuiTelemetryHandler	telemetryHandler) 
	{
		// Delegate and config are replaced on every call, but an existing GUI is kept as is, so a
		// second call while active does not apply the new theme, corner or config to it.
		this.delegate = new WeakReference<OfferGUIControllerDelegate>(delegate);
		this.offerConfig = config;
		
		if (this.offerGUI == null) {
			try {
				// Built with the application context. initialise runs before drawing starts, and
				// drawing uses the frame interval stored so far, including one set before
				// activation.
				this.offerGUI = new OfferGuiImpl(activity.getApplicationContext());
				this.offerGUI.initialise(config, themeName, this, telemetryHandler);	
				
				this.offerGUI.startDrawingOverActivity(activity, corner, frameInterval);
			} catch (Throwable e) {
				OffersLog.e(LOG_TAG, "Failed to create Offers GUI");
				e.printStackTrace();
				
				// Clearing both after any failure leaves isUIActive false, so a later call tries
				// to build the GUI again.
				this.offerGUI = null;
				this.offerConfig = null;
			}
		}
	}

	public void deactivateUI(boolean animated) {
		// Call only while isUIActive is true, since offerGUI is used unchecked; the GUI counts as
		// active until deactivateUIComplete is called back.
		this.offerGUI.deactivateUiWithListener(this, animated);
	}
	
	@Override
	public void deactivateUIComplete() {
		OffersLog.d(LOG_TAG, "GUI deactivation transition complete");
		// Only here is the GUI reference dropped, so isUIActive stays true during an animated
		// deactivation.
		this.offerGUI = null;
	}
	
	public boolean isUIActive() {
		return (this.offerGUI != null);
	}

	// Settings ------

	public OffersFrameInterval frameInterval() {
		return this.frameInterval;
	}

	public void setFrameInterval(OffersFrameInterval frameInterval) {
		if (this.offerGUI != null) {
			this.offerGUI.setFrameInterval(frameInterval);
		} 
		
		// Stored even with no GUI, so the value is in place for the next activation.
		this.frameInterval = frameInterval;
	}

	public OffersUpdateMethod updateMethod() {
		return this.updateMethod;
	}

	public void setUpdateMethod(OffersUpdateMethod updateMethod) {
		if (this.offerGUI != null) {
			this.offerGUI.setUpdateMethod(updateMethod);
		}
		
		this.updateMethod = updateMethod;
	}

	// Offer Data  --------------------
	
	public void offerDataUpdatedWithConfig(OfferConfig config) {
		if (this.offerGUI != null) {
			this.offerGUI.offerDataUpdatedWithConfig(config);
		}
	}

	// Activity Lifecycle Support ------
	
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		OffersLog.d("Offers", "onConfigurationChanged");
		
		if (this.offerGUI != null) {
			this.offerGUI.onConfigurationChanged(activity, newConfig);
		} 
	}

	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		if (this.offerGUI != null) {
			this.offerGUI.onRestoreInstanceState(activity, savedInstanceState);
		}
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
		OffersLog.d("Offers", "onSaveInstanceState");
		if (this.offerGUI != null) {
			// Written only when a GUI is active; otherwise the key is absent from the bundle.
			outState.putBoolean("offerUIWasActive", true);
			this.offerGUI.onSaveInstanceState(activity, outState);
		}
	}

	// Events

	public void onPause() {
		if (this.offerGUI != null) {
			this.offerGUI.onPause();
		} 
	}

	public void onResume() {
		if (this.offerGUI != null) {
			this.offerGUI.onResume();
		}
	}
	
	// Data update support ------
	
	@Override
	public boolean offerDataAvailable() {
		boolean result = false;
		
		// Returns false once the session handler has been collected; the forwarding methods below
		// follow the same pattern with 0, null or no action.
		if (this.sessionHandler.get() != null) {
			result = this.sessionHandler.get().offerDataAvailable();
		}
		
		return result;
	}
	
	
	@Override
	public int remainingNewOffersToDisplay() {
		int count = 0;
		
		if (this.sessionHandler.get() != null) {
			count = this.sessionHandler.get().remainingNewOffersToDisplay();
		}
		
		return count;
	}
	
	@Override
	public boolean hasOfferBeenDisplayed(String offerId) {
		boolean result = false;
		
		if (this.sessionHandler.get() != null) {
			result = this.sessionHandler.get().hasOfferBeenDisplayed(offerId);
		}
		
		return result;
	}
	
	@Override
	public Offer nextOfferDataFromListUsingFilter(ArrayList<String> nameFilter) {
		Offer offer = null;
		if (this.sessionHandler.get() != null) {
			offer = this.sessionHandler.get().nextOfferDataFromListUsingFilter(nameFilter);
		}
		
		return offer;
	}
	
	@Override
	public boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> nameFilter) {
		boolean result = false;
		if (this.sessionHandler.get() != null) {
			result = this.sessionHandler.get().areOffersWithCountReadyInOrder(count, nameFilter);
		}
		
		return result;
	}
	
	@Override
	public OfferConfig getOfferConfig() {
		OfferConfig config = null;
		
		if (this.sessionHandler.get() != null) {
			config = this.sessionHandler.get().getOfferConfig();
		}
	
		return config;
	}
	
	// Offer User Interaction ------
	
	@Override
	public void activateOfferWithIndex(Offer offer, Integer index) {
		if (this.sessionHandler.get() != null) {
			this.sessionHandler.get().activateOfferWithIndex(offer, index);
		}
	}
	
	@Override
	public void offerWasReleasedWithIndex(Offer offer, Integer index) {
		if (this.sessionHandler.get() != null) {
			this.sessionHandler.get().offerWasReleasedWithIndex(offer, index);
		}
	}
	
}
