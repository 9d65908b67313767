package com.velteno.liboffers.gui.renderer;

/**
 * Told by the view controller when its cleanup is complete.
 */
public interface ViewControllerDelegate {
    public void onViewControllerCleanupComplete();

    public void removeView();
}
