package com.velteno.liboffers;

/**
 * Implemented by the host of an offers session: told when the offer screen is released or closed
 * and when the offers GUI takes over or gives back the screen.
 */
public interface OfferSessionListener {
    public void offersReleased();

    public void offersClosed();

    public void pauseDrawing();

    public void restartDrawing();
}
