package com.velteno.liboffers.gui.renderer;

import com.velteno.liboffers.OfferSession;

/**
 * The controller of the GUI's drawing view: paused or running, at a frame interval.
 */
public interface ViewController {
    public void setPaused(boolean paused);

    public boolean isPaused();

    public OfferSession.OffersFrameInterval frameInterval();

    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval);

    public OfferSession.OffersUpdateMethod updateMethod();

    public void setUpdateMethod(OfferSession.OffersUpdateMethod offersUpdateMethod);

    public void onPause();

    public void onResume();
}
