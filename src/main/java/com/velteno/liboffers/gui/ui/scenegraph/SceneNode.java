/*
 * The contract of a scenegraph node. A node is set up from an initialisation map, takes messages
 * as maps, is advanced by update with elapsed and step times, and is drawn with a projection
 * matrix until shutdown. Motion is held as position, speed and direction, with velocity read
 * alongside. Scale, rotation and an alpha multiplier shape how the node is drawn, and collision
 * can be switched on or off when changes are allowed.
 */
package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import java.util.HashMap;

/**
 * A node of the scenegraph: built by class name, updated and drawn each frame, hit-tested and
 * moved by its states.
 */
public interface SceneNode {
    public void initialise(HashMap<String, Object> initialisationDictionary);

    public void shutdown();

    public void processMessage(HashMap<String, Object> messageInfo);

    public void update(double elapsedTime, double deltaTime);

    public void draw(float[] projectionMatrix);

    public boolean hitTest(PointF hitPos);

    /**
     * This overload takes the radius from the caller instead of relying on radius().
     */
    public boolean hitTest(PointF hitPos, float hitRadius);

    public void setPosition(PointF position);

    public PointF position();

    public void setSpeed(float speed);

    public float speed();

    public void setDirection(PointF direction);

    public PointF direction();

    public PointF velocity();

    public void setScale(PointF scale);

    public PointF scale();

    public void setRotation(PointF rotation);

    public PointF rotation();

    public float radius();

    public void setCollisionEnabled(boolean enabled);

    public boolean collisionEnabled();

    public void setAllowCollisionChanges(boolean allowed);

    public boolean allowCollisionChanges();

    /**
     * BubbleNodeStateFadeOff reads this on entry and lowers it to 0.0 over half a second before
     * moving to "close".
     */
    public void setAlphaMultiplier(float alphaMultiplier);

    public float alphaMultiplier();

    public Context getContext();

    public void recreateAssets();
}
