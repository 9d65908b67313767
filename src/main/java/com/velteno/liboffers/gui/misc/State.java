package com.velteno.liboffers.gui.misc;

/**
 * A state of a StateMachine. update returns the tag of the next state, or null to stay.
 */
public interface State {
    public void enter();

    public void exit();

    public String update(double timeElapsed, double timeStep);
}
