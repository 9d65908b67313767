package com.velteno.liboffers.gui.bubblegui.ui;

/**
 * The view the offer bubbles are drawn in; an app may declare one in its layout (id
 * VeltenoBubbleView).
 */
public interface BubbleView {
}
