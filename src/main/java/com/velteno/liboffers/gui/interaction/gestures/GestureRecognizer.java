package com.velteno.liboffers.gui.interaction.gestures;

/**
 * A gesture recognised from the touch stream of a view and handed to GestureEvents receivers,
 * which tell the kinds apart by their class.
 */
public abstract class GestureRecognizer {
}
