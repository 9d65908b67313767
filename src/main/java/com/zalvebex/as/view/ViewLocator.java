package com.zalvebex.as.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a registered ad view by its view id, so a placement command can hand it to its provider.
 */
public class ViewLocator {
	private static final ViewLocator instance = new ViewLocator();

	private final Map<String, View> views = new HashMap<String, View>();

	public static ViewLocator getInstance() {
		return instance;
	}

	public synchronized void registerView(String viewId, View view) {
		views.put(viewId, view);
	}

	public synchronized View getView(String viewId) {
		return views.get(viewId);
	}
}
