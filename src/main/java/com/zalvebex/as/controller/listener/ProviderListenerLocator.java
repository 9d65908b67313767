/*
 * A process-wide map from a request's controller id to its ProviderListener. Every access is
 * synchronized, so placement commands and provider callbacks on other threads can share it.
 * Registering an id again replaces its listener, and looking up an unknown or removed id returns
 * null.
 */
package com.zalvebex.as.controller.listener;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the listener of a provider request by the request's controller id.
 */
public class ProviderListenerLocator {
	private static final ProviderListenerLocator instance = new ProviderListenerLocator();

	private final Map<String, ProviderListener> listeners = new HashMap<String, ProviderListener>();

	public static ProviderListenerLocator getInstance() {
		return instance;
	}

	public synchronized void registerProviderListener(String controllerId, ProviderListener listener) {
		listeners.put(controllerId, listener);
	}

	public synchronized void unregisterProviderListener(String controllerId) {
		listeners.remove(controllerId);
	}

	public synchronized ProviderListener getProviderListener(String controllerId) {
		return listeners.get(controllerId);
	}
}
