/*
 * Forwards three local broadcast actions to a bubble view controller that it holds only weakly.
 * The constructor registers the receiver right away, so it is live as soon as it exists and stays
 * registered until shutdown is called. Once the controller has been garbage-collected, incoming
 * intents are dropped.
 */
package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BubbleViewControllerBroadcastReceiver extends BroadcastReceiver {
    /**
     * Held weakly so that a registered receiver does not keep the controller alive, which is why
     * every branch of onReceive checks for null.
     */
    private WeakReference<BubbleViewController> owner = new WeakReference<BubbleViewController>(null);
    private Context context;

    public BubbleViewControllerBroadcastReceiver(BubbleViewController owner, Context context) {
        this.owner = new WeakReference<BubbleViewController>(owner);
        this.context = context;
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerreleased"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("closeoffer"));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("activateoffer"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("offerreleased")) {
            BubbleViewController controller = owner.get();
            if (controller != null) {
                controller.offerReleased(intent);
            }
        } else if (action.equals("activateoffer")) {
            BubbleViewController controller = owner.get();
            if (controller != null) {
                controller.offerRemoved(intent);
            }
        } else if (action.equals("closeoffer")) {
            BubbleViewController controller = owner.get();
            if (controller != null) {
                controller.offerRemoved(intent);
            }
        }
    }

    /**
     * One unregister call drops all three registrations made in the constructor.
     */
    public void shutdown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
