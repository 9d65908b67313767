/*
 * Works out which scene node owns each touch sequence and hands that node the raw touches and
 * recognized gestures. On a down event, onInterceptTouchEvent asks the shared Scenegraph for the
 * node under the finger and keeps it in a weak reference. Later events are intercepted while that
 * node is still alive. onTouchEvent first feeds every event to a GestureDetector, whose scroll and
 * tap callbacks send pan and tap gestures to nodes implementing GestureEvents. It then maps the
 * action to the node's TouchEvents methods, and up or cancel releases the node. When nothing is
 * hit but the background layer is enabled and active, touches are consumed and a "dismissoffers"
 * local broadcast is sent.
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BubbleViewOpenGLImpl
extends OpenGLView
implements BubbleView, GestureDetector.OnGestureListener {
		
	/**
	 * A weak reference lets the tracked node be collected in the middle of a gesture; once it is,
	 * get() yields null and the view acts as if no node is tracked.
	 */
	private WeakReference<SceneNode> nodeHit = new WeakReference<SceneNode>(null);	
	private GestureDetector gestureDetector;	       
	private static final String LOG_TAG = "BubbleView";
	
	public BubbleViewOpenGLImpl(Context context) {
		super(context);
	}
	
	public BubbleViewOpenGLImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void initialise() {
		super.initialise();
		// The detector is created only here, so initialise must run before the first touch reaches
		// onTouchEvent.
		this.gestureDetector = new GestureDetector(getContext(), this);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		
		// Only a down event chooses a target; for move, up and cancel the view keeps taking the
		// stream from child views for as long as the node chosen on the down is still tracked.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			result = shouldProcessEvent(event);
		} else if(getCurrentNodeHit() != null) {
			result = true;
		}
		
		OffersLog.d(LOG_TAG, "onInterceptTouchEvent: " + result, false);
		
		return result;
	}
	
	private boolean shouldProcessEvent(MotionEvent event) {
		boolean result = true;
		
		OffersLog.d(LOG_TAG, "shouldProcessEvent: " + event, false);
		
		// find the touch point
		PointF point = new PointF(event.getX(), event.getY());
		// The point is in this view's coordinates and is tested against the shared scenegraph
		// singleton.
		SceneNode node = Scenegraph.getInstance().pointCollision(point);
		if(node != null) {
			// hit: check the current touch node
			SceneNode currentNode = getCurrentNodeHit();
			// With nothing tracked the hit node is taken; a tracked node is swapped for the new
			// hit only if it differs and the tracked node's own hitTest also contains the point,
			// otherwise the tracked node stays.
			if(currentNode == null) {
				// no touch node, set the currently hit one
				nodeHit = new WeakReference<SceneNode>(node);
			} else if(currentNode != node && currentNode.hitTest(point)) {
				// replace current node
				nodeHit = new WeakReference<SceneNode>(node);
			}
		} else {
			// A miss is not consumed unless the background layer is both enabled and active; in
			// that case the dismiss broadcast goes out and the down event is claimed anyway.
			result = false;
			if(this.backgroundLayerEnabled && this.backgroundLayerActive) {
				Intent broadcast = new Intent("dismissoffers");
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
				result = true; // override result
			}
		}
		
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		// The gesture detector sees each event before the node dispatch, so on an up event
		// onSingleTapUp still finds the tracked node before touchesEnded clears it; the detector's
		// return value is ignored.
		OffersLog.d(LOG_TAG, "onTouchEvent: " + event, false);
		
		// process gesture
		this.gestureDetector.onTouchEvent(event);
		
		// are we still tracking any node?
		if(getCurrentNodeHit() == null) {
			if(this.backgroundLayerEnabled && this.backgroundLayerActive) {
				// we'll intercept the touch event even though nothing is listening to it
				// as we don't want other absolute layouts anywhere beneath us responding to
				// touches if we're displaying the background layer
				OffersLog.d(LOG_TAG, "onTouchEvent - no nodes being interacted with but background active", false);
			} else {
				OffersLog.d(LOG_TAG, "no nodes being interacted with and background inactive"); // no interception
				result = false;
			}
		} else {
			// node is being tracked: send out the necessary touches events
			int action = event.getAction();
			OffersLog.d(LOG_TAG, "processing action: " + action, false);
			// getAction returns the raw action, so multi-touch actions that carry a pointer index,
			// such as ACTION_POINTER_DOWN, match none of the cases and reach no node.
			switch(action) {
				case MotionEvent.ACTION_DOWN:
					touchesBegan(event);
					break;
					
				case MotionEvent.ACTION_UP:
					touchesEnded(event);
					break;
					
				case MotionEvent.ACTION_MOVE:
					touchesMoved(event);
					break;
					
				case MotionEvent.ACTION_CANCEL:
					touchesCancelled(event);
					break;
			}
		}
		
		return result;
	}
	
	// Implementation TouchEvents
	
	private void touchesBegan(MotionEvent event) {
		OffersLog.d(LOG_TAG, "touchesBegan: " + event.toString(), false);
		SceneNode nodeHit = getCurrentNodeHit();
		if(nodeHit != null) {
			if(nodeHit instanceof TouchEvents) {
				((TouchEvents) nodeHit).touchesBegan(event, this);
			}
		}
	}
	
	private void touchesMoved(MotionEvent event) {
		OffersLog.d(LOG_TAG, "touchesMoved: " + event.toString(), false);
		SceneNode nodeHit = getCurrentNodeHit();
		if(nodeHit != null) {
			if(nodeHit instanceof TouchEvents) {
				((TouchEvents) nodeHit).touchesMoved(event, this);
			}
		}
	}
	
	/**
	 * Cancel and end both drop the tracked node after notifying it, so the next down event picks a
	 * target afresh; a node that is not a TouchEvents is still released.
	 */
	private void touchesCancelled(MotionEvent event) {
		OffersLog.d(LOG_TAG, "touchesCancelled: " + event.toString(), false);
		SceneNode nodeHit = getCurrentNodeHit();
		if(nodeHit != null) {
			if(nodeHit instanceof TouchEvents) {
				((TouchEvents) nodeHit).touchesCancelled(event, this);
			}
			
			// unset nodeHit
			this.nodeHit = new WeakReference<SceneNode>(null);
		}
	}
	
	private void touchesEnded(MotionEvent event) {
		OffersLog.d(LOG_TAG, "touchesEnded: " + event.toString(), false);
		SceneNode nodeHit = getCurrentNodeHit();
		if(nodeHit != null) {
			if(nodeHit instanceof TouchEvents) {
				((TouchEvents) nodeHit).touchesEnded(event, this);
			}
			
			// unset nodeHit
			this.nodeHit = new WeakReference<SceneNode>(null);
		}
	}

	/* Implementation OnGestureListener */
	@Override
	public boolean onDown(MotionEvent event) {
		// Down, long-press and show-press callbacks only log, and none of them reaches a node.
		OffersLog.d(LOG_TAG, "onDown: " + event.toString(), false);
		
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		OffersLog.d(LOG_TAG, "onFling: " + event1.toString() + event2.toString(), false);
		
		SceneNode nodeHit = getCurrentNodeHit();
		if(nodeHit != null) {
			// flings are not handled
			if(nodeHit instanceof GestureEvents) {
			}
		}
		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		OffersLog.d(LOG_TAG, "onLongPress: " + event.toString(), false);
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		OffersLog.d(LOG_TAG, "onScroll: " + event1.toString() + event2.toString(), false);
		
		SceneNode nodeHit = getCurrentNodeHit();
		if(nodeHit != null) {
			// Each scroll callback sends the node a pan gesture built from the first down event,
			// the current event and the distance scrolled since the previous callback.
			if(nodeHit instanceof GestureEvents) {
				((GestureEvents) nodeHit).gestureRecognized(new PanGestureRecognizer(event1, event2, distanceX, distanceY));
			}
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		OffersLog.d(LOG_TAG, "onShowPress: " + event.toString(), false);

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		OffersLog.d(LOG_TAG, "onSingleTapUp: " + event.toString(), false);
		
		SceneNode nodeHit = getCurrentNodeHit();
		if(nodeHit != null) {
			// A single tap becomes a tap gesture, delivered during the same up event before the
			// node's touchesEnded.
			if(nodeHit instanceof GestureEvents) {
				((GestureEvents) nodeHit).gestureRecognized(new TapGestureRecognizer(event));
			}
		}
		
		return true;
	}
	
	// Helpers
	private SceneNode getCurrentNodeHit() {
		return this.nodeHit.get();
	}
	
}
