package com.velteno.liboffers.gui.ui.scenenodes.emitternode;

/**
 * A scene node that emits particles from a point, an area or a perimeter.
 */
public interface EmitterNode {
    public static enum EmitterType {
        ET_POINT,
        ET_AREA,
        ET_PERIMETER
    }
}
