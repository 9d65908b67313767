/*
 * Runs a particle-style emitter as a scene node: initialise reads its settings from a property
 * map, and each update call spawns sprites, moves, fades, scales and spins them, and retires them
 * when their lifetime ends. Spawned sprites live in EmittedObjectWrapper instances held in one
 * list that update, draw, shutdown and recreateAssets all walk. Emission tops up the count until
 * the average number emitted per second of emitter time reaches a target rate, within caps on the
 * lifetime total and on objects alive at once. Placement depends on the emitter type: at the
 * centre point, at a random spot inside a circle, or on its edge facing outward. Once its duration
 * has passed and no objects remain, the emitter removes itself from the scenegraph, and initialise
 * must come before any update, draw or shutdown call.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.FloatMath;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;

public class EmitterNodeOpenGLImpl implements SceneNode, EmitterNode {

    private static final String LOG_TAG = "OffersEmitterNode";

    /**
     * Passed to each emitted sprite's constructor through getContext.
     */
    private Context context = null;

    // Initialization Properties //
    private float numberOfObjectsToEmitPerSecond;
    /**
     * Counts every sprite ever spawned, including retired ones; only initialise resets it, so it
     * both caps the lifetime total against maximumNumberOfObjectsToEmit and drives the
     * emission-rate average.
     */
    private int totalNumberOfObjectsEmitted;
    /**
     * Cap on sprites alive at once; defaults to 100 when the initialise map lacks the key.
     */
    private int maximumNumberOfObjectsActive;
    private int maximumNumberOfObjectsToEmit;
    private float diameter;
    private float duration;
    private PointF position;
    private PointF rotation;
    private PointF scale;
    private EmitterType emitterType;
    /**
     * Template read by emitSprite for each new sprite; image, identifier and duration are required
     * there, other keys fall back to defaults.
     */
    private HashMap<String, Object> objectProperties;

    // Running Properties //
    private float time;
    /**
     * Live sprites only; emitSprite adds entries and update removes them once their own time
     * reaches their duration.
     */
    private ArrayList<EmittedObjectWrapper> emittedObjects;
    /**
     * Half of diameter, kept in step by initialise and setDiameter; it sets the circle size for
     * area and perimeter placement.
     */
    private float radius;
    private float speed;
    private PointF direction;
    
    public EmitterNodeOpenGLImpl(Context context) {
        this.context = context;
    }
    
    //
    // Subsystem methods //
    //
    @Override
    public void initialise(HashMap<String, Object> properties) {
        // Keys read through a Float cast are required, since a missing one fails on unboxing with
        // NullPointerException; only the two maximum counts have defaults.
        OffersLog.d(LOG_TAG, "Emitter Initialisation Data: " + properties, false);
        duration = (Float) properties.get("duration");
        position = (PointF) properties.get("position");
        rotation = (PointF) properties.get("rotation");
        scale = (PointF) properties.get("scale");
        diameter = (Float) properties.get("diameter");
        radius = diameter / 2;
        time = 0;
        totalNumberOfObjectsEmitted = 0;
        maximumNumberOfObjectsToEmit = 100;
        if (properties.containsKey("maximumNumberOfObjectsToEmit")) {
            maximumNumberOfObjectsToEmit = (Integer) properties.get("maximumNumberOfObjectsToEmit");
        }
        maximumNumberOfObjectsActive = 100;
        if (properties.containsKey("maximumNumberOfObjectsActive")) {
            maximumNumberOfObjectsActive = (Integer) properties.get("maximumNumberOfObjectsActive");
        }
        numberOfObjectsToEmitPerSecond = (Float) properties.get("numberOfObjectsToEmitPerSecond");
        // This is just the initial capacity; the active cap is enforced in update.
        emittedObjects = new ArrayList<EmittedObjectWrapper>(maximumNumberOfObjectsToEmit);
        emitterType = (EmitterType) properties.get("type");
        objectProperties = (HashMap<String, Object>) properties.get("objectProperties");
    }

    @Override
    public void shutdown() {
        // Each sprite is shut down and its reference dropped before the list is emptied, so later
        // draw or recreateAssets calls find nothing.
        for (EmittedObjectWrapper object : emittedObjects) {
            object.object.shutdown();
            object.object = null;
        }
        emittedObjects.clear();
    }

    @Override
    public void processMessage(HashMap<String, Object> message) {
        // Only duration can change by message; lowering it below the elapsed time stops emission
        // on the next update, and raising it can resume emission if the caps allow.
        if (message.containsKey("duration")) {
            duration = (Float) message.get("duration");
        }
    }

    @Override
    public void update(double time_elapsed, double frame_delta) {
        time += time_elapsed;

        if (time < duration) {
            // keep emitting until the average rate so far reaches the target rate
            float emissionRate = totalNumberOfObjectsEmitted/time;
            // Example: with a target of 10 per second at time 0.5 s, the loop emits until 5
            // objects exist (5/0.5 = 10); at 0.6 s it emits one more (6/0.6 = 10). If time is
            // still 0, 0/0 gives NaN, the comparison is false and nothing is emitted. The rate is
            // recomputed each pass because emitSprite raises the total.
            while (emissionRate < numberOfObjectsToEmitPerSecond
                    && totalNumberOfObjectsEmitted < maximumNumberOfObjectsToEmit
                    && emittedObjects.size() < maximumNumberOfObjectsActive) {
                OffersLog.d(LOG_TAG, "Emission total: " + totalNumberOfObjectsEmitted, false);
                OffersLog.d(LOG_TAG, "Number of objects active: " + emittedObjects.size(), false);
                OffersLog.d(LOG_TAG, "Emitter emission rate: " + emissionRate, false);
                emitSprite();
                emissionRate = totalNumberOfObjectsEmitted/time;
            }
        }

        // Expired objects are collected first and removed afterwards, because removing from
        // emittedObjects inside the for-each loop would throw ConcurrentModificationException.
        ArrayList<EmittedObjectWrapper> invalidObjects = new ArrayList<EmittedObjectWrapper>(2);
        for (EmittedObjectWrapper object : emittedObjects) {
            // Each object ages by the same time_elapsed as the emitter; an object is not moved on
            // the frame it expires.
            object.time += time_elapsed;
            if (object.time < object.duration) {
                updateSprite(object, time_elapsed, frame_delta);
            } else {
                invalidObjects.add(object);
            }
        }

        for (EmittedObjectWrapper object : invalidObjects) {
            object.object.shutdown();
            object.object = null;
            emittedObjects.remove(object);
        }

        // Removal waits for both the end of emission and the last live object, so sprites already
        // emitted finish their lifetime.
        if (time >= duration && emittedObjects.size()==0) {
            Scenegraph.getInstance().removeNode(this);
        }
    }

    /**
     * Builds one sprite from objectProperties and places it by emitterType; each missing required
     * key throws IllegalArgumentException out of update before the list or counter changes.
     */
    void emitSprite() {
        String imageName = null;
        String identifier = null;
        
        if (objectProperties.containsKey("image")) {
            imageName = (String) objectProperties.get("image");
        }
        if (imageName==null || imageName.isEmpty()) {
            throw new IllegalArgumentException("Invalid imageName for emitted object");
        }
        
        if (objectProperties.containsKey("identifier")) {
            identifier = (String) objectProperties.get("identifier");
        }
        if (identifier==null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier for emitted object");
        }
        
        Sprite sprite = new SpriteOpenGLImpl(getContext(), identifier, imageName);
        if (sprite != null) {
            if (!objectProperties.containsKey("duration")) {
                throw new IllegalArgumentException("No duration specified for emitter object");
            }
            EmittedObjectWrapper object = new EmittedObjectWrapper();
            object.object = sprite;
            object.duration = (Float) objectProperties.get("duration");
            // Direction components are stored as given, without the normalisation setDirection
            // applies, so their length scales the sprite's speed.
            float directionX = 0;
            float directionY = 0;
            if (objectProperties.containsKey("directionX")) {
                directionX = (Float) objectProperties.get("directionX");
            }
            if (objectProperties.containsKey("directionY")) {
                directionY = (Float) objectProperties.get("directionY");
            }
            object.direction = new PointF(directionX,directionY);
            // Without a speed key the float stays 0, and updateSprite then never moves the sprite.
            if (objectProperties.containsKey("speed")) {
                object.speed = (Float) objectProperties.get("speed");
            }
            float scaleX = 1;
            float scaleY = 1;
            if (objectProperties.containsKey("scaleX")) {
                scaleX = (Float) objectProperties.get("scaleX");
            }
            if (objectProperties.containsKey("scaleY")) {
                scaleY = (Float) objectProperties.get("scaleY");
            }
            object.scale = new PointF(scaleX, scaleY);
            object.rotateZ = 0;
            if (objectProperties.containsKey("rotateZ")) {
                object.rotateZ = (Float) objectProperties.get("rotateZ");
            }
            object.scaleFactor = 1;
            if (objectProperties.containsKey("scaleFactor")) {
                object.scaleFactor = (Float) objectProperties.get("scaleFactor");
            }
            object.alphaMultiplier = 1;
            if (objectProperties.containsKey("alphaMult")) {
                object.alphaMultiplier = (Float) objectProperties.get("alphaMult");
            }
            object.targetAlphaMultiplier = 1;
            if (objectProperties.containsKey("targetAlphaMult")) {
                object.targetAlphaMultiplier = (Float) objectProperties.get("targetAlphaMult");
            }
            
            if (emitterType == EmitterType.ET_POINT) {
                // The emitter's own PointF is shared here, but updateSprite replaces
                // object.position with a new PointF instead of changing it, so moving sprites
                // never drag the emitter point.
                object.position = position;
            } else if (emitterType == EmitterType.ET_AREA) {
                // A random angle and a random fraction of radius pick a point inside the circle;
                // radius 50, angle 90 degrees and fraction 0.4 give an offset of about (20, 0),
                // since x uses sin and y uses cos. Because distance is uniform along the radius,
                // points are denser near the centre.
                float angle = (float) Math.toRadians((float) (Math.random() * 360));
                float sin_angle = FloatMath.sin(angle);
                float cos_angle = FloatMath.cos(angle);
                float distance = (float) (Math.random() * 100) / 100.0f * radius;
                float offset_x = sin_angle * distance;
                float offset_y = cos_angle * distance;
                float new_pos_x = position.x + offset_x;
                float new_pos_y = position.y + offset_y;
                object.position = new PointF(new_pos_x, new_pos_y);
            } else if (emitterType == EmitterType.ET_PERIMETER) {
                float angle = (float) Math.toRadians((float) (Math.random() * 360));
                float sin_angle = FloatMath.sin(angle);
                float cos_angle = FloatMath.cos(angle);
                // On the perimeter the sprite points outward: its direction becomes the unit
                // vector from centre to spawn point, replacing any directionX and directionY, and
                // its rotation is the negated angle in radians.
                object.rotation = new PointF(-angle, 0);
                object.direction = new PointF(sin_angle, cos_angle);
                float offset_x = sin_angle * radius;
                float offset_y = cos_angle * radius;
                float new_pos_x = position.x + offset_x;
                float new_pos_y = position.y + offset_y;
                object.position = new PointF(new_pos_x, new_pos_y);
            }
            // Sprites that never move, scale or spin keep this matrix for their whole life,
            // because updateSprite rebuilds it only when something changed.
            object.updateMatrix();
            emittedObjects.add(object);
            createEmissionAudioNode();
            totalNumberOfObjectsEmitted++;
        }
    }
    void emitObject(String identifier) {
    }
    
    void createEmissionAudioNode() {
    }

    /**
     * Applies movement, fading, scaling and spin to one object; the matrix is rebuilt only if
     * position, scale or rotation changed, while alpha goes straight to the sprite.
     */
    void updateSprite(EmittedObjectWrapper object, double time_elapsed, double frame_delta) {
        boolean updateMatrix = false;
        if (object.speed > 0) {
            // Movement uses time_elapsed, so speed is in units per second along direction.
            float velocity_x = object.direction.x * object.speed;
            float velocity_y = object.direction.y * object.speed;
            float step_x = velocity_x * (float) time_elapsed;
            float step_y = velocity_y * (float) time_elapsed;
            float new_pos_x = object.position.x + step_x;
            float new_pos_y = object.position.y + step_y;
            object.position = new PointF(new_pos_x, new_pos_y);
            updateMatrix = true;
        }

        float timePercent = object.time / object.duration;
        float targetAlphaMultiplier  = object.targetAlphaMultiplier;
        float alphaMultiplierRequiredDelta = targetAlphaMultiplier - object.alphaMultiplier;
        // fade towards the target alpha during the last part of the lifetime
        if (timePercent > 0.6f && Math.abs(alphaMultiplierRequiredDelta) > 0.001f) {
            // The step is proportional to the remaining gap, the lifetime fraction and
            // frame_delta. Example: alpha 1, target 0, timePercent 0.8, frame_delta 1 gives 0.8 *
            // 0.15 * -1 = -0.12, so alpha becomes 0.88; the gap shrinks each frame rather than
            // closing at a fixed time.
            float steppedAlphaMultiplier = timePercent * 0.15f * alphaMultiplierRequiredDelta * (float) frame_delta;
            object.alphaMultiplier = object.alphaMultiplier + steppedAlphaMultiplier;
            object.object.updateAlpha(object.alphaMultiplier);
        }
            
        if (object.scaleFactor != 1) {
            // Scale grows by (scaleFactor - 1) times its current value per unit of frame_delta, so
            // it compounds: scale 1 with factor 1.1 and frame_delta 1 gives 1.1, then 1.21. A
            // factor below 1 shrinks the sprite the same way.
            float total_scale_factor = object.scale.x * object.scaleFactor;
            float total_scale_factor_y = object.scale.y * object.scaleFactor;
            float required_scale_x = total_scale_factor - object.scale.x;
            float required_scale_y = total_scale_factor_y - object.scale.y;
            float new_scale_x = required_scale_x * (float) frame_delta + object.scale.x;
            float new_scale_y = required_scale_y * (float) frame_delta + object.scale.y;
            object.scale = new PointF(new_scale_x, new_scale_y);
            updateMatrix = true;
        }
        
        if (object.rotateZ != 0) {
            // rotateZ is a rate in radians per second added to rotation.x; updateMatrix converts
            // the sum to degrees.
            float total_rotate_factor = object.rotateZ * (float) time_elapsed + object.rotation.x;
            object.rotation = new PointF(total_rotate_factor, object.rotation.y);
            updateMatrix = true;
        }
        
        if (updateMatrix) {
           object.updateMatrix();
        }
    }

    @Override
    public void draw(float[] parentMatrix) {
        // Source-alpha blending is set once before the loop so each sprite's alpha multiplier
        // affects how it blends; every sprite gets the parent matrix unchanged.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (EmittedObjectWrapper object : emittedObjects) {
            object.object.drawWithProjectionMatrix(parentMatrix);
        }
    }

    @Override
    public boolean hitTest(PointF point) {
        return false;
    }

    @Override
    public boolean hitTest(PointF pointInParentsCoordinateSpace, float radius) {
        return false;
    }

    @Override
    public Context getContext() {
        return context;
    }
    
    @Override
    public void recreateAssets() {
        // Retired sprites are already gone from the list, so only live ones are recreated.
        for (EmittedObjectWrapper object : emittedObjects) {
            object.recreateAssets();
        }
    }

    //
    // Standard getters and setters for the scene node interface //
    //

    //
    // Position
    //

    @Override
    public void setPosition(PointF position) {
        this.position = position;
    }

    @Override
    public PointF position() {
        return position;
    }

    //
    // Speed & Direction & Velocity //
    //
    
    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public float speed() {
        return this.speed;
    }

    @Override
    public void setDirection(PointF direction) {
        // A zero vector is ignored and the previous direction kept; otherwise it is scaled to unit
        // length, so (3, 4) becomes (0.6, 0.8).
        float squaredLength = direction.x*direction.x + direction.y*direction.y;
        if (squaredLength>0.0f) {
            float length = FloatMath.sqrt(squaredLength);
            // normalise it
            float dx = direction.x / length;
            float dy = direction.y / length;
            this.direction = new PointF(dx, dy);
        }
    }

    @Override
    public PointF direction() {
        return direction;
    }
    
    @Override
    public PointF velocity() {
        // A fresh zero vector every call, independent of speed and direction.
        return new PointF(0.0f,0.0f);
    }

    //
    // Scale
    //

    @Override
    public void setScale(PointF scale) {
        this.scale = scale;
    }

    @Override
    public PointF scale() {
        return scale;
    }

    //
    // Rotation
    //

    @Override
    public void setRotation(PointF rotation) {
        this.rotation = rotation;
    }

    @Override
    public PointF rotation() {
        return rotation;
    }
    
    //
    // Collision
    //
    
    @Override
    public float radius() {
        // Reports 0 rather than the emission radius held in the radius field.
        return 0.0f;
    }

    @Override
    public void setCollisionEnabled(boolean enabled) {}

    @Override
    public boolean collisionEnabled() {
        return false;
    }

    @Override
    public void setAllowCollisionChanges(boolean allow) {}

    @Override
    public boolean allowCollisionChanges() {
        return false;
    }

    @Override
    public void setAlphaMultiplier(float alphaMultiplier) {}

    @Override
    public float alphaMultiplier() {
        // Fixed at 1 because setAlphaMultiplier ignores its argument; per-sprite alpha is handled
        // in updateSprite.
        return 1.0f;
    }

    //
    // Custom getters and setters //
    //

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Takes effect at the next update's rate comparison; sprites already emitted still count
     * toward the average.
     */
    public void setNumberOfObjectsToEmitPerSecond(float numberOfObjectsToEmitPerSecond) {
        this.numberOfObjectsToEmitPerSecond = numberOfObjectsToEmitPerSecond;
    }

    public void setMaximumNumberOfObjectsActive(int maximumNumberOfObjectsActive) {
        this.maximumNumberOfObjectsActive = maximumNumberOfObjectsActive;
    }

    public void setMaximumNumberOfObjectsToEmit(int maximumNumberOfObjectsToEmit) {
        this.maximumNumberOfObjectsToEmit = maximumNumberOfObjectsToEmit;
    }

    public void setDiameter(float diameter) {
        // radius changes with it, so area and perimeter placement use the new size on the next
        // emission.
        this.diameter = diameter;
        this.radius = diameter / 2;
    }

    public void setEmitterType(EmitterType emitterType) {
        this.emitterType = emitterType;
    }
    
    //
    // Inner Classes //
    //
    
    class EmittedObjectWrapper {
        private PointF position;
        private PointF rotation;
        private PointF scale;
        private PointF direction;
        /**
         * Set in emitSprite right after construction and nulled when the object is retired or shut
         * down; updateMatrix needs it set.
         */
        private Sprite object;
        private float duration;
        /**
         * Age in seconds, advanced by update and compared with duration.
         */
        private float time;
        private float speed;
        private float rotateZ;
        /**
         * Per-frame scale multiplier where 1 means no change.
         */
        private float scaleFactor;
        private float targetAlphaMultiplier;
        private float alphaMultiplier;

        /**
         * Starts with zero points; emitSprite overwrites position, scale and direction, and
         * rotation stays (0, 0) except on perimeter emitters.
         */
        public EmittedObjectWrapper() {
            position = new PointF(0,0);
            rotation = new PointF(0,0);
            scale = new PointF(0,0);
            direction = new PointF(0,0);
        }

        public PointF direction() {
            return direction;
        }

        /**
         * Same normalisation as the emitter's setDirection; emitSprite assigns direction directly
         * and bypasses it.
         */
        public void setDirection(PointF direction) {
            float squaredLength = direction.x*direction.x + direction.y*direction.y;
            if (squaredLength>0.0f) {
                float length = FloatMath.sqrt(squaredLength);
                // normalise it
                float dx = direction.x / length;
                float dy = direction.y / length;
                this.direction = new PointF(dx, dy);
            }
        }

        void updateMatrix() {
            float[] modelMatrix = new float[16];

            // Reset the matrix to initial state
            Matrix.setIdentityM(modelMatrix, 0);

            // The Matrix calls post-multiply, so a vertex is rotated first, then scaled, then
            // moved to position; reordering the calls would change the result.
            Matrix.translateM(modelMatrix, 0, position.x, position.y, 0);
            Matrix.scaleM(modelMatrix, 0, scale.x, scale.y, 1);
            // rotation.x holds radians while rotateM expects degrees, turning about the z axis.
            Matrix.rotateM(modelMatrix, 0, (float)Math.toDegrees(rotation.x), 0, 0, 1);

            object.setMatrix(modelMatrix);
        }

        public void recreateAssets() {
            // The sprite is null after retirement or shutdown, so such wrappers are skipped.
            if (object != null) {
                object.recreate();
            }
        }
    }
}
