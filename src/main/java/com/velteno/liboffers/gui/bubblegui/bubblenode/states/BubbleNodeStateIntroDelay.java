/*
 * Waits a fixed delay, then names the next state. parseProperties reads introDelayTime (default
 * 0), enter restarts the clock, and update adds the elapsed time, returning the name set by
 * setNextState once the delay is reached and null before that.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.HashMap;

public class BubbleNodeStateIntroDelay extends BubbleNodeStateImpl {

	private double delayTime;
	private double currentTime;
	private String nextState;
	
	public BubbleNodeStateIntroDelay(SceneNode owner) {
		super(owner);
	}
	
	@Override
	public void parseProperties(HashMap<String, Object> dictionary)
	{
		if (dictionary.containsKey("introDelayTime"))
		{
			// The value must be a Double; any other type throws ClassCastException.
			delayTime = (Double)dictionary.get("introDelayTime");
		}
		else
		{
			delayTime = 0.0;
		}
	}

	@Override
	public void enter() {
		currentTime = 0.0;
	}
	
	@Override
	public String update(double aTimeElapsed, double aTimeStep) {
		currentTime += aTimeElapsed;
	
		return currentTime >= delayTime? nextState : null;
	}

	public void setNextState(String nextState) {
		this.nextState = nextState;
	}
}
