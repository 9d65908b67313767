package com.velteno.liboffers.gui.misc;

/**
 * Called by the UpdateProxy on each tick.
 */
public interface UpdateProxyDelegate {
    public void doUpdate();
}
