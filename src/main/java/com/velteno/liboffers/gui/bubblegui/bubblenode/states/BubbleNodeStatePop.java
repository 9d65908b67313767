/*
 * Plays the pop of a bubble: it builds a one-shot splash emitter from a property map, and on entry
 * it spawns that emitter at the bubble's current pose and broadcasts an offer activation. On exit
 * it broadcasts the end of that activation. parseProperties must run before enter, because enter
 * writes pose values into the map that parseProperties creates. Both broadcasts carry the owner's
 * hashCode so receivers can tell which bubble they concern. update never names a next state, so
 * leaving this state is up to the caller.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.view.ViewGroup;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// bubble pops: spawns a splash emitter and activates the offer
public class BubbleNodeStatePop extends BubbleNodeStateImpl {
    private String emitterClassName = null;
    /**
     * Emitter settings built by parseProperties, with the splash object's own settings nested
     * under objectProperties; createEmitterNode later adds the pose keys to this same map.
     */
    private HashMap<String, Object> emitterData = null;
    private Offer offer = null;

    public BubbleNodeStatePop(SceneNode owner)
    {
        super(owner);
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        emitterData = new HashMap<String, Object>(2);
        HashMap<String, Object> objectData = new HashMap<String, Object>(2);

        // get emitter class name
        this.emitterClassName = (String) properties.get("emitterClassName");
        // A null or empty class name leaves nothing to instantiate, so parsing fails at once with
        // IllegalStateException.
        if(this.emitterClassName == null || this.emitterClassName.length() == 0) {
            throw new IllegalStateException("Unable to obtain emitter class");
        }

        // optional splash image for the pop
        Object splashImage = properties.get("popSplashImage");
        if(splashImage != null) {
            // A splash value that is not a String is ignored, and the object then has no image
            // key.
            if(splashImage instanceof String) {
                objectData.put("image", splashImage);
            }
        }

        objectData.put("identifier", "POP");
        objectData.put("duration", 0.35f);
        objectData.put("speed", 0.0f);

        float contentScale = DeviceUtils.contentScaleFactor(owner().getContext());
        // The splash size follows the device content scale: a factor of 2.0 gives 200 on each
        // axis.
        objectData.put("scaleX", 100.0f * contentScale);
        objectData.put("scaleY", 100.0f * contentScale);
        objectData.put("targetAlphaMult", 0.0f);
        objectData.put("scaleFactor", 1.03f);

        if(properties.containsKey("parentview")) {
            objectData.put("parentview", (ViewGroup) properties.get("parentview"));
        }

        // add emitter properties
        emitterData.put("objectProperties", objectData);
        emitterData.put("duration", 2.0f);
        emitterData.put("numberOfObjectsToEmitPerSecond", 1000.0f);
        // With at most one object emitted and at most one active, the emitter produces a single
        // splash object that fades to zero alpha over 0.35 s.
        emitterData.put("maximumNumberOfObjectsActive", 1);
        emitterData.put("maximumNumberOfObjectsToEmit", 1);
        // The splash area matches the bubble's size when parsing runs: a radius of 40 gives a
        // diameter of 80.
        emitterData.put("diameter", owner().radius() * 2.0f);
        emitterData.put("type", EmitterNode.EmitterType.ET_POINT);
    }

    public void enter() {
        createPopAudioEffect();
        createEmitterNode();
        postActivateOfferNotification();
    }

    private void createPopAudioEffect() {
    }

    private void createEmitterNode() {
        // The pose is read at entry rather than at parse time, so the splash appears where the
        // bubble is when it pops. This line throws if parseProperties has not run, because
        // emitterData is still null.
        emitterData.put("position", owner().position());
        emitterData.put("rotation", owner().rotation());
        emitterData.put("scale", owner().scale());
        Scenegraph.getInstance().createNode(emitterClassName, true, emitterData, owner().getContext());
    }

    private void postActivateOfferNotification() {
        // notify offer layer that this offer has been clicked
        Intent intent = new Intent("activateoffer");
        // Only the owner's hashCode identifies the bubble here; no offer data travels with the
        // intent.
        intent.putExtra("ownerhashcode", owner().hashCode());
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }

    private void postPopTransactionEndNotification() {
        // notify offer layer that the activation transaction has ended
        Intent intent = new Intent("offerActivationTransactionEnd");
        intent.putExtra("ownerhashcode", owner().hashCode());
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }

    public String update(double delta, double interpolation) {
        return null;
    }

    public void exit() {
        // Sent on exit, so the activation announced in enter is followed by an end notice once
        // this state is left.
        postPopTransactionEndNotification();
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }
}
