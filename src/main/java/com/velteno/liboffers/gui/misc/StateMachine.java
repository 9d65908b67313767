/*
 * Keeps named states in a map with at most one current tag and drives their enter, update and exit
 * calls. setState exits the old state before entering the new one. updateState lets the current
 * state return the tag to switch to. Touch and gesture events are passed on to the current state
 * when it implements the matching interface, and are dropped otherwise.
 */
package com.velteno.liboffers.gui.misc;

import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;

import java.util.HashMap;

public class StateMachine
  implements TouchEvents, GestureEvents {

  /**
   * Tags map to states; currentState holds a tag rather than a State, so every lookup goes through
   * this map.
   */
  private HashMap<String, State> states = new HashMap<>(2);
  private String currentState;
  
  public void addState(State state, String tag) {
    // Null states and null or empty tags are ignored without error, so a null tag is never stored
    // and get(null) returns null.
    if (state == null || tag == null || tag.length() <= 0) {
      return;
    }
    // Reusing a tag replaces the earlier state without calling exit on it, even when that tag is
    // current.
    this.states.put(tag, state);
  }
  
  public void removeStateWithId(String tag) {
    this.states.remove(tag);
    // The tag must not be null, since equals is called on it; removing the current tag clears it
    // without calling exit.
    if (tag.equals(this.currentState)) {
      this.currentState = null;
    }
  }
  
  public void removeAllStates() {
    this.states.clear();
    this.currentState = null;
  }
  
  public void setState(String tag) {
    // An unknown tag leaves the current state untouched; setting the current tag again exits and
    // re-enters that same state.
    State nextState = this.states.get(tag);
    if (nextState != null)
    {
      if (this.currentState != null) {
        this.states.get(this.currentState).exit();
      }
      nextState.enter();
      this.currentState = tag;
    }
  }
  
  public void updateState(double timeElapsed, double timeStep) {
    if (this.currentState != null)
    {
      State state = this.states.get(this.currentState);
      // A null result means stay in the current state, and any other tag goes through setState, so
      // an unknown tag is ignored.
      String nextState = state.update(timeElapsed, timeStep);
      if (nextState != null) {
        setState(nextState);
      }
    }
  }
  
  public void shutdown() {
    // With no current tag, get(null) finds nothing and no exit is called.
    State state = this.states.get(this.currentState);
    if (state != null) {
      state.exit();
    }
    this.currentState = null;
  }
  
  @Override
  public void gestureRecognized(GestureRecognizer gestureRecognizer) {
    // The same lookup-and-check pattern is used by each forwarder, so with no current state or a
    // state lacking the interface, the event is dropped.
    State state = this.states.get(this.currentState);
    if ((state != null) && ((state instanceof GestureEvents))) {
      ((GestureEvents)state).gestureRecognized(gestureRecognizer);
    }
  }
  
  @Override
  public void touchesBegan(MotionEvent event, View view) {
    State state = this.states.get(this.currentState);
    if ((state != null) && ((state instanceof TouchEvents))) {
      ((TouchEvents)state).touchesBegan(event, view);
    }
  }
  
  @Override
  public void touchesMoved(MotionEvent event, View view) {
    State state = this.states.get(this.currentState);
    if ((state != null) && ((state instanceof TouchEvents))) {
      ((TouchEvents)state).touchesMoved(event, view);
    }
  }
  
  @Override
  public void touchesCancelled(MotionEvent event, View view) {
    State state = this.states.get(this.currentState);
    if ((state != null) && ((state instanceof TouchEvents))) {
      ((TouchEvents)state).touchesCancelled(event, view);
    }
  }
  
  @Override
  public void touchesEnded(MotionEvent event, View view) {
    State state = this.states.get(this.currentState);
    if ((state != null) && ((state instanceof TouchEvents))) {
      ((TouchEvents)state).touchesEnded(event, view);
    }
  }
}
