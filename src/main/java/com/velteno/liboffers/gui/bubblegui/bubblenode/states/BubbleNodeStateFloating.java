/*
 * Runs a bubble's free-floating behaviour on its scene node. Each update moves the node by its
 * velocity, bounces it off the screen edges, deflects it off other nodes, bends its heading by
 * small random turns, eases its speed toward the target speed, and animates its scale with a
 * wobble. Touch and gesture callbacks let the user drag, flick or tap the bubble; a tap either
 * starts an expand timer or broadcasts an activation and asks for the "pop" state. A local
 * broadcast receiver is registered in enter and removed in exit, and it forwards dismiss and
 * activation broadcasts to this state. Transitions are requested by setting nextState, which
 * update returns. setOriginalScale must be called before the first update, because oscillateBubble
 * builds its target scale from originalScale.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BubbleNodeStateFloating extends BubbleNodeStateImpl implements TouchEvents, GestureEvents {

	/**
	 * Chooses what a tap does: EXPAND grows the bubble over BUBBLE_EXPAND_DURATION and then pops
	 * it, while TAP pops it at once if popping is allowed.
	 */
	enum PopMethod {
		EXPAND,
		TAP
	}
	
	private static final String LOG_TAG = "Bubble-FloatingState";
	
	// default values
	private static final float BUBBLE_EXPAND_SCALE = 30.0f;
	private static final float BUBBLE_EXPAND_DURATION = 0.75f;
	/**
	 * Used twice: as the length of the edge-collision wobble, and as the fraction of any collision
	 * wobble after which its strength starts to decay.
	 */
	private static final float TIMEDIFF_PERCENTSCALE_COLLISION_THRESHOLD = 0.5f;
	private static final float ICON_SPRING_DEFAULT_TIME = 1.5f;
	/**
	 * Grace period after enter during which edge bounces, node collisions and angle changes are
	 * all skipped.
	 */
	private static final float BUBBLE_IGNOREANGLECHANGEANDCOLLISIONS_DURATION = 1.5f;
	
	/**
	 * Exists only between enter and exit.
	 */
	private BubbleNodeStateFloatingBroadcastReceiver receiver;
	
	/**
	 * Last pan delta, after axis inversion; it is added to the flick on release and reset to (0,0)
	 * when a touch begins.
	 */
	private PointF lastTranslation;
	
	/**
	 * Returned by every update; null keeps this state, while "fadeoff" or "pop" ask for a switch.
	 */
	private String nextState;
	
	/**
	 * While held is true, update leaves position, direction and speed alone; the scale wobble
	 * still runs.
	 */
	private boolean held;
	private boolean moved;
	/**
	 * Wobble phase in degrees. It advances by aTimeStep each frame and is reset when a collision
	 * wobble starts or ends.
	 */
	private double counter;
	
	/**
	 * Collision wobble strength from 0 to 1. It is 0.6 for an edge hit and 1.0 for a node hit, and
	 * it also selects the angle-change entry.
	 */
	private float oscillationCollisionScale;
	/**
	 * Counts down from the duration; while it is above zero, the collision wobble overrides the
	 * other scale modes.
	 */
	private float oscillationCollisionScaleTime;
	private float oscillationCollisionScaleDuration;

	/**
	 * Fraction of the gap to the target scale closed per frame. It grows by 10% each frame until
	 * it reaches 0.9 or more.
	 */
	private float lerp;
	private PointF originalScale;
	/**
	 * Divides the wobble offsets; nothing here changes it from 1.
	 */
	private float scaleCompensation = 1.0f;
	
	/**
	 * Unit line of the last node collision; the icon shakes along it.
	 */
	private PointF collisionVector;
	private float initialIconSpringDuration;
	private float currentIconSpringDuration;
	
	private float expandDuration;
	private float expandCurrentDuration;
	private boolean invertedYAxis = false;
	private boolean invertedXAxis = false;

	private PopMethod popMethod = PopMethod.TAP;
	
	/**
	 * Stops the same node from being handled again on every frame while the two overlap; it is
	 * cleared when the collision wobble ends.
	 */
	private SceneNode lastSceneNodeCollidedWith;
		
	private boolean angleChangeEnabled;
	private float angleChangeTime;
	/**
	 * Base time between new random turns, divided by the speed ratio. With the default of 0, a new
	 * turn is drawn on every frame.
	 */
	private float recalculateAngleChangeInitialDuration;
	
	private float recalculateAngleChangeDuration;
	private boolean forceRecalculateAngleChange;
	/**
	 * Turn added each frame, scaled by the speed ratio. It is fixed when recalculated, from the
	 * chosen degrees times that frame's elapsed time.
	 */
	private float angleOffsetRadiansPerSecond;
	
	/**
	 * Request flag that update consumes to start the edge wobble; taps set it too, as visual
	 * feedback.
	 */
	private boolean doOnEdgeCollision;
	
	private float ignoreAngleChangeAndCollisionsTime;
	
	/**
	 * Share of the speed gap kept per unit of aTimeStep; 0.9 closes 10% of the gap.
	 */
	private float speedDampen;
	
	/**
	 * Cleared by an activation-begin broadcast for this owner and set again by any activation-end
	 * broadcast.
	 */
	private boolean canPop;
	
	private float[] oscillationDataX;
	private float[] oscillationDataY;
	private float[] oscillationCollisionData;
	
	private float[] angleChangeInitialData;

	private Random randomNumberGenerator;
	
	public BubbleNodeStateFloating(SceneNode aOwner) {
		super(aOwner);
		// For both wobble arrays, index 0 multiplies the phase (frequency) and index 1 is the
		// amplitude added to the scale.
		oscillationDataX = new float[2];
		oscillationDataX[0] = 2.25f;
		oscillationDataX[1] = 10.25f;
		
		oscillationDataY = new float[2];
		oscillationDataY[0] = 4.75f;
		oscillationDataY[1] = 8.75f;
		
		oscillationCollisionData = new float[2];
		oscillationCollisionData[0] = 50;
		oscillationCollisionData[1] = 5;
		
		ignoreAngleChangeAndCollisionsTime = BUBBLE_IGNOREANGLECHANGEANDCOLLISIONS_DURATION;
		
		// Degrees of turn, chosen by oscillationCollisionScale: index 0 when there is no wobble, 1
		// when it is at most 0.6 (an edge hit), 2 when it is above 0.6 (a node hit).
		angleChangeInitialData = new float[3];
		angleChangeInitialData[0] = 35; // no collision
		angleChangeInitialData[1] = 15; // bubble has collided with window edge
		angleChangeInitialData[2] = 0;  // bubble has collided with node
		
		speedDampen = 0.9f;
		
		angleChangeEnabled = true;
		
		forceRecalculateAngleChange = false;
		
		doOnEdgeCollision = false;
		
		canPop = true;
		
		randomNumberGenerator = new Random();
	}
	
	@Override
	public void parseProperties(HashMap<String, Object> dictionary)
	{		
		String key = "floatingPopMethod";
		Object value = dictionary.get(key);
		// Each key overrides its default only when present with exactly this boxed type, so a
		// Double for a float key is ignored. The floatingAngleChange key sets entry 0 only.
		if(value != null && value instanceof PopMethod)
		{
			popMethod = (PopMethod)value;
		}
		
		key = "floatingWobbleXFrequency";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			oscillationDataX[0] = (Float)value;
		}
		
		key = "floatingWobbleXAmplitude";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			oscillationDataX[1] = (Float)value;
		}
		
		key = "floatingWobbleYFrequency";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			oscillationDataY[0] = (Float)value;
		}
		
		key = "floatingWobbleYAmplitude";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			oscillationDataY[1] = (Float)value;
		}
		
		key = "collisionToNodeFrequency";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			oscillationCollisionData[0] = (Float)value;
		}
		
		key = "collisionToNodeAmplitude";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			oscillationCollisionData[1] = (Float)value;
		}
		
		key = "floatingAngleChangeEnabled";
		value = dictionary.get(key);
		if(value != null && value instanceof Boolean)
		{
			angleChangeEnabled = (Boolean)value;
		}
		
		key = "floatingAngleChange";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			angleChangeInitialData[0] = (Float)value;
		}
		
		key = "floatingAngleChangeTime";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			recalculateAngleChangeInitialDuration = (Float)value;
		}
		
		key = "floatingSpeedDampen";
		value = dictionary.get(key);
		if(value != null && value instanceof Float)
		{
			speedDampen = (Float)value;
		}
	}
	
	@Override
	public void enter() {
		
		OffersLog.d(LOG_TAG, "Enter");
		
		// Resets per-entry state only; property values, originalScale and the inversion flags
		// carry over between entries.
		held = false;
		moved = false;
		nextState = null;
		
		// Lets other bubbles' onNodeCollision change this node's direction and speed; exit turns
		// this off again.
		owner().setAllowCollisionChanges(true);
		
		counter = 0.0f;
		// Slower initial ease than the 0.1 used after touches.
		lerp = 0.05f;
		
		oscillationCollisionScale = 0.0f;
		oscillationCollisionScaleTime = 0.0f;
		oscillationCollisionScaleDuration = 0.0f;
		
		initialIconSpringDuration = 0.0f;
		currentIconSpringDuration = 0.0f;

		expandDuration = 0.0f;
		expandCurrentDuration = 0.0f;
		
		collisionVector = new PointF(0.0f, 0.0f);
		
		lastSceneNodeCollidedWith = null;
		
		angleChangeTime = 0.0f;
		recalculateAngleChangeDuration = 0.0f;
		forceRecalculateAngleChange = false;
		
		doOnEdgeCollision = false;
		
		ignoreAngleChangeAndCollisionsTime = BUBBLE_IGNOREANGLECHANGEANDCOLLISIONS_DURATION;
		
		canPop = true;

		createReleaseAudioEffect();
		
		// The receiver registers itself for its three actions in its own constructor.
		receiver = new BubbleNodeStateFloatingBroadcastReceiver(this, owner().getContext());
	}

	@Override
	public void exit() {
		
		// Clears any icon offset left by an unfinished spring effect.
		if(owner() instanceof BubbleNode)
		{
			((BubbleNode)owner()).setIconOffset(new PointF(0.0f, 0.0f));
		}
		
		owner().setAllowCollisionChanges(false);
		
		// Also guards against exit without enter, or a repeated exit.
		if ( receiver != null ) {
			receiver.shutdown();
			receiver = null;
		}
	}
	
	/**
	 * Holds the state through a weak reference and ignores broadcasts once that state has been
	 * collected.
	 */
	class BubbleNodeStateFloatingBroadcastReceiver extends BroadcastReceiver {

		private WeakReference<BubbleNodeStateFloating> owner = new WeakReference<BubbleNodeStateFloating>(null);
		private Context context;
		
		public BubbleNodeStateFloatingBroadcastReceiver(BubbleNodeStateFloating anOwner, Context context) {
			owner = new WeakReference<BubbleNodeStateFloating>( anOwner );
			this.context = context;
			
			// One receiver instance is registered under three filters; a single unregisterReceiver
			// call in shutdown removes all of them.
			LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("dismissoffers"));
			LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerActivationTransactionBegin"));
			LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerActivationTransactionEnd"));
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if( action.equals("dismissoffers") ) {
				BubbleNodeStateFloating thiz = owner.get();
				if(thiz != null)
					thiz.dismissOffer(intent);
			}
			else if ( action.equals("offerActivationTransactionBegin") ) {
				BubbleNodeStateFloating thiz = owner.get();
				if(thiz != null)
					thiz.offerActivationTransactionBegin(intent);
			}
			else if ( action.equals("offerActivationTransactionEnd") ) {
				BubbleNodeStateFloating thiz = owner.get();
				if(thiz != null)
					thiz.offerActivationTransactionEnd(intent);
			}
		}

		public void shutdown() {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		}
		
	}
	
	/**
	 * Call this method when we need to shutdown state - generally when we receive a broadcast to dismiss all offers
	 * @param intent
	 */
	public void dismissOffer(Intent intent) 
	{
		// Takes effect when the next update returns nextState.
		nextState = "fadeoff";
	}

	/**
	 * Call this method when an offer activation has begun. If the activation belongs to this
	 * bubble's owner, popping is disabled until the activation ends.
	 * @param intent
	 */
	public void offerActivationTransactionBegin(Intent intent) {
		// Defaults to 0 when the extra is missing. This state's own tap sends this action with its
		// owner's hash, so the tapping bubble blocks its own further pops.
		int hashCode = intent.getIntExtra("ownerhashcode", 0);
		if(hashCode == owner().hashCode())
			canPop = false;
	}

	/**
	 * Call this method when an offer activation has ended. Popping is allowed again.
	 * @param intent
	 */
	public void offerActivationTransactionEnd(Intent intent) {
		// No owner check is made here, so any end broadcast re-enables popping.
		canPop = true;
	} 
	
	private void createReleaseAudioEffect()
	{
		
	}
	
	private void createCollisionAudioEffect()
	{
		
	}
	
	public void touchesBegan(MotionEvent ev, View view) {
		held = true;
		moved = false;

		// Collision stays off for the whole hold and is turned back on by touchesEnded or
		// touchesCancelled.
		owner().setCollisionEnabled(false);

		// A touch stops any running collision wobble at once.
		oscillationCollisionScale = 0.0f;
		oscillationCollisionScaleTime = 0.0f;
		oscillationCollisionScaleDuration = 0.0f;
		
		lerp = 0.1f;

		// Ensures that a release with no pan in between adds nothing.
		lastTranslation = new PointF(0, 0);
	}

	public void touchesMoved(MotionEvent ev, View view) {
		
	}

	/**
	 * User lifts finger off touch screen
	 */
	public void touchesEnded(MotionEvent ev, View view) {		
		// st and end come from the same event, so distX and distY start at zero. The flick is
		// therefore half the last pan delta: a delta of (40,-10) gives a flick of (20,-5).
		if (moved)
		{
			// BUBBLE HAS BEEN DRAGGED AND NOW FLICKED ON SCREEN
						
			PointF st = new PointF(ev.getX(), ev.getY());
			PointF end = new PointF(ev.getX(), ev.getY());
			float distX = st.x - end.x;
			float distY = st.y - end.y;
			if (invertedYAxis) distY = -distY;
			if (invertedXAxis) distX = -distX;

			distX += lastTranslation.x;
			distY += lastTranslation.y;
			float scaleFactor = 0.5f;
			PointF flick = new PointF(distX*scaleFactor, distY*scaleFactor);
			
			updatePositionFromTouchEvent(flick);
			// For a flick of (20,-5), the length is about 20.6, so the speed is about 618, below
			// the 1000 cap.
			updateDirectionAndSpeedFromTouchEvent(flick);
						
			// Forces a fresh random turn for the new heading.
			forceRecalculateAngleChange = true;
		}
		
		held = false;
		owner().setCollisionEnabled(true);

		lerp = 0.1f;
	}
	
	/**
	 * A cancel ends the hold without a flick.
	 */
	public void touchesCancelled(MotionEvent ev, View view) {
		held = false;
		owner().setCollisionEnabled(true);
		
		lerp = 0.1f;
	}
	
	public void gestureRecognized(GestureRecognizer recognizer) {
		if(recognizer instanceof PanGestureRecognizer) { 
			// Marks the touch as a drag, so touchesEnded will flick.
			moved = true;
			// BUBBLE HAS BEEN TOUCHED AND DRAGGED
			
			
			PointF distance = ((PanGestureRecognizer)recognizer).getDelta();

			if (invertedYAxis) distance.y = -distance.y;
			if (invertedXAxis) distance.x = -distance.x;

			// The same object is kept for the flick on release.
			lastTranslation = distance;
		
			// While dragging, the node follows the finger directly; update does not move it
			// because held is true.
			updatePositionFromTouchEvent(distance);
			
			lerp = 0.1f;
		}
		else if(recognizer instanceof TapGestureRecognizer) {
			// BUBBLE HAS BEEN TAPPED
			
			if (popMethod == PopMethod.EXPAND){
			
				// Starts an edge wobble. oscillateBubble gives that wobble priority, so the 0.75
				// expansion only shows after the 0.5 wobble ends, and then the state pops.
				doOnEdgeCollision = true;
				// The expand timer grows the bubble and sets "pop" once it runs out.
				expandDuration = BUBBLE_EXPAND_DURATION;
				expandCurrentDuration = expandDuration;
				
			}else if (popMethod == PopMethod.TAP){
				
				// The owner's hash in the broadcast lets each floating state tell whether the
				// activation is its own.
				if(canPop) {
					
					Intent intent = new Intent("offerActivationTransactionBegin");
					intent.putExtra("ownerhashcode", owner().hashCode());
					LocalBroadcastManager.getInstance( owner().getContext() ).sendBroadcast( intent );
					nextState = "pop";
				}
				else
					doOnEdgeCollision = true;
			}
		}
	}
	
	private void updatePositionFromTouchEvent(PointF aDistance)
	{
		float x = owner().position().x + aDistance.x;
		float y = owner().position().y + aDistance.y;
		owner().setPosition(new PointF(x, y));
	}

	private void updateDirectionAndSpeedFromTouchEvent(PointF aDistance)
	{
		// The flick vector is stored as the direction without normalising it.
		owner().setDirection(aDistance);
		float speed = FloatMath.sqrt(aDistance.x*aDistance.x+aDistance.y*aDistance.y)*30.0f;
		owner().setSpeed(Math.min(speed, 1000.0f));
	}
	
	public String update(double aTimeElapsed, double aTimeStep) {

		// Edge bounces, node collisions, angle change and speed easing all apply only while the
		// bubble is not held.
		if (!held) {
			
			RectF rect = DeviceUtils.screenbounds( owner().getContext() );
			
			PointF position = owner().position();
			PointF direction = owner().direction();
			PointF velocity = owner().velocity();
			
			// The step uses the velocity from before this frame's bounce; a flipped direction
			// takes effect on later frames.
			float x = position.x + velocity.x * (float)aTimeElapsed;
			float y = position.y + velocity.y * (float)aTimeElapsed;

			float radius = owner().radius();
			
			/// Bubble to window edge collision detection and response
			
			if (ignoreAngleChangeAndCollisionsTime <= 0.0f)
			{
				// A bounce happens only while the bubble still moves toward the edge, so a bubble
				// that is already heading back is not flipped again. Example: x=10 with radius 30
				// gives -20 < 0, and direction.x -0.5 becomes 0.5.
				if (x - radius < 0) {
					// Left
					if (direction.x < 0) {
						OffersLog.d(LOG_TAG, "BOUNDSCOLLISION - HORIZONTAL");
						direction.x = -direction.x;

						doOnEdgeCollision = true;
					
						forceRecalculateAngleChange = true;
					}
				}
				else if (x + radius > rect.right) {
					// Right
					if (direction.x > 0) {
						OffersLog.d(LOG_TAG, "BOUNDSCOLLISION - HORIZONTAL");
						direction.x = -direction.x;
					
						doOnEdgeCollision = true;
					
						forceRecalculateAngleChange = true;
					}
				}
				
				if (y - radius < 0) {
					// Top
					if (direction.y < 0) {
						OffersLog.d(LOG_TAG, "BOUNDSCOLLISION - VERTICLE");
						direction.y = -direction.y;

						doOnEdgeCollision = true;
						
						forceRecalculateAngleChange = true;
					}
				}
				else if (radius + y > rect.bottom) {
					// Bottom
					if (direction.y > 0) {
						OffersLog.d(LOG_TAG, "BOUNDSCOLLISION - VERTICLE");
						direction.y = -direction.y;

						doOnEdgeCollision = true;
					
						forceRecalculateAngleChange = true;
					}
				}
				
				/// Bubble to bubble collision detection and response

				SceneNode node = Scenegraph.getInstance().nodeCollision(owner());
				// A node is skipped if it is the one still being handled from the last collision.
				if (node != null && node != lastSceneNodeCollidedWith)
				{
					direction = onNodeCollision(node);
					
					createCollisionAudioEffect();
				}

				/// Change direction on constant angle

				if (angleChangeEnabled == true)
				{
					// Applied after any node collision, so a deflected heading is also bent.
					direction = calculateFinalDirectionAfterAngleChange(direction, aTimeElapsed);
				}
			}
			
			// Runs even during the grace period, because taps can set the flag then.
			if (doOnEdgeCollision)
			{
				OffersLog.d(LOG_TAG, "EDGECOLLISION");
				onEdgeCollision();
				
				createCollisionAudioEffect();

				doOnEdgeCollision = false;
			}
			
			if (ignoreAngleChangeAndCollisionsTime > 0.0f)
			{
				// May go below zero; the checks use <= 0 and > 0.
				ignoreAngleChangeAndCollisionsTime -= aTimeElapsed;
			}

			/// Set direction and position on Scene Node

			owner().setDirection(direction);
			owner().setPosition(new PointF(x,y));

			// The speed eases toward the target. With target 100, speed 600, dampen 0.9 and step
			// 1: 600 + (-500 × 0.1) = 550.
			float targetSpeedDif = ((BubbleNode)owner()).targetSpeed() - owner().speed();
			owner().setSpeed((float)(targetSpeedDif*(1.0 - speedDampen)*(float)aTimeStep) + owner().speed());
		}

		// Runs whether or not the bubble is held.
		oscillateBubble( aTimeElapsed, aTimeStep );
		
		if (currentIconSpringDuration > 0.0f)
		{
			updateIconSpringEffect(aTimeElapsed);
		}
		
		return nextState;
	}
	
	/**
	 * Converts the heading to an angle with atan2(x,y), adds a turn, and rebuilds a unit vector
	 * with sin and cos, so the result has length 1 whatever the input length.
	 */
	private PointF calculateFinalDirectionAfterAngleChange(PointF aDirection, double aTimeElapsed)
	{
		float angleChangeDegrees;
		float angleChangeRadians;

		// Angle Change
		
		if (oscillationCollisionScale > 0.0f)
		{
			if (oscillationCollisionScale > 0.6f)
			{
				angleChangeDegrees = angleChangeInitialData[2];
			}
			else
			{
				angleChangeDegrees = angleChangeInitialData[1];
			}
		}
		else
		{
			angleChangeDegrees = angleChangeInitialData[0];
		}
		
		float initialAngleRadians= (float)Math.atan2(aDirection.x, aDirection.y);
		// The ratio scales the turn size and shortens the time until the next redraw. With
		// targetSpeed 0 it divides by zero.
		float proportionOfTargetSpeed = owner().speed()/((BubbleNode)owner()).targetSpeed();
		
		angleChangeTime+=aTimeElapsed;
		
		if (forceRecalculateAngleChange || angleChangeTime > recalculateAngleChangeDuration)
		{
			// Example: 35° is 0.611 rad, times 0.016 elapsed gives about 0.0098 rad per frame; at
			// twice the target speed, about 0.0195 is applied.
			angleChangeRadians = (float) (Math.toRadians(angleChangeDegrees) * aTimeElapsed);
			
			int newAngleChangeDirection = randomNumberGenerator.nextInt(100);
			// nextInt(100) gives 0 to 99, so values 51 to 99 (49 out of 100) turn the other way.
			if (newAngleChangeDirection%100 > 50)
			{
				angleChangeRadians = -angleChangeRadians;
			}
			
			angleOffsetRadiansPerSecond = angleChangeRadians;
			
			// Faster bubbles draw a new turn sooner.
			recalculateAngleChangeDuration = recalculateAngleChangeInitialDuration/proportionOfTargetSpeed;
			
			angleChangeTime = 0.0f;
			forceRecalculateAngleChange = false;
		}
		
		float finalAngleRadians = initialAngleRadians+proportionOfTargetSpeed*angleOffsetRadiansPerSecond;
		float finalVectorX = FloatMath.sin(finalAngleRadians);
		float finalVectorY = FloatMath.cos(finalAngleRadians);
		
		return new PointF(finalVectorX, finalVectorY);
	}
	
	private void onEdgeCollision()
	{
		// 0.6 falls exactly on the boundary that picks angle-change entry 1 rather than 2.
		oscillationCollisionScale = 0.6f;
		oscillationCollisionScaleDuration = TIMEDIFF_PERCENTSCALE_COLLISION_THRESHOLD;
		oscillationCollisionScaleTime = oscillationCollisionScaleDuration;
		
		counter = 0.0f;
		
		lerp = 0.5f;
	}
	
	private PointF onNodeCollision(SceneNode otherNode)
	{
		// Points from the other node to this one and is normalised to unit length.
		PointF lineOfCollision = new PointF(owner().position().x - otherNode.position().x, owner().position().y - otherNode.position().y);
		float lineOfCollisionMagnitude = FloatMath.sqrt(lineOfCollision.x*lineOfCollision.x+lineOfCollision.y*lineOfCollision.y);
		lineOfCollision.x = lineOfCollision.x/lineOfCollisionMagnitude;
		lineOfCollision.y = lineOfCollision.y/lineOfCollisionMagnitude;
				
		float dampening = 0.5f;

		// Each direction moves halfway toward its side of the line. With this node at (100,0), the
		// other at (0,0) and direction (0,1), the result is (0.5,0.5).
		float finalDirX = owner().direction().x + (lineOfCollision.x - owner().direction().x)*dampening;
		float finalDirY = owner().direction().y + (lineOfCollision.y - owner().direction().y)*dampening;
		PointF finalDir = new PointF(finalDirX, finalDirY);
				
		float finalDirOtherNodeX = otherNode.direction().x + (-lineOfCollision.x - otherNode.direction().x)*dampening;
		float finalDirOtherNodeY = otherNode.direction().y + (-lineOfCollision.y - otherNode.direction().y)*dampening;
		PointF finalDirDifOtherNode = new PointF(finalDirOtherNodeX, finalDirOtherNodeY);

		// The other node is changed only if it allows collision changes; this node always is.
		if (otherNode.allowCollisionChanges())
		{
			otherNode.setDirection(finalDirDifOtherNode);
		}

		// Half the speed gap moves to the other node. With speeds 600 and 200, the transfer is
		// 200: the other goes to 400 and this one to 400, never below targetSpeed.
		float finalSpeed = Math.abs(owner().speed()-otherNode.speed())*dampening;
		float finalSpeedOtherNode =  otherNode.speed()+finalSpeed;

		if (otherNode.allowCollisionChanges())
		{
			otherNode.setSpeed(Math.min(finalSpeedOtherNode, 1000.0f));
		}
		
		finalSpeed = owner().speed()-finalSpeed;
		if (finalSpeed > 1000.0f)
		{
			finalSpeed = 1000.0f;
		}
		else if (finalSpeed < ((BubbleNode)owner()).targetSpeed())
		{
			finalSpeed = ((BubbleNode)owner()).targetSpeed();
		}
		owner().setSpeed(finalSpeed);

		// A node hit starts a stronger and longer wobble than an edge hit (1.0 for 0.75, against
		// 0.6 for 0.5), plus the icon spring.
		oscillationCollisionScale = 1.0f;
		oscillationCollisionScaleDuration = 0.75f;
		oscillationCollisionScaleTime = oscillationCollisionScaleDuration;
		
		lerp = 0.5f;
		
		initialIconSpringDuration = ICON_SPRING_DEFAULT_TIME;
		currentIconSpringDuration = initialIconSpringDuration;
		
		collisionVector = lineOfCollision;

		lastSceneNodeCollidedWith = otherNode;
		
		return finalDir;
	}
	
	/**
	 * Three modes are checked in priority order: collision wobble, then expansion, then idle
	 * wobble. The chosen offset is added to originalScale and eased in by lerp.
	 */
	private void oscillateBubble(double aTimeElapsed, double aTimeStep)
	{
		float addX;
		float addY;
		if (oscillationCollisionScaleTime > 0.0f) // BUBBLE COLLIDING
		{
			float frequency = oscillationCollisionData[0];
			float maxAmplitude = oscillationCollisionData[1];
			float amplitude = oscillationCollisionScale * maxAmplitude;
			
			float counterInRadians = (float)Math.toRadians( counter );
			
			// sx and sy are equal, so the collision wobble is uniform.
			float sx = FloatMath.sin(counterInRadians * frequency);
			float sy = FloatMath.sin(counterInRadians * frequency);
			
			addX = sx * amplitude;
			addY = sy * amplitude;
			
			{
				// Past halfway, the strength is multiplied by 1 - (p - 0.5) on every frame,
				// compounding. For example, at p = 0.7 each frame keeps 80%.
				float timeElapsedPercent = 1.0f-oscillationCollisionScaleTime/oscillationCollisionScaleDuration;
				if (timeElapsedPercent > TIMEDIFF_PERCENTSCALE_COLLISION_THRESHOLD)
				{
					oscillationCollisionScale = (1.0f - (timeElapsedPercent-TIMEDIFF_PERCENTSCALE_COLLISION_THRESHOLD))*oscillationCollisionScale;
				}
			}
			
			oscillationCollisionScaleTime -= aTimeElapsed;
			if (oscillationCollisionScaleTime < 0.0f)
			{
				// At the end, the wobble is cleared and the last node is forgotten, so it can
				// collide again.
				oscillationCollisionScale = 0.0f;
				oscillationCollisionScaleDuration = 0.0f;
				oscillationCollisionScaleTime = oscillationCollisionScaleDuration;

				counter = 0.0f;
				
				lerp = 0.1f;

				lastSceneNodeCollidedWith = null;
			}	
		}
		else if (expandDuration > 0.0f)
		{
			// Grows linearly from 0 to 30 as the timer runs out; halfway through, 15 is added.
			// expandDuration stays set, so the final scale holds until the pop.
			addX = BUBBLE_EXPAND_SCALE*(1.0f - expandCurrentDuration/expandDuration);
			addY = BUBBLE_EXPAND_SCALE*(1.0f - expandCurrentDuration/expandDuration);

			expandCurrentDuration-= aTimeElapsed;
			if (expandCurrentDuration <= 0.0f)
			{
				expandCurrentDuration = 0.0f;
				nextState = "pop";
			}
		}
		else // BUBBLE NOT COLLIDING
		{
			// abs keeps the idle wobble at or above originalScale. Example: counter 20 with
			// frequency 2.25 gives 45°, and sin ≈ 0.707 × 10.25 ≈ 7.25.
			float counterInRadians = (float)Math.toRadians( counter );
			
			float dx = FloatMath.sin( counterInRadians *oscillationDataX[0] );
			float mx = oscillationDataX[1];
			addX = Math.abs(dx) * mx;
			
			float dy = FloatMath.cos( counterInRadians * oscillationDataY[0]);
			float my = oscillationDataY[1];
			addY = Math.abs(dy) * my;
		}
		
		// Advances by the step, not the elapsed time.
		counter += aTimeStep;
		
		PointF targetScale = new PointF( originalScale.x + addX/scaleCompensation, originalScale.y + addY/scaleCompensation );
		
		PointF currentScale = owner().scale();
		float newScaleX = currentScale.x + (targetScale.x - currentScale.x) * lerp;
		float newScaleY = currentScale.y + (targetScale.y - currentScale.y) * lerp;
		
		// Starting from 0.1, it takes 24 frames to stop, ending near 0.985.
		if (lerp < 0.9f) {
			lerp *= 1.1f;
		}
		
		owner().setScale( new PointF(newScaleX,newScaleY) );
	}
	
	/**
	 * Receives update's elapsed time. The offset swings as sin(t × 20) × 3 along the collision
	 * line and fades linearly to zero with the remaining time.
	 */
	private void updateIconSpringEffect( double aTimeStep )
	{
		currentIconSpringDuration -= aTimeStep;
		
		float shake = FloatMath.sin( currentIconSpringDuration * 20 ) * 3;
		float remainingFraction = currentIconSpringDuration/initialIconSpringDuration;
		
		float offsetX = collisionVector.x * shake * remainingFraction;
		float offsetY = collisionVector.y * shake * remainingFraction;
		
		if(owner() instanceof BubbleNode)
		{
			((BubbleNode)owner()).setIconOffset(new PointF(offsetX, offsetY));
		}
		
		// On the last frame, the offset computed above is replaced by zero.
		if (currentIconSpringDuration < 0.0f)
		{
			if(owner() instanceof BubbleNode)
			{
				((BubbleNode)owner()).setIconOffset(new PointF(0.0f,0.0f));
			}
			
			currentIconSpringDuration = 0.0f;
		}
	}
	
	/**
	 * oscillateBubble uses this as the resting scale that every wobble is added to.
	 */
	public void setOriginalScale(PointF aScale)
	{
		originalScale = aScale;
	}
	
	/**
	 * Negates the Y component of pan deltas and flicks.
	 */
	public void setInvertedYAxis(boolean aBool)
	{
		invertedYAxis = aBool;
	}

	public void setInvertedXAxis(boolean aBool)
	{
		invertedXAxis = aBool;
	}
}
