/*
 * Draws a badge image with a line of text over it as a scene node pinned to a screen corner,
 * easing toward target values instead of jumping. initialise() builds both sprites and the
 * starting geometry and must run before update() or draw(), which use the sprites without null
 * checks. Messages set new targets: an update swaps the text and resizes the badge, and a shutdown
 * starts a fade-out. Each update() eases alpha, scale and position by deltaTime and rebuilds the
 * two model matrices from the shared position and scale; once a pending fade-out ends, the node
 * removes itself from the scenegraph.
 */
package com.velteno.liboffers.gui.bubblegui.badgenode.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.renderer.opengl.SpriteTextOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BadgeNodeOpenGLImpl implements SceneNode {
	private static final String LOG_TAG = "OffersBadgeNode";
	
	private Sprite badgeSprite;
	private Sprite badgeTextSprite;
	
	/**
	 * Each rate is the fraction of the remaining gap closed per unit of deltaTime in update(); for
	 * example, fading at deltaTime 0.5 closes 20% of the gap per frame.
	 */
	private static final float FADE_INTERP_RATE = 0.4f;
	private static final float SCALE_INTERP_RATE = 0.7f;
	private static final float POSITION_INTERP_RATE = 0.7f;
	
	private float alphaMultiplier;
	private float targetAlphaMultiplier;
	
	/**
	 * Set by a shutdown message; once the fade-out reaches its target, update() removes the node
	 * from the scenegraph.
	 */
	private boolean shutdownWhenTargetAlphaMultiplierReached;
	
	private PointF position; // x = position.x, y = position.y
	private PointF scale; // x = width, y = height.
	
	private PointF textOffset;
	private Point textDimensions;
	private float textScale;
	private int textColour;
	private int textBackgroundColour;
	private String textString;
	private float fontSize;
	private Typeface typeface;
	/**
	 * Kept so an update message can recompute the target position for the same corner.
	 */
	private OffersCorner corner;
	
	private PointF targetPosition; // x = position.x, y = position.y
	private PointF targetScale; // x = width, y = height.
	
	private Context context;
	
	/**
	 * Placeholder points keep these fields non-null until initialise() replaces them.
	 */
	public BadgeNodeOpenGLImpl(Context context) {
		this.context = context;
		
		this.position = new PointF();
		this.scale = new PointF();
		this.textDimensions = new Point();
		
		this.textOffset = new PointF();
	}
	
	@Override
	public void initialise(HashMap<String, Object> initialisationDictionary) {
		OffersLog.d(LOG_TAG, "Badge Node Initialisation Data: " + initialisationDictionary, false);
		
		this.shutdownWhenTargetAlphaMultiplierReached = false;
		
		this.textString = (String) initialisationDictionary.get("text");
		
		this.corner = OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
		if (initialisationDictionary.containsKey("corner"))
			this.corner = (OffersCorner) initialisationDictionary.get("corner");
		
		float contentScale = DeviceUtils.contentScaleFactor(context);
		
		// A square badge 16 units on a side, scaled by the device factor: 32 by 32 at factor 2.
		this.scale = new PointF(contentScale*16.0f, contentScale*16.0f);
		// targetScale and targetPosition share the same PointF objects as scale and position, so
		// every gap is zero and no size or movement animation runs until an update message assigns
		// new targets.
		this.targetScale = this.scale;
		this.setPosition(this.determinePositionFromCorner(this.corner));
		this.targetPosition = this.position;
		
		this.textScale = contentScale*8.0f;
		this.textOffset = new PointF(0.0f, 1.0f);
		this.textDimensions = new Point(32, 32);
		this.typeface = Typeface.DEFAULT_BOLD;
		this.textColour = Color.WHITE;
		this.textBackgroundColour = Color.TRANSPARENT;
		
		this.badgeSprite = new SpriteOpenGLImpl(this.getContext(), "badge", "badge.png");
		
		// Assigned before the text sprite below is built, because its constructor takes the font
		// size.
		this.fontSize = 34.0f;
		
		this.badgeTextSprite = new SpriteTextOpenGLImpl(this.getContext(), this.textString, this.textString, this.textDimensions, Paint.Align.CENTER, this.typeface, this.fontSize, this.textColour, this.textBackgroundColour);
		
		// Starts transparent and aims for fully opaque, so the badge fades in over the first
		// updates.
		this.alphaMultiplier = 0.0f;
		this.targetAlphaMultiplier = 1.0f;
		
		// Run last because it writes a matrix into both sprites, which must exist by now.
		this.updateMatrices();
	}
	
	@Override
	public void shutdown() {
		// The null checks let shutdown() run more than once; removal from the scenegraph is
		// separate and done by removeFromScene().
		if (this.badgeSprite != null) {
			this.badgeSprite.shutdown();
			this.badgeSprite = null;
		}
		
		if (this.badgeTextSprite != null) {
			this.badgeTextSprite.shutdown();
			this.badgeTextSprite = null;
		}
	}
	
	@Override
	public void processMessage(HashMap<String, Object> messageInfo) {
		OffersLog.d(LOG_TAG, "Badge Node received message: " + messageInfo);
		
		String ID = (String) messageInfo.get("identifier");
		
		// Identifiers other than update and shutdown are ignored.
		if (ID.equals("update")) {
			String newText = (String) messageInfo.get("text");
			
			if (newText != null) {
				// The old text sprite is shut down before a new one is built with the same style
				// fields.
				this.badgeTextSprite.shutdown();
				this.badgeTextSprite = null;
				
				this.textString = newText;
				this.badgeTextSprite = new SpriteTextOpenGLImpl(this.getContext(), this.textString, this.textString, this.textDimensions, Paint.Align.CENTER, this.typeface, this.fontSize, this.textColour, this.textBackgroundColour);
				
				// Width is 8 per character plus 8, so "12" gives a 24 by 16 target; these numbers
				// are not multiplied by the content scale used in initialise().
				this.targetScale = new PointF(8 + (8*this.textString.length()), 16.0f);
				
				// A fresh PointF for the same corner, which ends the sharing with position set up
				// in initialise().
				this.targetPosition = this.determinePositionFromCorner(this.corner);
			}
		} else if (ID.equals("shutdown")) {
			// The node is not removed here but in update(), once alpha is within 0.001 of zero.
			this.targetAlphaMultiplier = 0.0f;
			this.shutdownWhenTargetAlphaMultiplierReached = true;
		}
	}
	
	@Override
	public void update( final double elapsedTime, final double deltaTime ) {
		// Matrices are built before this frame's easing, so drawing reflects the values from the
		// previous update.
		this.updateMatrices();
		
		float alphaMultiplierInterpRate = FADE_INTERP_RATE;
		float alphaMultiplierCurrentDelta = this.targetAlphaMultiplier - this.alphaMultiplier;
		// Gaps of 0.001 or less count as reached. Example: alpha 0 toward 1 at deltaTime 0.5 gives
		// 0.2, then 0.36 on the next frame, always clamped to [0, 1].
		if (Math.abs(alphaMultiplierCurrentDelta) > 0.001f) {
			float updatedAlphaMultiplier = Math.min(Math.max(this.alphaMultiplier + alphaMultiplierInterpRate*alphaMultiplierCurrentDelta*(float)deltaTime, 0.0f), 1.0f);
			this.setAlphaMultiplier(updatedAlphaMultiplier);
		} else {
			if (this.shutdownWhenTargetAlphaMultiplierReached) {
				this.removeFromScene();
			}
		}
		
		// newScale is the same object as scale, so the x and y steps below change it in place.
		PointF newScale = this.scale;
		float scaleInterpRate = SCALE_INTERP_RATE;
		// Example: width 32 toward 24 at deltaTime 1 becomes 32 + 0.7 * (-8) = 26.4, inside the
		// [0, 32] bound.
		float scaleCurrentDelta = this.targetScale.x - this.scale.x;
		if (Math.abs(scaleCurrentDelta) > 0.001f) {
			// Clamped to [0, the larger of current and target], so growth never overshoots the
			// target width and a smaller target is approached, not jumped to. The y step below
			// works the same way.
			float updatedScaleX = Math.min(Math.max(this.scale.x + scaleInterpRate*scaleCurrentDelta*(float)deltaTime, 0.0f), Math.max(this.scale.x, this.targetScale.x));
			newScale.x = updatedScaleX;
		}
		scaleCurrentDelta = this.targetScale.y - this.scale.y;
		if (Math.abs(scaleCurrentDelta) > 0.001f) {
			float updatedScaleY = Math.min(Math.max(this.scale.y + scaleInterpRate*scaleCurrentDelta*(float)deltaTime, 0.0f), Math.max(this.scale.y, this.targetScale.y));
			newScale.y = updatedScaleY;
		}
		this.setScale(newScale);
		
		// Position is also changed in place, but it is not clamped: each step moves 0.7 *
		// deltaTime of the gap, so a deltaTime above about 1.43 carries it past the target.
		PointF newPosition = this.position;
		float positionInterpRate = POSITION_INTERP_RATE;
		float positionCurrentDelta = this.targetPosition.x - this.position.x;
		if (Math.abs(positionCurrentDelta) > 0.001f) {
			newPosition.x = this.position.x + positionInterpRate*positionCurrentDelta*(float)deltaTime;
		}
		positionCurrentDelta = this.targetPosition.y - this.position.y;
		if (Math.abs(positionCurrentDelta) > 0.001f) {
			newPosition.y = this.position.y + positionInterpRate*positionCurrentDelta*(float)deltaTime;
		}
		this.setPosition(newPosition);
	}
	
	@Override
	public void draw( float[] projectionMatrix ) {
		// Straight-alpha blending; the badge is drawn first so its text lands on top.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		this.badgeSprite.drawWithProjectionMatrix(projectionMatrix);
		this.badgeTextSprite.drawWithProjectionMatrix(projectionMatrix);
	}
	
	@Override
	public boolean hitTest( PointF hitPos ) {
		// The badge never reports a hit, with or without a radius.
		return false;
	}
	
	@Override
	public boolean hitTest( PointF hitPos, float hitRadius ) {
		return false;
	}
	
	@Override
	public void setPosition( PointF position ) {
		// Keeps the caller's object rather than a copy, and update() later changes it in place.
		this.position = position;
	}
	
	@Override
	public PointF position() {
		return this.position;
	}
	
	/**
	 * The badge does not use speed, direction or rotation: these setters ignore their input and
	 * the matching getters return zero or null.
	 */
	@Override
	public void setSpeed( float speed ) {
		
	}
	
	@Override
	public float speed() {
		return 0;
	}
	
	@Override
	public void setDirection( PointF direction ) {
		
	}
	
	@Override
	public PointF direction() {
		return null;
	}
	
	@Override
	public PointF velocity() {
		return null;
	}
	
	@Override
	public void setScale( PointF scale ) {
		this.scale = scale;
	}
	
	@Override
	public PointF scale() {
		return this.scale;
	}
	
	@Override
	public void setRotation( PointF rotation ) {
		
	}
	
	@Override
	public PointF rotation() {
		return null;
	}
	
	@Override
	public float radius() {
		return 0;
	}
	
	/**
	 * Collision is always reported off, and both setters ignore their argument.
	 */
	public void setCollisionEnabled( boolean enabled ) {
		
	}
	
	public boolean collisionEnabled() {
		return false;
	}
	
	public void setAllowCollisionChanges( boolean allowed ) {
		
	}
	
	public boolean allowCollisionChanges() {
		return false;
	}
	
	/**
	 * Pushes the value to both sprites; the null checks let it run after shutdown() has cleared
	 * them.
	 */
	public void setAlphaMultiplier( float alphaMultiplier ) {
		this.alphaMultiplier = alphaMultiplier;
		
		if (this.badgeSprite != null)
			this.badgeSprite.updateAlpha(alphaMultiplier);
		
		if (this.badgeTextSprite != null)
			this.badgeTextSprite.updateAlpha(alphaMultiplier);
	}
	
	public float alphaMultiplier() {
		return this.alphaMultiplier;
	}
	
	public Context getContext() {
		return this.context;
	}
	
	@Override
	public void recreateAssets() {
		// The badge sprite is recreated in place, while the text sprite is rebuilt from the stored
		// text and style fields; its matrix is set again on the next update().
		if (this.badgeSprite != null)
			this.badgeSprite.recreate();
		
		this.badgeTextSprite = new SpriteTextOpenGLImpl(this.getContext(), this.textString, this.textString, this.textDimensions, Paint.Align.CENTER, this.typeface, this.fontSize, this.textColour, this.textBackgroundColour);
	}
	
	/**
	 * The Intent is ignored; releasing an offer only removes the badge.
	 */
	public void offerReleased(Intent offerDictionary) {
		this.removeFromScene();
	}
	
	/**
	 * Goes through the shared Scenegraph instance and does not call shutdown() on the sprites
	 * itself.
	 */
	public void removeFromScene() {
		Scenegraph.getInstance().removeNode(this);
	}
	
	/**
	 * Translation is applied before scaling, so a model point p maps to position + scale * p: with
	 * position (100, 30) and scale (32, 32), (1, 1) maps to (132, 62). The text uses the uniform
	 * textScale and is shifted by textOffset in unscaled units.
	 */
	void updateMatrices() {
		float modelMatrix[] = new float[16];
		
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, this.position.x, this.position.y, 0.0f);
		Matrix.scaleM(modelMatrix, 0, this.scale.x, this.scale.y, 1.0f);
		this.badgeSprite.setMatrix(modelMatrix);
		
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, this.position.x + this.textOffset.x, this.position.y + this.textOffset.y, 0.0f);
		Matrix.scaleM(modelMatrix, 0, this.textScale, this.textScale, 1.0f);
		this.badgeTextSprite.setMatrix(modelMatrix);
	}
	
	/**
	 * Bottom corners keep y at the margin, top corners subtract it from the screen height, and
	 * right corners subtract the x margin from the width. Example: 1080 by 1920 bounds at factor 2
	 * give (1048, 30) for bottom right and (32, 1890) for top left.
	 */
	private PointF determinePositionFromCorner(OffersCorner _corner) {
		float contentScale = DeviceUtils.contentScaleFactor(context);
		
		// Margins from the screen edges, scaled for the display
		PointF position = new PointF(contentScale*16.0f, contentScale*15.0f);
		
		RectF displayBounds = DeviceUtils.screenbounds(this.getContext());
		// Fixed at zero, so it takes nothing off the top positions.
		float contentHeight = 0.0f;
		
		switch(_corner) {
			case OFFERS_CORNER_BOTTOM_RIGHT:
				position = new PointF(displayBounds.width() - position.x, position.y);
				break;
			case OFFERS_CORNER_BOTTOM_LEFT:
				// Bottom left uses the margins unchanged.
				break;
			case OFFERS_CORNER_TOP_RIGHT:
				position = new PointF(displayBounds.width() - position.x, displayBounds.height() - position.y - contentHeight);
				break;
			case OFFERS_CORNER_TOP_LEFT:
				position = new PointF(position.x, displayBounds.height() - position.y - contentHeight);
				break;
		}
		
		return position;
	}
}
