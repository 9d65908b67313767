package com.velteno.liboffers.gui.ui.scenegraph;

/**
 * Told when a node the scenegraph created on its behalf has been added.
 */
public interface ScenegraphDelegate {
    public void OnNodeAdded(SceneNode node);
}
