/*
 * Relays four local broadcast actions to a BubbleNode, calling the node method that matches each
 * action and passing on the intent. The constructor registers with LocalBroadcastManager at once,
 * and shutdown unregisters it. The node is held only weakly, so broadcasts that arrive after it is
 * collected do nothing.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BubbleNodeBroadcastReceiver extends BroadcastReceiver {

	private WeakReference<BubbleNode> owner = new WeakReference<BubbleNode>(null);
	private Context context;
	public BubbleNodeBroadcastReceiver(BubbleNode node, Context context) {
		owner = new WeakReference<BubbleNode>(node);
		this.context = context;
		// Four registrations of one receiver; a single unregisterReceiver call in shutdown removes
		// them all.
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("activateoffer"));
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this,new IntentFilter("closeoffer"));
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("removenode"));
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this,new IntentFilter("offerreleased"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each branch re-reads owner.get() because the node may be collected between broadcasts;
		// actions not listed here fall through unhandled.
		if (owner != null) {
			String action = intent.getAction();
			if (action.equals("activateoffer")) {
				BubbleNode node = owner.get();
				if (node != null) {
					node.activateOffer(intent);
				}
			} else if (action.equals("closeoffer")) {
				BubbleNode node = owner.get();
				if (node != null) {
					node.closeOffer(intent);
				}
			} else if (action.equals("removenode")) {
				BubbleNode node = owner.get();
				if (node != null) {
					node.removeNode(intent);
				}
			} else if (action.equals("offerreleased")) {
				BubbleNode node = owner.get();
				if (node != null) {
					node.offerReleased(intent);
				}
			}
		}
	}

	/**
	 * Uses the context kept from construction so it reaches the same manager the receiver was
	 * registered with.
	 */
	public void shutdown() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

}
