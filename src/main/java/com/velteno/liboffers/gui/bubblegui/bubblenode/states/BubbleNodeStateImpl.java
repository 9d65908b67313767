/*
 * Base for the bubble states: it holds its scene node through a weak reference, so owner() returns
 * null once the node is collected, and it gives empty lifecycle methods plus an update that
 * returns null.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BubbleNodeStateImpl implements State {

	private WeakReference<SceneNode> owner = new WeakReference<SceneNode>( null );
	
	protected BubbleNodeStateImpl(SceneNode owner) {
		this.owner = new WeakReference<SceneNode>( owner );
	}
	
	protected SceneNode owner() {
		return owner.get();
	}
	
	public void parseProperties(HashMap<String, Object> dictionary) {
		
	}
	
	public void enter() {
		
	}

	@Override
	public void exit() {
		
	}

	@Override
	public String update(double aTimeElapsed , double aTimeStep) {
		return null;
	}
}
